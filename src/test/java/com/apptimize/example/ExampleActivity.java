/*
 * An Activity that, when created, starts the SDK with an app key and then calls its API in turn:
 * it runs a named code-block test, reads a variable, tracks an event, sets an attribute, and reads
 * back the user attributes and test infos. Each result is appended to one shared buffer, so a
 * caller can read the whole transcript once onCreate returns.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.AttributeType;
import com.apptimize.EventType;
import com.apptimize.SdkManager;

import java.util.HashMap;

/** An app's screen that starts the SDK with its app key and calls its API. */
public class ExampleActivity extends Activity {
    static final ApptimizeVar<Integer> PRICE = ApptimizeVar.create("price", "int", null, 5);
    /**
     * The ButtonTest methods also write here; ButtonTest is an inner class, so it reaches this
     * instance's buffer.
     */
    final StringBuilder output = new StringBuilder();

    /** A code-block test: the baseline and one variant. */
    public class ButtonTest extends ApptimizeTest {
        public void baseline() {
            output.append("button test ran: baseline\n");
        }

        public void greenButton() {
            output.append("button test ran: greenButton\n");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Apptimize.setup(this, "example-app-key");
        SdkManager sdk = Apptimize.getSdkManager();
        // The SDK decides which ButtonTest method runs, so the line written to output shows the
        // branch that was taken.
        sdk.runTestByName(new ButtonTest(), "button test", "greenButton");
        output.append("price = ").append(sdk.getVariable(PRICE)).append('\n');
        sdk.trackEvent("opened", EventType.SYSTEM, new HashMap<String, Object>());
        sdk.setAttribute("plan", "pro");
        output.append("user attributes = ").append(sdk.getScopedAttributes(AttributeType.USER)).append('\n');
        output.append("test infos = ").append(sdk.getTestInfos()).append('\n');
    }
}
