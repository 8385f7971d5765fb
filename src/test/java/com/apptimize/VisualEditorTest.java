package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import java.util.concurrent.TimeUnit;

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
    ViewTracker2 tracker;
    Activity activity;
    TextView text;
    ImageView image;
    DashboardStub dashboard;

    /**
     * Starts the SDK as an app does, its dashboard property (the blank key) set to the stand-in's address, then shows
     * an Activity with a TextView and an ImageView, which brings the app to the foreground and so opens the link.
     */
    @Before
    public void start() throws Exception {
        Apptimize.viewTracker = null;
        dashboard = new DashboardStub();
        Properties properties = new Properties();
        properties.setProperty("", dashboard.open());
        Apptimize.setup(Robolectric.buildActivity(Activity.class).setup().get(), "app-key", null, properties);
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
        if (Apptimize.agent != null) {
            Apptimize.agent.shutdown();
        }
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

    @Test
    public void screenshotIsHandedOnWithTheViewJson() throws Exception {
        JSONArray views = tracker.buildViewJson(activity);
        new ViewHierarchySaveTask(tracker.sessionRecorder, activity, SessionRecorder.takeScreenshot(activity), views).run();
        JSONObject capture = tracker.sessionRecorder.lastCapture;
        assertNotNull(capture);
        assertEquals(activity.getClass().getName(), capture.getString("activity"));
        assertEquals(views.toString(), capture.getJSONArray("views").toString());
        byte[] jpeg = Base64Encoder.decode(capture.getString("screenshot"));
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        View root = activity.getWindow().getDecorView();
        assertEquals(700.0 / Math.max(1, Math.max(root.getWidth(), root.getHeight())), capture.getDouble("scale"), 1e-9);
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
    public void fedConfigsTextAndImageChangesAreAppliedToTheViews() throws Exception {
        tracker.store.drawableCache.put(new URI("test:red"), new ColorDrawable(Color.RED));
        JSONArray changes = new JSONArray()
                .put(new JSONObject().put(Flags.PATH, pathTo(text)).put(Flags.PROPERTIES, new JSONObject().put("text", "Bye")).put(Flags.ID, 1))
                .put(new JSONObject().put(Flags.PATH, pathTo(image)).put(Flags.PROPERTIES, new JSONObject().put("image", "test:red")).put(Flags.ID, 2));
        JSONObject config = new JSONObject().put("version", 2).put("codeBlocks", new JSONArray()
                .put(new JSONObject().put("codeBlock", changes.get(0))).put(new JSONObject().put("codeBlock", changes.get(1))));
        // The server's answer enters the engine; RefreshTask has the ImageLoader load the changes, then applies them.
        Apptimize.core.getExperimentStore().recordEventSimple(MessageParser.fromJson(config, Apptimize.agent), "data", "recording");
        StartTest.await(() -> {
            activity.getWindow().getDecorView().requestLayout(); // the next layout pass writes the bound values
            return "Bye".contentEquals(text.getText());
        });
        assertEquals(Color.RED, ((ColorDrawable) image.getDrawable()).getColor());
    }

    /**
     * Waits for what the device sends on each opening of the link: its attribute keys and its variables (both under
     * the blank key). A screen capture that a layout pass sent once the link was open may come in between.
     */
    void awaitKeys() throws Exception {
        for (int keys = 0; keys < 2; ) {
            String message = dashboard.received.poll(10, TimeUnit.SECONDS);
            assertNotNull(message);
            keys += message.equals("{\"\":[]}") ? 1 : 0;
        }
        assertTrue(Apptimize.core.getDataStore().isReady());
    }

    @Test
    public void dashboardMessageIsAnsweredWithTheScreen() throws Exception {
        awaitKeys();
        // Every message type is blank, so a message takes the first branch: refresh, and the screen goes out.
        assertTrue(dashboard.sendToDevice("{\"\":\"\"}"));
        StartTest.await(() -> !dashboard.received.isEmpty());
        JSONObject answer = new JSONObject(dashboard.received.poll()).getJSONObject("");
        assertEquals(activity.getClass().getName(), answer.getString("activity"));
        assertEquals(tracker.buildViewJson(activity).toString(), answer.getJSONArray("views").toString());
    }

    @Test
    public void linkOpensAgainAfterAnUnknownMessage() throws Exception {
        awaitKeys();
        // An unknown type makes the handler reset the link: the new link opens and the device sends its keys again.
        assertTrue(dashboard.sendToDevice("{\"\":\"unknown\"}"));
        awaitKeys();
    }
}
