/*
 * Adapts a connection listener so state changes and errors run in the script runtime, each call
 * packing its parameters in order into an Object array dispatched by method name.
 */
package com.tns.gen.com.pusher.client.connection;

public class ConnectionEventListener implements com.tns.NativeScriptHashCodeProvider, com.pusher.client.connection.ConnectionEventListener {
	public ConnectionEventListener() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onConnectionStateChange(com.pusher.client.connection.ConnectionStateChange connectionStateChange) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = connectionStateChange;
		com.tns.Runtime.callJSMethod(this, "onConnectionStateChange", void.class, args);
	}

	public void onError(java.lang.String str, java.lang.String str2, java.lang.Exception exception) {
		// Three slots hold the two strings and the exception in the order they were declared.
		java.lang.Object[] args = new java.lang.Object[3];
		args[0] = str;
		args[1] = str2;
		args[2] = exception;
		com.tns.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
