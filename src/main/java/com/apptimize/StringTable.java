/*
 * Maps input strings to replacements through a static table and returns the input unchanged when
 * the table has no entry for it. Class loading decodes a prefix and a key with a position-keyed
 * XOR and stores the key with the prefix prepended. It then builds the table from
 * StringTableEntries.
 */
package com.apptimize;

import java.util.Map;

class StringTable {
    private static final String prefix;
    private static final String key;
    private static final Map<String, String> table;

    static {
        String decodedPrefix = null;
        String decodedKey = null;
        String value = "";
        int scrambleMode = -1;
        // The loop runs exactly twice. The first pass (state -1) yields the prefix, and the second
        // (state 0) yields the key and exits.
        decode:
        while (true) {
            int state = scrambleMode;
            char[] section = value.toCharArray();
            int len = section.length;
            int bufferIndex = 0;
            // XOR each character with a repeating five-value key
            while (bufferIndex < len) {
                int mask;
                switch (bufferIndex % 5) {
                    case 0: mask = 113;
                        break;
                    case 1: mask = 53;
                        break;
                    case 2: mask = 86;
                        break;
                    case 3: mask = 11;
                        break;
                    default: mask = 65;
                        break;
                }
                section[bufferIndex] = (char) (section[bufferIndex] ^ mask);
                bufferIndex++;
            }
            String finalizedString = new String(section).intern();
            switch (state){
                case 0: decodedKey = finalizedString;
                    break decode;
                default: decodedPrefix = finalizedString;value="";scrambleMode=0;
            }
        }
        // prefix has to be assigned before the next line, because withPrefix reads the static
        // field. In the other order it would see null and produce a key starting with "null".
        prefix = decodedPrefix;
        key = withPrefix(decodedKey);
        table = new StringTableEntries();
    }

    private static String withPrefix(String input) {
        return prefix + input;
    }

    /**
     * Returns the mapped value, or the input itself when the table holds no entry or maps the
     * input to null.
     */
    public static String lookup(String input) {
        String result = table.get(input);
        if(result != null) {
            return result;
        }
        return input;
    }
}
