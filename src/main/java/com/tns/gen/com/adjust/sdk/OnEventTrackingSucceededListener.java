/*
 * Forwards the event-tracking success callback into the script runtime, wrapping its one argument
 * in an array under the same method name.
 */
package com.tns.gen.com.adjust.sdk;

public class OnEventTrackingSucceededListener implements com.tns.NativeScriptHashCodeProvider, com.adjust.sdk.OnEventTrackingSucceededListener {
	public OnEventTrackingSucceededListener() {
		super();

		// Called last in the constructor, after super(), so setup is complete before the object
		// can receive callbacks.
		com.tns.Runtime.initInstance(this);
	}

	public void onFinishedEventTrackingSucceeded(com.adjust.sdk.AdjustEventSuccess adjustEventSuccess) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = adjustEventSuccess;
		com.tns.Runtime.callJSMethod(this, "onFinishedEventTrackingSucceeded", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
