package com.apptimize;

/**
 * Pipeline stage: converts each passing node of type I into a value that later stages read with
 * {@link #getValue()}; other nodes leave the value as it is (ExperimentTask restores it after a subtree).
 */
public abstract class BaseConverter<I, O> extends TypedDispatcher {
    private final Class<I> type;
    private O value;

    protected BaseConverter(Class<I> type, O initial) {
        this.type = type;
        this.value = initial;
    }

    protected abstract O convert(I input);

    public O getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    void restoreValue(Object saved) {
        value = (O) saved;
    }

    @Override
    public boolean accept(ConfigNode node) {
        if (type.isInstance(node)) {
            value = convert(type.cast(node));
        }
        return false;
    }
}
