package com.apptimize;

/** Converts a property value between its JSON-side type S and the type T the view takes. */
public interface Converter<S, T> {
    Converter<String, CharSequence> CHAR_SEQUENCE = new Converter<String, CharSequence>() {
        public String toSource(CharSequence value) { return value == null ? null : value.toString(); }
        public CharSequence toTarget(String value) { return value; }
        public Class<String> getSourceType() { return String.class; }
        public Class<CharSequence> getTargetType() { return CharSequence.class; }
    };
    Converter<Number, Integer> INT = new IntegerNumberConverter();
    Converter<Number, Float> FLOAT = new NumberFloatConverter();

    S toSource(T value);

    T toTarget(S value);

    Class<S> getSourceType();

    Class<T> getTargetType();
}
