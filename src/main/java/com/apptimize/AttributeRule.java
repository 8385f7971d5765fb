package com.apptimize;

/** Compares a custom attribute; its name also keys the URL template in the snapshot settings. */
public class AttributeRule extends Rule {
    public AttributeRule(String name) {
        super(name, 71);
    }

    public String getAttributeName() {
        return name;
    }

    @Override
    protected Object lookup(ConfigSnapshot snapshot) {
        return snapshot.getCustomAttributes().get(name);
    }
}
