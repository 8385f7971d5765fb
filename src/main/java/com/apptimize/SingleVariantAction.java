/*
 * Action holding a single Flags payload. It reports that payload as its value, treats a null
 * payload as using the default, writes the payload into JSON through its writeJson, and adds it to
 * collected payload lists. Its type name is decoded once when the class loads.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleVariantAction extends BaseAction {

    /**
     * Decoded at class load; TYPE and getType both return this same interned instance.
     */
    private static final String typeName = decode("");
    static final String TYPE = typeName;
    private final Flags payload;


    public SingleVariantAction(Flags payload, Environment environment, ExperimentSet source) {
        super(environment, source);
        this.payload = payload;
    }

    // Undoes the XOR applied to the type name
    private static String decode(String encoded) {
        // Each character is XORed with the mask for its index modulo 5, so index 6 takes case 1's
        // mask.
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 5) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 99;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[k] = (char) (chars[k] ^ mask);
        }
        return new String(chars).intern();
    }

    public Flags getPayload()
    {
        return payload;
    }

    @Override
    public Object getValue() {
        return payload;
    }

    @Override
    public boolean usesDefaultValue() {
        // populateJson dereferences the payload, so JSON output needs this to be false.
        return payload == null;
    }

    @Override
    protected void populateJson(JSONObject output) throws JSONException {
        payload.writeJson(output);
    }

    @Override
    public String getType() {
        return typeName;
    }
    
	@Override
	public void collectPayloads(List<Flags> collectedPayloads) {
		// Adds the payload even when it is null, so the list can receive null entries.
		collectedPayloads.add(payload);
	}
}
