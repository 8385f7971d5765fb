/*
 * Holds the settings that every request builder shares: a name, start and end times, an interval,
 * a timeout, a retry count and an attributes map, plus the ApiContext fixed at construction. Each
 * setter stores its value and returns self(), so a subclass that binds T to its own type keeps
 * chained calls typed as that subclass. A subclass's build() turns the collected values into its
 * product type E. Unset numeric fields stay 0, and an unset name or attributes map stays null.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

/*
    Base for fluent builders; every setter returns self().
*/

public abstract class BaseBuilder<T extends BaseBuilder<T, E>, E extends Constants> implements Serializable {
    private static final long serialVersionUID = 0L;
    private final ApiContext context;

    private String name;
    private long endTime;
    private long interval;
    private long timeout;
    private long retries;
    private long startTime;
    /**
     * The caller's map reference is stored as given, so later changes the caller makes to that map
     * show through getAttributes.
     */
    private Map<String, Object> attributes;

    public BaseBuilder(ApiContext context) {
        this.context = context;
    }

    /**
     * Subclasses return this with their own type; every setter relies on it to hand back the
     * concrete builder.
     */
    protected abstract T self();

    public ApiContext getContext() {
        return context;
    }

    public T setName(String name){
        this.name = name;
        return self();
    }

    public T setStartTime(long startTime) {
        this.startTime = startTime;
        return self();
    }

    public T setEndTime(long endTime) {
        this.endTime = endTime;
        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;
        return self();
    }

    public T setTimeout(long timeout) {
        this.timeout = timeout;
        return self();
    }

    public T setRetries(long retries) {
        this.retries = retries;
        return self();
    }

    public T setAttributes(Map<String, Object> attributes){
        this.attributes = attributes;
        return self();
    }

    public Map<String, Object> getAttributes(){
        return attributes;
    }

    public abstract E build();

    public long getInterval() {
        return this.interval;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getRetries() {
        return retries;
    }

}
