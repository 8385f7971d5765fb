package com.apptimize;

class PropertySender {

    final ApptimizeConfig owner;
    
    PropertySender(final ApptimizeConfig owner) {
        this.owner = owner;
    }

    /**
     * Sends a property; a non-empty value is encoded first.
     *
     * @param key Name to associate with the value
     * @param value Value to set
     */
    public void sendProperty(String key, String value){
        if (key == null) {
            return;
        }
        String hashedValue;
        // An empty value is sent as is.
        if ("".equals(value)) {
            hashedValue = "";
        } else {
            hashedValue = CryptoUtils.encryptWithPublicKey(value);
        }
        owner.enqueue(ErrorCode.PROPERTY_UPDATE, new SetPropertyTask(this, key, hashedValue));
    }
}
