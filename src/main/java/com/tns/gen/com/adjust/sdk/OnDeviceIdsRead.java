/*
 * Forwards the advertising-ID callback, with the ID string as its only argument, into the script
 * runtime by method name.
 */
package com.tns.gen.com.adjust.sdk;

public class OnDeviceIdsRead implements com.tns.NativeScriptHashCodeProvider, com.adjust.sdk.OnDeviceIdsRead {
	public OnDeviceIdsRead() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onGoogleAdIdRead(java.lang.String googleAdId) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = googleAdId;
		// void.class tells the runtime that no result is expected back.
		com.tns.Runtime.callJSMethod(this, "onGoogleAdIdRead", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
