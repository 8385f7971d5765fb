/*
 * Converts between Number and Float. toTarget narrows any Number with floatValue. toSource returns
 * the Float unchanged, since a Float already is a Number.
 */
package com.apptimize;

public class NumberFloatConverter implements Converter<Number, Float> {
    @Override
    public Number toSource(Float number) {
        return number;
    }

    @Override
    public Float toTarget(Number number) {
        return number.floatValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetType() {
        return Float.class;
    }
}
