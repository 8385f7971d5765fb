/*
 * Converts between Number and Integer. toTarget truncates with intValue, so 3.9 becomes 3, and
 * toSource returns the Integer unchanged.
 */
package com.apptimize;

public class IntegerNumberConverter implements Converter<Number, Integer> {

    @Override
    public Number toSource(Integer value) {
        return value;
    }

    @Override
    public Integer toTarget(Number value) {
        return value.intValue();
    }

    @Override
    public Class<Number> getSourceType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getTargetType() {
        return Integer.class;
    }
}
