package com.apptimize;

import android.widget.AutoCompleteTextView;

/**
 * These provide conversions for {@link android.widget.AutoCompleteTextView} and bindings for
 * their properties.
 *
 * @exclude
 */
public class AutoCompleteBindings {
    /**
     * Add conversions for {@link android.widget.AutoCompleteTextView}.
     *
     * @param out  ViewHandlerRegistry to which the conversions will be added
     */
    public static void register(ViewHandlerRegistry out) {
        out.add(ViewBinding.create(strings[2], new CharSequenceAdapter(), Converter.CHAR_SEQUENCE, ReflectiveAccessors.of(AutoCompleteTextView.class, CharSequence.class, strings[3])));
        out.add(ViewBinding.create(strings[0], new IntAdapter(), Converter.INT, new ReflectiveAccessors(AutoCompleteTextView.class, int.class, strings[1])));
    }

    // String constants, XOR-decoded at class load
    private static final String[] strings;
    static {
        String[] strs = new String[4];
        for (int ssi = 0; ssi < strs.length; ssi++) {
            char[] chars = "".toCharArray();
            for (int j = 0; j < chars.length; j++) {
                char c = chars[j];
                switch (j % 5) {
                    case 0: { c ^= 'o'; break; }
                    case 1: { c ^= 'v'; break; }
                    case 2: { c ^= 29; break; }
                    case 3: { c ^= ')'; break; }
                    default: { c ^= 'D'; }
                }
                chars[j] = c;
            }
            strs[ssi] = new String(chars).intern();
        }
        strings = strs;
    }
}
