package com.apptimize;

class AdapterViewRefresh implements Runnable {
    final AdapterViewBinder owner;
    final AdapterViewNode adapterViewNode;

    AdapterViewRefresh(AdapterViewBinder binder, AdapterViewNode node) {
        this.owner = binder;
        this.adapterViewNode = node;
    }

    public void run() {
        this.adapterViewNode.refresh();
    }
}
