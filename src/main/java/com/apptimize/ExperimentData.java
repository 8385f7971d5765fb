/*
 * Immutable record of one experiment entry: a key, a string value and its ExperimentConfig, built
 * from a JSON object by fromJson and turned back into JSON by toJson. The JSON field names come
 * from stringTable, which the static block fills when the class loads.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentData
{
    public final String key;
    public final String value;
    public final ExperimentConfig config;

    private ExperimentData(ExperimentConfig config, String key, String value)
    {
        this.config = config;
        this.key = key;
        this.value = value;
    }

    /**
     * Reads the nested config object and the key and value strings; org.json's getJSONObject and
     * getString throw JSONException when a field is missing, and that exception propagates to the
     * caller.
     */
    public static ExperimentData fromJson(final JSONObject json) throws JSONException
    {
        JSONObject configJson = json.getJSONObject(stringTable[2]);
        return new ExperimentData(
            ExperimentConfig.fromJson(configJson),
            json.getString(stringTable[1]),
            json.getString(stringTable[0])
            );
    }

    public JSONObject toJson()
    {
        // The returned ExperimentDataJson is built from this instance and must be a JSONObject
        // subtype for this return to compile.
        return new ExperimentDataJson(this);
    }

    static final String[] stringTable;

    // XOR-decodes the string table
    static {
        String[] encoded = { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int length = chars.length;
            int offset = 0;
            // a one-character string is transformed before the length check
            boolean transform = length == 1;
            // Whatever the length, each character ends up XORed exactly once, with the key picked
            // by its position modulo 5; longer strings skip the transform on the first pass only
            // to test the length.
            while (true) {
                if (transform) {
                    int key;
                    switch (offset % 5) {
                        case 0:
                            key = 58;
                            break;
                        case 1:
                            key = 69;
                            break;
                        case 2:
                            key = 54;
                            break;
                        case 3:
                            key = 98;
                            break;
                        default:
                            key = 19;
                            break;
                    }
                    chars[offset] = (char) (chars[offset] ^ key);
                    offset++;
                }
                if (length <= offset) {
                    break;
                }
                transform = true;
            }
            decoded[index] = new String(chars).intern();
        }
        stringTable = decoded;
    }
}
