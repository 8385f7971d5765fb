package com.apptimize;

class NodeRunnable implements Runnable {
    final ViewNode node;
    final NodeUpdater outer;
    NodeRunnable(NodeUpdater outer, ViewNode node){
        this.outer=outer;
        this.node=node;
    }
    @Override
    public void run() {
        node.update();
    }
}
