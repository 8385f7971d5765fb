/*
 * Field action whose value is a list of typed values. fromJson reads the field type and converts
 * each array element to String, int, double or boolean according to that type. An unrecognised
 * type produces an InvalidAction. populateJson writes the list back, or JSON null when there is
 * none. Keys and type names come from a string table decoded when the class loads.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueListAction extends BaseFieldAction {

    /**
     * Null when the source JSON had no list; individual elements are null where the array held
     * nulls.
     */
    private final List<Object> values;

    /**
     * Each index is read at a fixed place below, and index 0 serves as both TYPE and getType's
     * result.
     */
    private static final String[] strings = decodeStrings(
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "");
    static final String TYPE = strings[0];

    /**
     * Creates a new value list action
     *
     * @param field      Field
     * @param fieldType  Field type
     * @param values     Field values
     * @param required   Required
     * @param source     Environment
     * @param experiment Experiment set
     */
    public ValueListAction(String field, String fieldType, List<Object> values, boolean required, Environment source, ExperimentSet experiment) {
        super(field, fieldType, required, source, experiment);
        this.values = values;
    }

    // Undoes the XOR applied to the string table
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            // Each character is XORed with the mask for its index modulo 5, so index 9 takes the
            // default mask because 9 % 5 is 4.
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Throws JSONException when a required key is missing or an element cannot be read as the
     * chosen type. The field type is read first because it decides how every element is converted.
     */
    static BaseAction fromJson(JSONObject json, Environment environment, ExperimentSet source) throws JSONException {
        String fieldType = json.getString(strings[5]);
        List<Object> values = null;
        // org.json's isNull is true for both an absent key and JSON null, and in either case
        // values stays null.
        if (!json.isNull(strings[4])) {
            JSONArray jsonValues = json.getJSONArray(strings[11]);

            values = new ArrayList<Object>();
            for (int i = 0; i < jsonValues.length(); i++) {
                // Null entries are kept whatever the field type, so the type is first checked at
                // the first non-null element. An empty array, or one holding only nulls, parses
                // even under an unrecognised type.
                if (jsonValues.isNull(i)) {
                    values.add(null);
                } else if (strings[6].equals(fieldType)) {
                    values.add(jsonValues.getString(i));
                } else if (strings[3].equals(fieldType)) {
                    values.add(jsonValues.getInt(i));
                } else if (strings[9].equals(fieldType)) {
                    values.add(jsonValues.getDouble(i));
                } else if (strings[14].equals(fieldType)) {
                    values.add(jsonValues.getBoolean(i));
                } else {
                    ApptimizeLog.debugAlways(BaseAction.logTag, strings[15] + json.getString(strings[7]) + strings[8] + fieldType + strings[13]);
                    // The whole action is replaced by an InvalidAction built from the raw JSON,
                    // and any values already converted are dropped.
                    return new InvalidAction(json, null);
                }
            }
        }
        // optBoolean makes the required flag false when its key is missing.
        return new ValueListAction(
                json.getString(strings[10]),
                fieldType,
                values,
                json.optBoolean(strings[12]),
                environment,
                source);
    }

    @Override
    public List<Object> getValues() {
        return values;
    }

    @Override
    protected void populateJson(JSONObject destination) throws JSONException {
        // The base class writes the common field data first; this method only adds the list entry.
        super.populateJson(destination);
        if (values != null) {
            destination.put(strings[2], new JSONArray(values));
        } else {
            // A null list is still written under its key, as JSONObject.NULL.
            destination.put(strings[1], JSONObject.NULL);
        }
    }

    @Override
    public String getType() {
        return strings[0];
    }
}
