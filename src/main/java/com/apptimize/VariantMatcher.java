package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class VariantMatcher extends VariantVisitor {
    final long variantId;
    final AtomicReference found;
    final MessageParser owner;

    VariantMatcher(MessageParser owner, long variantId, AtomicReference found) {
        this.owner = owner;
        this.variantId = variantId;
        this.found = found;
    }

    /**
     * Find variant with the variant's ID
     *
     * @param variant the variant
     * @return true to stop processing
     */
    @Override
    public boolean visit(AbVariant variant) {
        if (variant.getId() == variantId) {
            found.set(variant);
            return true;
        }
        return false;
    }
}
