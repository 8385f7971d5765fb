/*
 * Visitor that appends each visited AbVariant and Condition node to the list given at construction
 * and returns true from both callbacks. The parser is only stored.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends Visitor {
    final MessageParser parser;
    final List variants;

    VariantCollector(MessageParser parser, List variants) {
        this.parser = parser;
        this.variants = variants;
    }

    @Override
    public boolean visitVariant(AbVariant node) {
        variants.add(node);
        return true;
    }

    @Override
    public boolean visitCondition(Condition node) {
        variants.add(node);
        return true;
    }

}
