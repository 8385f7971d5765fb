package com.apptimize;

import java.util.List;

class VariantCollector extends Visitor {
    final MessageParser parser;
    final List variants;

    VariantCollector(MessageParser _parser, List _variants) {
        parser = _parser;
        variants = _variants;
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
