/*
 * Forwards the session-tracking failure callback, with its failure object, into the script runtime
 * by method name; nothing is returned.
 */
package com.tns.gen.com.adjust.sdk;

public class OnSessionTrackingFailedListener implements com.tns.NativeScriptHashCodeProvider, com.adjust.sdk.OnSessionTrackingFailedListener {
	public OnSessionTrackingFailedListener() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onFinishedSessionTrackingFailed(com.adjust.sdk.AdjustSessionFailure adjustSessionFailure) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = adjustSessionFailure;
		com.tns.Runtime.callJSMethod(this, "onFinishedSessionTrackingFailed", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	/**
	 * Exposes Object's equals under a separate name, giving callers the identity comparison of the
	 * base class.
	 */
	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
