/*
 * Converter that returns each AbVariant unchanged; its base is given a null default value.
 */
package com.apptimize;

class VariantIdentityConverter extends BaseConverter<AbVariant,AbVariant> {
    public VariantIdentityConverter() {
        super(AbVariant.class, null);
    }
    @Override
    protected AbVariant convert(AbVariant variant) {
        return variant;
    }
}
