package com.apptimize;

public class DefaultStorage extends BaseStore {
    public DefaultStorage(ExperimentHost manager) {
        super(manager, null);
        this.storeHelper = new StoreHelper(this);
    }
}
