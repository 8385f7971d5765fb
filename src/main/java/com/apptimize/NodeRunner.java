/*
 * Adapts one ViewNode to Runnable so that running it refreshes that node; the binder is only
 * stored.
 */
package com.apptimize;

class NodeRunner implements Runnable {

    final ViewNode node;
    final ViewNodeBinder outer;

    NodeRunner(ViewNodeBinder outer, ViewNode node) {
        this.outer = outer;
        this.node = node;
    }

    @Override
    public void run() {
        node.refresh();
    }

}
