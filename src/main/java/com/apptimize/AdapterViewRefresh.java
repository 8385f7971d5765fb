/*
 * Runnable that calls refresh on its stored ViewNode each time it runs, keeping the ViewNodeBinder
 * alongside.
 */
package com.apptimize;

class AdapterViewRefresh implements Runnable {
    final ViewNodeBinder owner;
    final ViewNode adapterViewNode;

    AdapterViewRefresh(ViewNodeBinder binder, ViewNode node) {
        this.owner = binder;
        this.adapterViewNode = node;
    }

    public void run() {
        this.adapterViewNode.refresh();
    }
}
