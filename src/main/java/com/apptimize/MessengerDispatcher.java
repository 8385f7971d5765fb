/*
 * Forwards tracking events and errors to ApptimizeService over Android Messenger IPC. flush starts
 * a single bind. registerWithService announces this process to the service and releases
 * connectedLatch. sendWithRetry waits on that latch before every send, and reset returns to the
 * unbound state when the service dies. record, notify, shutdown and connect methods build
 * what-coded Messages and queue them on one executor. The verify methods compare values from
 * incoming messages against the router's local channel state.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class MessengerDispatcher extends TrackingDispatcher {
    /**
     * The simple class name, assigned in the static block after the strings are decoded.
     */
    static final String TAG;
    /**
     * Keys and messages addressed by fixed index. recordEvent writes keys 2–6 and recordError
     * writes 17–21. verifyCounter reads 0–1 and verifyEvent reads 9, 11–13 and 14.
     * registerWithService uses 15–16 and sendWithRetry logs 7–8.
     */
    static final String[] STRINGS;
    final ApptimizeConfig config;
    final Context context;
    /**
     * Messenger of the bound service. reset clears it to null, so sends must first pass
     * awaitConnection.
     */
    Messenger serviceMessenger = null;
    EventListener listener = null;
    /**
     * Makes connect queue its message at most once per instance.
     */
    boolean closeSent = false;
    private ServiceConnection connection;
    private final EventRouter router;
    private Messenger replyMessenger;
    private final int pid;
    private IpcRegistry ipcRegistry;
    /**
     * True from the moment flush begins a bind until reset. It is tested and set under this
     * object's monitor, so concurrent flush calls bind only once.
     */
    private boolean binding = false;
    /**
     * Released only by a successful registration send. awaitConnection blocks on it, and reset
     * installs a fresh unreleased latch.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);
    /**
     * Backed by Executors.newSingleThreadExecutor, so queued message tasks share one worker
     * thread.
     */
    private TaskExecutor executor;
    /**
     * Scheduled mismatch callbacks keyed by channel name. There is at most one per channel because
     * verifyCounter cancels the old entry before storing a new one.
     */
    private Map<String, Future> pendingChecks = new HashMap<>();

    // Decodes the XOR-masked string constants.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[22];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int slot = index % 5;
                int key = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 69 : 34 : 40 : 51 : 100;
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
        TAG = MessengerDispatcher.class.getSimpleName();
    }

    /**
     * Returns to the unbound state. It clears the messenger, makes later sends wait again on a new
     * latch, and lets the next flush rebind. sendWithRetry calls it after a DeadObjectException.
     */
    public void reset() {
        this.serviceMessenger = null;
        this.connectedLatch = new CountDownLatch(1);
        synchronized (this) {
            this.binding = false;
        }
    }

    /**
     * Creates the connection callback and a reply Messenger whose handler runs on the IpcRegistry
     * looper. It also captures this process id, which tags outgoing messages.
     */
    public MessengerDispatcher(EventRouter eventRouter, Context context, ApptimizeConfig apptimizeConfig) {
        boolean flowFlag = EventRouter.flowFlag;
        this.executor = new TaskExecutor(Executors.newSingleThreadExecutor());
        this.connection = new TrackingServiceConnection(this);
        this.router = eventRouter;
        this.context = context;
        this.config = apptimizeConfig;
        this.pid = android.os.Process.myPid();
        this.ipcRegistry = IpcRegistry.get();
        this.replyMessenger = new Messenger(new MessageHandler(this, this.ipcRegistry.looper()));
        if (flowFlag) {
            ApptimizeLog.mode = ApptimizeLog.mode + 1;
        }
    }

    /**
     * Reports the process id captured in the constructor, not a number of events.
     */
    @Override
    public int count() {
        return this.pid;
    }

    /**
     * The check and set of binding happen under the lock, while bindService runs outside it. A
     * second flush before reset returns without binding.
     */
    @Override
    public void flush() {
        synchronized (this) {
            if (this.binding) {
                return;
            }
            this.binding = true;
        }
        this.context.bindService(new Intent(this.context, ApptimizeService.class), this.connection, 1);
    }

    /**
     * Starts a bind if none is in progress, then blocks until registerWithService releases the
     * latch. An interrupt during the wait surfaces as InterruptedException.
     */
    private void awaitConnection() throws InterruptedException {
        flush();
        this.connectedLatch.await();
    }

    /**
     * Sends a what=2 message carrying this process id and the reply Messenger, so the service can
     * answer this process. Only a successful send releases connectedLatch, which unblocks waiting
     * sends. It dereferences serviceMessenger, so that field must already be set.
     */
    final void registerWithService() {
        boolean flowFlag = EventRouter.flowFlag;
        Bundle bundle = new Bundle();
        bundle.putInt(STRINGS[15], this.pid);
        Message obtain = Message.obtain();
        obtain.what = 2;
        obtain.replyTo = this.replyMessenger;
        obtain.setData(bundle);
        boolean retry = true;
        int attempts = 0;
        // Up to 3 attempts. For example, two retryable failures followed by a success run attempts
        // 1, 2 and 3 and release the latch on the third. If the third attempt also fails, the
        // latch stays unreleased.
        while (retry && attempts < 3) {
            retry = false;
            try {
                this.serviceMessenger.send(obtain);
                this.connectedLatch.countDown();
            } catch (RemoteException e) {
                // Below API 15 no RemoteException is retried. On API 15 and above, only
                // RemoteErrors.retryableType and its subtypes are retried, after a 30 ms pause.
                if (Build.VERSION.SDK_INT >= 15 && RemoteErrors.retryableType.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException e2) {
                        if (flowFlag) {
                            ApptimizeLog.errorAlways(TAG, STRINGS[16], e);
                        }
                    }
                } else {
                    ApptimizeLog.errorAlways(TAG, STRINGS[16], e);
                }
            }
            attempts++;
            // With EventRouter.flowFlag set, the loop runs once whatever the outcome.
            if (flowFlag) {
                break;
            }
        }
    }

    final void onUnbound() {
    }

    /**
     * Delivers a message to the service after waiting for a registered connection, making at most
     * 3 attempts. A DeadObjectException resets state so the next attempt rebinds through
     * awaitConnection. A retryable RemoteException is retried after 30 ms. After three failures
     * the message is not sent.
     */
    final void sendWithRetry(Message message) {
        boolean flowFlag = EventRouter.flowFlag;
        boolean retry = true;
        int attempts = 0;
        while (retry && attempts < 3) {
            retry = false;
            try {
                awaitConnection();
                this.serviceMessenger.send(message);
            } catch (DeadObjectException e) {
                reset();
                retry = true;
            } catch (RemoteException e) {
                if (Build.VERSION.SDK_INT >= 15 && RemoteErrors.retryableType.isAssignableFrom(e.getClass())) {
                    retry = true;
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException e2) {
                        if (flowFlag) {
                            ApptimizeLog.errorAlways(TAG, STRINGS[8], e);
                        }
                    }
                } else {
                    ApptimizeLog.errorAlways(TAG, STRINGS[8], e);
                }
            } catch (InterruptedException e) {
                ApptimizeLog.errorAlways(TAG, STRINGS[7], e);
            }
            attempts++;
            if (flowFlag) {
                break;
            }
        }
    }

    /**
     * Packs the error into a what=1 message holding channel, event, sequence, process id and
     * params. A local router gets the message in-process and the method returns. Otherwise a
     * RunnableMessage queues it on the executor. With flowFlag set, both happen.
     */
    @Override
    public void recordError(String channelName, String eventName, long sequence, Object[] params) {
        CryptoUtils.checkSerializable(params);
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[18], channelName);
        bundle.putString(STRINGS[17], eventName);
        bundle.putLong(STRINGS[19], sequence);
        bundle.putInt(STRINGS[20], this.pid);
        bundle.putSerializable(STRINGS[21], params);
        Message obtain = Message.obtain();
        obtain.what = 1;
        obtain.setData(bundle);
        if (this.router.isLocal()) {
            this.router.dispatchError(obtain);
            if (!EventRouter.flowFlag) {
                return;
            }
        }
        this.executor.submit(new RunnableMessage(this, obtain));
    }

    /**
     * Follows the same pattern as recordError, but as a what=3 message under keys 2–6 sent through
     * SendTask.
     */
    @Override
    public void recordEvent(String channelName, String eventName, long sequence, Object[] params) {
        CryptoUtils.checkSerializable(params);
        Bundle bundle = new Bundle();
        bundle.putString(STRINGS[2], channelName);
        bundle.putString(STRINGS[6], eventName);
        bundle.putLong(STRINGS[5], sequence);
        bundle.putInt(STRINGS[4], this.pid);
        bundle.putSerializable(STRINGS[3], params);
        Message obtain = Message.obtain();
        obtain.what = 3;
        obtain.setData(bundle);
        if (this.router.isLocal()) {
            this.router.dispatchEvent(obtain);
            if (!EventRouter.flowFlag) {
                return;
            }
        }
        this.executor.submit(new SendTask(this, obtain));
    }

    @Override
    public void setListener(EventListener eventListener) {
        this.listener = eventListener;
    }

    /**
     * Does not call the stored listener. It queues a what=4 message carrying this pid, with
     * replyTo set so answers return through MessageHandler.
     */
    @Override
    public void notifyListener() {
        Message obtain = Message.obtain();
        obtain.what = 4;
        obtain.arg1 = android.os.Process.myPid();
        obtain.replyTo = this.replyMessenger;
        this.executor.submit(new BroadcastTask(this, obtain));
    }

    /**
     * Queues a what=5 message tagged with this pid through ScheduleTask.
     */
    @Override
    public void shutdown() {
        Message obtain = Message.obtain();
        obtain.what = 5;
        obtain.arg1 = android.os.Process.myPid();
        this.executor.submit(new ScheduleTask(this, obtain));
    }

    /**
     * closeSent stays true after the first call, so the what=6 message is queued at most once.
     */
    @Override
    public void connect() {
        if (!this.closeSent) {
            this.closeSent = true;
            Message obtain = Message.obtain();
            obtain.what = 6;
            this.executor.submit(new ClosingTask(this, obtain));
        }
    }

    /**
     * Compares the expected counter in the message with the channel ticker after starting the
     * ticker. On a mismatch, it replaces the channel's pending check with a ChecksumCallback due
     * 2000 ms later. On a match, it cancels and removes the pending check. For example, expected 5
     * against actual 4 schedules a check, and a later matching message cancels it before it fires.
     */
    final void verifyCounter(Message message) {
        Bundle data = message.getData();
        String channelName = data.getString(STRINGS[1]);
        long expected = data.getLong(STRINGS[0]);
        Ticker ticker = this.router.channel(channelName).ticker();
        // Holding the ticker's monitor makes start, read and the schedule-or-cancel step one unit
        // for that channel.
        synchronized (ticker) {
            ticker.start();
            long actual = ticker.now();
            if (expected != actual) {
                Future future = this.pendingChecks.get(channelName);
                if (future != null) {
                    // cancel(false) lets a callback that has already started run to completion.
                    future.cancel(false);
                }
                this.pendingChecks.put(channelName, ThreadPools.scheduler.schedule(new ChecksumCallback(this, channelName, expected, actual), 2000L, TimeUnit.MILLISECONDS));
                if (!EventRouter.flowFlag) {
                    return;
                }
            }
            Future future2 = this.pendingChecks.get(channelName);
            if (future2 != null) {
                future2.cancel(false);
                this.pendingChecks.remove(channelName);
            }
        }
    }

    /**
     * Recomputes the count for the event name and params on the named channel. When it differs
     * from the message's value, it logs a warning and reports COUNT_MISMATCH through the config,
     * except for the event name held at STRINGS[14].
     */
    final void verifyEvent(Message message) {
        Bundle data = message.getData();
        String channelName = data.getString(STRINGS[11]);
        String eventName = data.getString(STRINGS[12]);
        long expected = data.getLong(STRINGS[13]);
        Object[] params = (Object[]) data.getSerializable(STRINGS[9]);
        long actual = this.router.channel(channelName).countFor(eventName, params);
        if (expected != actual && !eventName.equals(STRINGS[14])) {
            ApptimizeLog.warning(TAG, String.format(STRINGS[10], eventName, channelName, Arrays.toString(params), Long.valueOf(expected), Long.valueOf(actual)));
            this.config.report(ErrorCode.COUNT_MISMATCH, new ReportTask(this, channelName, eventName, params, expected, actual));
        }
    }
}
