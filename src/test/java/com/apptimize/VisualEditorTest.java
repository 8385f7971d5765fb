package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptimize.stub.DashboardStub;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The visual editor: view JSON, screenshots, visual changes and the dashboard link. */
@RunWith(RobolectricTestRunner.class)
public class VisualEditorTest {
    DashboardStub dashboard;
    ScreenViewTracker tracker;
    Activity activity;
    TextView text;
    ImageView image;

    /**
     * Starts the SDK as an app does, its dashboard address (read under the blank key) pointing at the stand-in,
     * then shows an Activity with a TextView and an ImageView.
     */
    @Before
    public void start() throws Exception {
        Apptimize.viewTracker = null;
        dashboard = new DashboardStub();
        Properties properties = new Properties();
        properties.setProperty("", dashboard.open());
        Apptimize.setup(StartTest.build(Activity.class), "app-key", null, properties);
        StartTest.await(() -> Apptimize.viewTracker != null);
        tracker = Apptimize.viewTracker;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        LinearLayout layout = new LinearLayout(activity);
        text = new TextView(activity);
        text.setText("Hello");
        image = new ImageView(activity);
        layout.addView(text);
        layout.addView(image);
        activity.setContentView(layout);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        ViewSnapshot.current().setChanges(new ArrayList<Flags>());
        StartTest.stop();
        dashboard.close();
    }

    /** The bindable properties of a view as the registry lists them: type and value (the name key is blank). */
    static String properties(JSONArray configs) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < configs.length(); i++) {
            JSONObject c = configs.getJSONObject(i);
            out.append(c.getString(SourceAccessor.TYPE_KEY)).append('=').append(c.get(ViewNodeBinder.strings[20])).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void viewJsonListsEachViewsBindableProperties() throws Exception {
        assertSame(activity, tracker.queue.getCurrentActivity());
        JSONArray json = tracker.buildViewJson(activity);
        assertEquals(1, json.length());
        // All of a node's keys are blank, so the node collapses onto its property list (children are lost).
        JSONObject root = json.getJSONObject(0);
        assertEquals(1, root.length());
        assertEquals("float=1.0 int=0 int=-1 int=-1", properties(root.getJSONArray("")));
        ViewRecord screen = tracker.getActivityView(activity);
        JSONObject textNode = new ViewNodeBinder(text, screen, 0, tracker.bridge).toJson();
        assertEquals("float=14.0 float=1.0 int=0 int=-2 int=-2 text=Hello int=" + text.getCurrentTextColor(),
                properties(textNode.getJSONArray("")));
        // The image property is left out: a drawable's URI is built with the blank scheme, which is no URI.
        JSONObject imageNode = new ViewNodeBinder(image, screen, 1, tracker.bridge).toJson();
        assertEquals("float=1.0 int=0 int=-2 int=-2", properties(imageNode.getJSONArray("")));
    }

    /** The path the code gives a view: the screen's root element, then each view's class, blank key and index. */
    JSONArray pathTo(View view) {
        List<JsonDataMap> path = new ArrayList<JsonDataMap>();
        View decor = activity.getWindow().getDecorView();
        for (View v = view; ; v = (View) v.getParent()) {
            int index = v == decor ? 0 : ((ViewGroup) v.getParent()).indexOfChild(v);
            path.add(0, MapValidator.build(v.getClass(), ViewNodeBinder.strings[5], index));
            if (v == decor) {
                break;
            }
        }
        path.add(0, ViewInfoFactory.create(ViewInfoFactory.ACTIVITY, activity.getClass(), null));
        return JsonDataMap.toJsonArray(path);
    }

    @Test
    public void fedConfigsChangesShowOnTheViews() throws Exception {
        tracker.store.drawableCache.put(new URI("test:red"), new ColorDrawable(Color.RED));
        JSONArray rules = new JSONArray()
                .put(new JSONObject().put("codeBlock", new JSONObject().put(Flags.PATH, pathTo(text)).put(Flags.PROPERTIES, new JSONObject().put("text", "Bye")).put(Flags.ID, 1)))
                .put(new JSONObject().put("codeBlock", new JSONObject().put(Flags.PATH, pathTo(image)).put(Flags.PROPERTIES, new JSONObject().put("image", "test:red")).put(Flags.ID, 2)));
        // A config with two code-block rules that always hold: the engine puts their changes in the snapshot.
        Apptimize.core.getExperimentStore().recordEventSimple(
                MessageParser.fromJson(new JSONObject().put("version", 1).put("codeBlocks", rules), Apptimize.agent), "data", "recording");
        StartTest.await(() -> {
            activity.getWindow().getDecorView().requestLayout(); // the next layout pass writes the bound values
            return "Bye".contentEquals(text.getText());
        });
        assertEquals(Color.RED, ((ColorDrawable) image.getDrawable()).getColor());
    }

    /** Waits for the device's keys and variables (both under the blank key), which it sends on each opening of the link. */
    void awaitLink() {
        StartTest.await(() -> dashboard.received.remove("{\"\":[]}"));
        StartTest.await(() -> dashboard.received.remove("{\"\":[]}"));
    }

    @Test
    public void dashboardMessageIsAnsweredWithTheScreen() throws Exception {
        awaitLink();
        // Captures of the screen's first layouts may still be on their way: let them go out, then send the keys
        // once more (the link keeps order) and drop all that came up to them.
        StartTest.await(() -> ThreadPools.threadPool.getCompletedTaskCount() == ThreadPools.threadPool.getTaskCount());
        Apptimize.core.getDataStore().sendKeys();
        StartTest.await(() -> dashboard.received.remove("{\"\":[]}"));
        dashboard.received.clear();
        // Every message type is blank, so the message takes the first branch: refresh, then capture the screen.
        assertTrue(dashboard.sendToDevice("{\"\":\"\"}"));
        StartTest.await(() -> !dashboard.received.isEmpty());
        JSONObject answer = new JSONObject(dashboard.received.poll()).getJSONObject("");
        assertEquals(activity.getClass().getName(), answer.getString("activity"));
        assertEquals(tracker.buildViewJson(activity).toString(), answer.getJSONArray("views").toString());
        byte[] jpeg = Base64Encoder.decode(answer.getString("screenshot"));
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    @Test
    public void unknownMessageReopensTheLink() throws Exception {
        awaitLink();
        // A type that is not blank matches none: ServerMessageHandler resets the link, which opens again.
        assertTrue(dashboard.sendToDevice("{\"\":\"unknown\"}"));
        awaitLink();
        assertTrue(Apptimize.core.getDataStore().isReady());
    }
}
