package com.apptimize;

public class IntegerNumberConverter implements Converter<Number, Integer> {

    @Override
    public Number toNumber(Integer value) {
        return value;
    }

    @Override
    public Integer toInteger(Number value) {
        return value.intValue();
    }

    @Override
    public Class<Number> getNumberType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getIntegerType() {
        return Integer.class;
    }
}
