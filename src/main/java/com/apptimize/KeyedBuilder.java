/*
 * Adds a string key to the shared builder settings; build passes the whole builder to the
 * KeyedRequest constructor.
 */
package com.apptimize;

public abstract class KeyedBuilder<T extends KeyedBuilder<T>> extends BaseBuilder<T, KeyedRequest> {
    private String key;

    public KeyedBuilder(ApiContext context) {
        super(context);
    }

    public T setKey(String key){
        this.key = key;
        return self();
    }


    public String getKey() {
        return key;
    }

    @Override
    public KeyedRequest build() {
        return new KeyedRequest(this);
    }
}
