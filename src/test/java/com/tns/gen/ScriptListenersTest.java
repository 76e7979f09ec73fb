/*
 * Checks that the generated listener classes in com.tns.gen pass each callback on to the script
 * runtime. After each call, the last entry in Runtime.CALLS must name the listener as its target,
 * along with the method name and the exact arguments. forgetCalls empties the shared static list
 * before each test, so entries from earlier tests are never read.
 */
package com.tns.gen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.adjust.sdk.AdjustAttribution;
import com.tns.Runtime;
import com.tns.gen.com.adjust.sdk.OnAttributionChangedListener;
import com.tns.gen.com.adjust.sdk.OnDeeplinkResponseListener;
import com.tns.gen.com.pusher.client.connection.ConnectionEventListener;
import com.tns.gen.com.shripalsoni.natiescriptwebviewinterface.WebViewInterface_vendor_2_1674051_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptListenersTest {

    @Before
    public void forgetCalls() {
        Runtime.CALLS.clear();
    }

    /**
     * Only the most recent recorded call is inspected. assertArrayEquals compares the arguments
     * one by one with equals, so both their order and their count must match.
     */
    private static void assertReached(Object listener, String methodName, Object... args) {
        Runtime.Call call = Runtime.CALLS.get(Runtime.CALLS.size() - 1);
        assertEquals(listener, call.target);
        assertEquals(methodName, call.methodName);
        assertArrayEquals(args, call.args);
    }

    @Test
    public void adjustCallbacksReachTheScript() {
        OnAttributionChangedListener attributionListener = new OnAttributionChangedListener();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attributionListener.onAttributionChanged(attribution);
        assertReached(attributionListener, "onAttributionChanged", attribution);

        OnDeeplinkResponseListener deeplinkListener = new OnDeeplinkResponseListener();
        Uri deeplink = Uri.parse("app://call/42");
        // The listener answers false here, and the call must still be recorded with the deeplink.
        assertFalse(deeplinkListener.launchReceivedDeeplink(deeplink));
        assertReached(deeplinkListener, "launchReceivedDeeplink", deeplink);
    }

    @Test
    public void pusherCallbacksReachTheScriptInOrder() {
        ConnectionEventListener listener = new ConnectionEventListener();
        Exception cause = new Exception("refused");
        // The message, code and cause must reach the script in this order.
        listener.onError("Connection refused", "4001", cause);
        assertReached(listener, "onError", "Connection refused", "4001", cause);
    }

    @Test
    public void webViewEventsReachTheScriptWithTheWebViewId() {
        // The id given to the constructor is recorded as the first argument of every forwarded
        // event.
        WebViewInterface_vendor_2_1674051_ webViewInterface = new WebViewInterface_vendor_2_1674051_("call-webview");
        // The Java method handleEventFromWebView reaches the script under the name onWebViewEvent.
        webViewInterface.handleEventFromWebView("callEnded", "{\"appointmentId\":42}");
        assertReached(webViewInterface, "onWebViewEvent", "call-webview", "callEnded", "{\"appointmentId\":42}");
    }
}
