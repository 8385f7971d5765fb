/*
 * Runnable that refreshes the one ViewNode it was built with, on whichever thread runs it.
 */
package com.apptimize;

class NodeRunnable implements Runnable {
    final ViewNode node;
    final ViewNodeBinder outer;
    NodeRunnable(ViewNodeBinder outer, ViewNode node){
        this.outer=outer;
        this.node=node;
    }
    @Override
    public void run() {
        node.refresh();
    }
}
