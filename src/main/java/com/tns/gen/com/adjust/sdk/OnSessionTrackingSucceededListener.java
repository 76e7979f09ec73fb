/*
 * Forwards the session-tracking success callback into the script runtime, packing its single
 * argument into an array keyed by the method name.
 */
package com.tns.gen.com.adjust.sdk;

public class OnSessionTrackingSucceededListener implements com.tns.NativeScriptHashCodeProvider, com.adjust.sdk.OnSessionTrackingSucceededListener {
	public OnSessionTrackingSucceededListener() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onFinishedSessionTrackingSucceeded(com.adjust.sdk.AdjustSessionSuccess adjustSessionSuccess) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = adjustSessionSuccess;
		// The call is dispatched by this name string, so it has to match the handler defined on
		// the script side.
		com.tns.Runtime.callJSMethod(this, "onFinishedSessionTrackingSucceeded", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
