package com.apptimize;

import java.util.HashSet;

/** The names of the bindings whose values are image URIs (ImageBindings, ImageResourceBindings). */
class RegisteredKeySet extends HashSet<String> {
    RegisteredKeySet() {
        add(ImageBindings.IMAGE);
        add(ImageResourceBindings.BACKGROUND);
    }
}
