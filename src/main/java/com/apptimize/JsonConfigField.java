package com.apptimize;

import org.json.JSONObject;

class JsonConfigField extends FieldBase<JSONObject> {
    final ConfigHolder configHolder;
    private static final String[] strings;

    static {
        String[] strArr = {"", ""};
        // Decodes the obfuscated string table (XOR with a five-value key); the first character is always decoded.
        for (int i = 0; i < strArr.length; i++) {
            char[] charArray = strArr[i].toCharArray();
            int i2 = 0;
            if (charArray.length > 0) do {
                int key;
                switch (i2 % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 108;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 99;
                        break;
                    default:
                        key = 90;
                        break;
                }
                charArray[i2] = (char) (charArray[i2] ^ key);
                i2++;
            } while (i2 < charArray.length);
            strArr[i] = new String(charArray).intern();
        }
        strings = strArr;
    }

    JsonConfigField(ConfigHolder configHolder) {
        this.configHolder = configHolder;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public JSONObject getValue() throws org.json.JSONException {
        return this.configHolder.cache.toJson();
    }

    @Override
    public void setValue(JSONObject json) throws org.json.JSONException {
        if (json == null) {
            ApptimizeLog.info(ConfigHolder.logTag, strings[0]);
            if (Constants.mode == 0) {
                return;
            }
        }
        this.configHolder.cache = LongPairCache.fromJson(json);
    }
}
