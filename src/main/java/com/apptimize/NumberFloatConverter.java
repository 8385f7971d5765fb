package com.apptimize;

public class NumberFloatConverter implements Converter<Number, Float> {
    @Override
    public Number toNumber(Float number) {
        return number;
    }

    @Override
    public Float toFloat(Number number) {
        return number.floatValue();
    }

    @Override
    public Class<Number> numberType() {
        return Number.class;
    }

    @Override
    public Class<Float> floatType() {
        return Float.class;
    }
}
