package com.apptimize.stub;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stand-in for the dashboard, which is not rebuilt: the server end of the visual editor's live link
 * (Transport, over WebSocket). It listens on loopback only, accepts the device's link, can send a
 * message to the linked device and keeps every message it gets.
 */
public final class DashboardStub extends WebSocketServer {
    /** The messages the device sent, in order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile WebSocket device;

    public DashboardStub() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts listening; returns the ws:// address to give the device (waits at most 5 s). */
    public String open() throws InterruptedException {
        start();
        if (!started.await(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("dashboard stand-in did not start");
        }
        return "ws://127.0.0.1:" + getPort();
    }

    /** Sends a message to the linked device; false if none is linked. */
    public boolean sendToDevice(String message) {
        WebSocket link = device;
        if (link == null || !link.isOpen()) {
            return false;
        }
        link.send(message);
        return true;
    }

    public boolean isLinked() {
        WebSocket link = device;
        return link != null && link.isOpen();
    }

    /** Stops the server, waiting at most 2 s. */
    public void close() throws InterruptedException {
        stop(2000);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        device = conn;
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn == device) {
            device = null;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
    }
}
