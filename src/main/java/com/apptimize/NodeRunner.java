package com.apptimize;

class NodeRunner implements Runnable {

    final ViewNode node;
    final NodeUpdater outer;

    NodeRunner(NodeUpdater _outer, ViewNode _vn) {
        outer = _outer;
        node = _vn;
    }

    @Override
    public void run() {
        node.update();
    }

}
