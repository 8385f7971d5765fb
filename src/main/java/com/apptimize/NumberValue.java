/*
 * Wraps a JSON payload as a Number-typed SourceAccessor, created only through fromJson. Its JSON
 * form is the superclass output with two extra entries: the payload object and the includeDefault
 * flag.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberValue extends SourceAccessor<Number>
{
    private static final String[] lookupStrings; static {
        String[] dk = new String[3];
        dk[0] = decode("");
        dk[1] = decode("");
        dk[2] = decode("");
        lookupStrings = dk;
    }
    private final JSONObject payload;
    private final boolean includeDefault;

    private NumberValue(JSONObject payload, boolean includeDefault) {
        // The superclass receives a fixed lookup name and Number.class as its value type.
        super(lookupStrings[2], Number.class);
        this.payload = payload;
        this.includeDefault = includeDefault;
    }

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded) {
        // Each char is XORed with a key picked by its index mod 5; for example, index 7 gives 7 %
        // 5 = 2 and uses key 107, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static NumberValue fromJson(JSONObject payload) {
        // This factory always passes false, so the flag written by buildJson is false for these
        // instances.
        return new NumberValue(payload, false);
    }

    @Override
    protected JSONObject buildJson(String prefix) throws JSONException {
        // The two entries are put after the superclass builds its object, so they replace any
        // entries with the same keys.
        JSONObject json = super.buildJson(prefix);
        json.put(lookupStrings[0], payload);
        json.put(lookupStrings[1], includeDefault);
        return json;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
