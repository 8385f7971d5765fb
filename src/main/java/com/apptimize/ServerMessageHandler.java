/*
 * Routes JSON traffic between this client and a server connection. Incoming messages are sent by
 * their type field to the experiment state, the scheduler, the response handler or the transport.
 * Outgoing reports are built as JSON and sent through the Transport. The closed, disabled and
 * active flags, guarded by the object monitor, decide whether the transport is started or stopped.
 * Notices and timestamps pass through dispatch, which holds them in a ten-slot queue until a pause
 * message drains it; after that, dispatch sends them directly. Every message key and log text
 * comes from the strings table built in the static initializer.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerMessageHandler {
    /**
     * Set in the static initializer to the simple class name, and used as the tag on every log
     * call here.
     */
    static final String tag;
    final String apiKey;
    final String deviceId;
    final Transport transport;
    final String userId;
    /**
     * Can be null until setResponseHandler is called; most handleMessage branches that need it log
     * a remote warning when it is absent.
     */
    ResponseHandler responseHandler;
    AgentConfig config;
    private final ExperimentManager appState;
    private final Scheduler scheduler;
    private boolean disabled;
    private boolean active;
    /**
     * Only close sets this to true and nothing clears it, so after close the flush paths never
     * start the transport again.
     */
    private boolean closed;
    public static boolean debug;
    /**
     * Holds outgoing messages from dispatch while the handler is not paused; drainQueue empties it
     * into sendMessage.
     */
    private final BoundedQueue<JSONObject> messageQueue;
    /**
     * Only ever set to true, by the pause message in handleMessage, so the switch from queueing to
     * direct sending happens once per instance.
     */
    private boolean paused;
    private static final String[] strings;

    /**
     * Wires this handler both ways: the Transport reports back through a TransportListener holding
     * this instance, and the experiment state notifies a SettingsListener holding it. The active
     * flag starts true, so flush does not start the transport until setActive(false) is called.
     */
    public ServerMessageHandler(final String apiKey, final String userId, final String deviceId, final String endpoint, final ConfigSource configSource, final ExperimentManager appState, final Scheduler scheduler, final AgentConfig config, final boolean disabled) {
        final boolean debug = ServerMessageHandler.debug;
        this.messageQueue = new BoundedQueue<JSONObject>(10);
        this.paused = false;
        this.active = true;
        this.closed = false;
        this.apiKey = apiKey;
        this.userId = userId;
        this.deviceId = deviceId;
        this.transport = new Transport(endpoint, configSource, new TransportListener(this), config);
        this.appState = appState;
        this.scheduler = scheduler;
        this.config = config;
        this.disabled = disabled;
        appState.addEventListener(new SettingsListener(this));
        // In debug mode, each construction raises the shared log mode by one.
        if (debug) {
            final int mode = ApptimizeLog.mode;
            ApptimizeLog.mode = mode + 1;
        }
    }
    
    /**
     * Starts the transport only when all three conditions hold: not closed, not disabled and not
     * active. Otherwise it does nothing.
     */
    public synchronized void flush() {
        if (!this.closed) {
            if (!this.disabled) {
                if (!this.active) {
                    this.transport.start();
                }
            }
        }
    }
    
    /**
     * Synchronized so that dispatch, which calls isPaused without holding the lock itself, sees
     * the flag set by the pause message.
     */
    private synchronized void setPaused(final boolean paused) {
        this.paused = paused;
    }
    
    private synchronized boolean isPaused() {
        return this.paused;
    }
    
    /**
     * Each registration adds a new listener object, so registering the same source twice attaches
     * two listeners.
     */
    public void register(final EventSource eventSource) {
        eventSource.addListener(new SettingsListener(this));
    }
    
    public void setResponseHandler(final ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }
    
    /**
     * Setting active to true stops the transport. Setting it to false goes to tryFlush, which may
     * start the transport if the handler is open and enabled.
     */
    synchronized void setActive(final boolean active) {
        this.active = active;
        if (active) {
            this.flushTransport();
            if (!ServerMessageHandler.debug) {
                return;
            }
        }
        this.tryFlush();
    }
    
    /**
     * Returns early when the value is unchanged, so repeated calls do not stop or restart the
     * transport. Disabling stops it; enabling tries to start it.
     */
    public synchronized void setDisabled(final boolean disabled) {
        if (this.disabled == disabled) {
            return;
        }
        this.disabled = disabled;
        if (disabled) {
            this.flushTransport();
            if (!ServerMessageHandler.debug) {
                return;
            }
        }
        this.tryFlush();
    }
    
    public synchronized void close() {
        this.closed = true;
        this.flushTransport();
    }
    
    /**
     * Not synchronized itself; every caller here (setActive, setDisabled, close) already holds the
     * monitor.
     */
    private void flushTransport() {
        this.transport.stop();
    }
    
    private synchronized void tryFlush() {
        if (!this.closed) {
            if (!this.disabled) {
                if (!this.active) {
                    this.transport.start();
                }
            }
        }
    }
    
    /**
     * Reads the type field and compares it with each known type in turn. When debug is off, a
     * matched branch returns after its action. Any type that matches nothing reaches the final
     * warning and resets the transport. The agentConfig argument is used only by the branch that
     * parses metadata.
     */
    public void handleMessage(final JSONObject jsonObject, final AgentConfig agentConfig) {
        final boolean debug = ServerMessageHandler.debug;
        final String type = jsonObject.optString(ServerMessageHandler.strings[16]);
        if (type == null) {
            ApptimizeLog.error(ServerMessageHandler.tag, ServerMessageHandler.strings[38]);
            this.transport.reset();
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[29])) {
            this.appState.flushEvents();
            if (this.responseHandler == null) {
                return;
            }
            this.responseHandler.refresh();
            if (!debug) {
                return;
            }
        }
        // Delegates to rejectMessage, which always throws UnsupportedOperationException, so this
        // type propagates an exception to the caller of handleMessage.
        if (type.equals(ServerMessageHandler.strings[40])) {
            this.logServerMessage(jsonObject);
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[41])) {
            this.rejectMessage(jsonObject);
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[23])) {
            this.reloadConfig();
            if (!debug) {
                return;
            }
        }
        // This type is accepted and ignored: it returns before reaching the unrecognised-type
        // reset.
        if (type.equals(ServerMessageHandler.strings[28])) {
            return;
        }
        if (type.equals(ServerMessageHandler.strings[30])) {
            this.scheduler.trigger();
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[22])) {
            if (this.responseHandler == null) {
                ApptimizeLog.warningRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[37]);
                if (!debug) {
                    return;
                }
            }
            this.responseHandler.applyChanges(jsonObject);
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[39])) {
            if (this.responseHandler == null) {
                ApptimizeLog.warningRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[15]);
                if (!debug) {
                    return;
                }
            }
            this.responseHandler.applyPreview(jsonObject);
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[25])) {
            if (this.responseHandler == null) {
                ApptimizeLog.warningRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[19]);
                if (!debug) {
                    return;
                }
            }
            this.responseHandler.applyVariables(jsonObject);
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[26])) {
            if (this.responseHandler == null) {
                ApptimizeLog.warningRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[36]);
                if (!debug) {
                    return;
                }
            }
            this.responseHandler.applyLayout(jsonObject);
            if (!debug) {
                return;
            }
        }
        // Unlike the other apply branches, this one calls refresh right after applyReset so that
        // the reset state takes effect at once.
        if (type.equals(ServerMessageHandler.strings[12])) {
            if (this.responseHandler == null) {
                ApptimizeLog.warningRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[21]);
                if (!debug) {
                    return;
                }
            }
            this.responseHandler.applyReset(jsonObject);
            this.responseHandler.refresh();
            if (!debug) {
                return;
            }
        }
        // Pause message: it sets paused first, so any dispatch racing with the drain sends
        // directly. It then flushes the error reporter's queue and sends everything held in
        // messageQueue.
        if (type.equals(ServerMessageHandler.strings[34])) {
            this.setPaused(true);
            ErrorReporter.flushQueue();
            this.drainQueue();
            if (!debug) {
                return;
            }
        }
        if (type.equals(ServerMessageHandler.strings[45])) {
            if (this.responseHandler == null) {
                ApptimizeLog.warningRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[31]);
                if (!debug) {
                    return;
                }
            }
            this.responseHandler.applyCommand(jsonObject);
            if (!debug) {
                return;
            }
        }
        // Parses the nested object into metadata, records it, then reports its variants together
        // with a snapshot of the current caches, attributes, flags, sessions and value sets. On
        // success it returns at once whatever the debug setting.
        if (type.equals(ServerMessageHandler.strings[17])) {
            try {
                final MessageParser metadata = MessageParser.fromJson(jsonObject.getJSONObject(ServerMessageHandler.strings[18]), agentConfig);
                this.appState.recordEventBare(metadata);
                this.sendItems(metadata.getVariants(), new ConfigSnapshot(this.appState.getVariantCache(), this.appState.getSessionAttributes(), this.appState.getAllAttributes(), this.appState.getFeatureFlags(), this.appState.getSessionRecords(), this.appState.getValueSets(), Defaults.source, -1));
                return;
            }
            catch (JSONException ex) {
                ApptimizeLog.errorRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[14], ex);
                if (!debug) {
                    return;
                }
            }
        }
        if (type.equals(ServerMessageHandler.strings[33])) {
            this.sendKeys();
            if (!debug) {
                return;
            }
        }
        // optInt yields 0 when the code field is missing. Only code 8 closes the handler; any
        // other code logs a warning and resets the transport.
        if (type.equals(ServerMessageHandler.strings[13])) {
            final int optInt = jsonObject.optInt(ServerMessageHandler.strings[43]);
            if (optInt == 8) {
                this.close();
                String string = "";
                // The endpoint is added to the error text only when it differs from the one
                // endpoint string held in the table.
                if (!ServerMessageHandler.strings[35].equals(this.transport.getEndpoint())) {
                    string = ServerMessageHandler.strings[32] + this.transport.getEndpoint();
                }
                ApptimizeLog.errorAlwaysRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[27] + string + ServerMessageHandler.strings[44]);
                if (!debug) {
                    return;
                }
            }
            ApptimizeLog.warningAlwaysRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[24] + jsonObject);
            this.transport.reset();
            if (!debug) {
                return;
            }
        }
        // unrecognised message type
        ApptimizeLog.warningAlwaysRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[20] + jsonObject);
        this.transport.reset();
    }
    
    public boolean isReady() {
        return this.transport.isConnected();
    }
    
    /**
     * Wraps the payload in an envelope with a fixed type field and the message under a second key
     * before sending. If building the envelope fails, the error is logged and nothing is sent.
     */
    public void sendMessage(final JSONObject message) {
        final JSONObject envelope = new JSONObject();
        try {
            envelope.put(ServerMessageHandler.strings[8], ServerMessageHandler.strings[9]);
            envelope.put(ServerMessageHandler.strings[10], message);
            this.transport.send(envelope);
        }
        catch (JSONException ex) {
            ApptimizeLog.errorAlways(ServerMessageHandler.tag, ServerMessageHandler.strings[11], ex);
        }
    }
    
    /**
     * Before the pause message arrives, messages are queued in messageQueue. After it, they go
     * straight to sendMessage.
     */
    public void dispatch(final JSONObject jsonObject) {
        if (this.isPaused()) {
            this.sendMessage(jsonObject);
            if (!ServerMessageHandler.debug) {
                return;
            }
        }
        this.messageQueue.add(jsonObject);
    }
    
    /**
     * Each drained message is wrapped and sent through sendMessage, in the order drain returns
     * them.
     */
    private void drainQueue() {
        final boolean debug = ServerMessageHandler.debug;
        for (final JSONObject jsonObject : this.messageQueue.drain()) {
            this.sendMessage(jsonObject);
            if (debug) {
                break;
            }
        }
    }
    
    /**
     * getString throws when the text field is missing or null; that case is logged locally rather
     * than remotely.
     */
    public void logServerMessage(final JSONObject jsonObject) {
        try {
            final String string = jsonObject.getString(ServerMessageHandler.strings[67]);
            ApptimizeLog.infoAlwaysRemote(ServerMessageHandler.tag, ServerMessageHandler.strings[68] + string);
        }
        catch (JSONException ex) {
            ApptimizeLog.errorAlways(ServerMessageHandler.tag, ServerMessageHandler.strings[66], ex);
        }
    }
    
    private void rejectMessage(final JSONObject jsonObject) {
        throw new UnsupportedOperationException(ServerMessageHandler.strings[57]);
    }
    
    private void reloadConfig() {
        this.appState.flushEvents();
    }
    
    /**
     * Sent at once through sendMessage, so events skip the dispatch queue. The map is converted to
     * a nested JSON object under its own key.
     */
    public void reportEvent(final String eventName, final EventType eventType, final Map<String, Object> map) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ServerMessageHandler.strings[54], ServerMessageHandler.strings[53]);
            jsonObject.put(ServerMessageHandler.strings[56], eventName);
            jsonObject.put(ServerMessageHandler.strings[52], eventType.getKey());
            jsonObject.put(ServerMessageHandler.strings[55], new JSONObject(map));
            this.sendMessage(jsonObject);
        }
        catch (JSONException ex) {
            ApptimizeLog.error(ServerMessageHandler.tag, ServerMessageHandler.strings[51]);
        }
    }
    
    /**
     * Goes through dispatch, so the notice waits in the bounded queue until the server's pause
     * message arrives.
     */
    public void sendNotice(final String variantId) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ServerMessageHandler.strings[61], ServerMessageHandler.strings[59]);
            jsonObject.put(ServerMessageHandler.strings[58], variantId);
            this.dispatch(jsonObject);
        }
        catch (JSONException ex) {
            ApptimizeLog.error(ServerMessageHandler.tag, ServerMessageHandler.strings[60]);
        }
    }
    
    /**
     * The analytics call runs only after dispatch succeeds. If building the object fails, neither
     * the dispatch nor the tracking happens.
     */
    public void sendTimestamp(final long timestamp) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ServerMessageHandler.strings[48], ServerMessageHandler.strings[49]);
            jsonObject.put(ServerMessageHandler.strings[50], timestamp);
            this.dispatch(jsonObject);
            Analytics.track(ServerMessageHandler.strings[47]);
        }
        catch (JSONException ex) {
            ApptimizeLog.error(ServerMessageHandler.tag, ServerMessageHandler.strings[46]);
        }
    }
    
    public void sendItems(final List<AbVariant> variants, final ConfigSnapshot configSnapshot) {
        final boolean debug = ServerMessageHandler.debug;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ServerMessageHandler.strings[63], ServerMessageHandler.strings[64]);
            final JSONArray jsonArray = new JSONArray();
            // Each variant with an id becomes one ItemEntry sharing the same snapshot. For
            // example, variants with ids 5, null and 9 produce a two-element array.
            for (final AbVariant item : variants) {
                final Long id = item.getId();
                // items without an id are skipped
                if (id == null && !debug) {
                    continue;
                }
                jsonArray.put(new ItemEntry(this, id, item, configSnapshot));
                if (debug) {
                    break;
                }
            }
            jsonObject.put(ServerMessageHandler.strings[62], jsonArray);
            this.sendMessage(jsonObject);
        }
        catch (JSONException ex) {
            ApptimizeLog.error(ServerMessageHandler.tag, ServerMessageHandler.strings[65]);
        }
    }
    
    /**
     * Sends the attribute names for the default selection scheme, keys only. It calls
     * transport.send directly, so the payload is not wrapped in the sendMessage envelope.
     */
    public void sendKeys() {
        final boolean debug = ServerMessageHandler.debug;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ServerMessageHandler.strings[3], ServerMessageHandler.strings[1]);
            final JSONArray jsonArray = new JSONArray();
            for (final String key : this.appState.getAttributes(SelectionScheme.getDefault()).keySet()) {
                jsonArray.put(key);
                if (debug) {
                    break;
                }
            }
            jsonObject.put(ServerMessageHandler.strings[2], jsonArray);
            this.transport.send(jsonObject);
        }
        catch (JSONException ex) {
            ApptimizeLog.error(ServerMessageHandler.tag, ServerMessageHandler.strings[0]);
        }
    }
    
    /**
     * Flattens the variable store: each map value is a list of variables, and each variable
     * becomes one VariableItem with its name and value. Like sendKeys, it sends without the
     * envelope.
     */
    public void sendVariables() {
        final boolean debug = ServerMessageHandler.debug;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ServerMessageHandler.strings[7], ServerMessageHandler.strings[5]);
            final JSONArray jsonArray = new JSONArray();
            final Iterator iterator = VariableStore.getAll().values().iterator();
            while (iterator.hasNext()) {
                for (final ApptimizeVar apptimizeVar : (List<ApptimizeVar>) iterator.next()) {
                    final String name = VariableAccessor.getName(apptimizeVar);
                    final Object value = VariableAccessor.getValue(apptimizeVar);
                    jsonArray.put(new VariableItem(this, apptimizeVar, name, value));
                    if (debug) {
                        break;
                    }
                }
                if (debug) {
                    break;
                }
            }
            jsonObject.put(ServerMessageHandler.strings[6], jsonArray);
            this.transport.send(jsonObject);
        }
        catch (JSONException ex) {
            ApptimizeLog.error(ServerMessageHandler.tag, ServerMessageHandler.strings[4]);
        }
    }
    
    static {
        // 69 entries, each stored XOR-encoded with a rolling five-character key
        final String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        final char[] key = { 121, 98, 26, 77, 95 };
        final String[] decoded = new String[69];
        for (int index = 0; index < decoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                // Each character is XORed with the key character at its position modulo five, so
                // position 7 uses key[2].
                chars[position] = (char) (chars[position] ^ key[position % 5]);
                position++;
            }
            // Interning lets entries with equal text share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
        tag = ServerMessageHandler.class.getSimpleName();
    }
}
