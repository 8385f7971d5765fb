package com.apptimize;

class NodeRunner implements Runnable {

    final ViewNode node;
    final ViewNodeBinder outer;

    NodeRunner(ViewNodeBinder _outer, ViewNode _vn) {
        outer = _outer;
        node = _vn;
    }

    @Override
    public void run() {
        node.refresh();
    }

}
