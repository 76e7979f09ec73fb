/*
 * Bridges the deep-link callback into the script runtime, passing the link and returning the
 * script's boolean answer to the caller.
 */
package com.tns.gen.com.adjust.sdk;

public class OnDeeplinkResponseListener implements com.tns.NativeScriptHashCodeProvider, com.adjust.sdk.OnDeeplinkResponseListener {
	public OnDeeplinkResponseListener() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public boolean launchReceivedDeeplink(android.net.Uri uri) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = uri;
		// The runtime result is cast to boolean, which unboxes it, so a null result would throw
		// NullPointerException here.
		return (boolean) com.tns.Runtime.callJSMethod(this, "launchReceivedDeeplink", boolean.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
