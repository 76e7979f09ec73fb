/*
 * Forwards the event-tracking failure callback into the script runtime: the failure object is
 * wrapped in a one-element array and passed under the same method name.
 */
package com.tns.gen.com.adjust.sdk;

public class OnEventTrackingFailedListener implements com.tns.NativeScriptHashCodeProvider, com.adjust.sdk.OnEventTrackingFailedListener {
	public OnEventTrackingFailedListener() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onFinishedEventTrackingFailed(com.adjust.sdk.AdjustEventFailure adjustEventFailure) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = adjustEventFailure;
		com.tns.Runtime.callJSMethod(this, "onFinishedEventTrackingFailed", void.class, args);
	}

	/**
	 * Exposes Object's hashCode under a separate name, so callers can reach the base
	 * implementation directly.
	 */
	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
