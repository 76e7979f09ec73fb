/*
 * Adapts a private-channel listener so its four callbacks, authentication failure, subscription
 * success, events and errors, run in the script runtime. Each one packs its parameters in declared
 * order into an Object array and dispatches by the same method name without expecting a result.
 */
package com.tns.gen.com.pusher.client.channel;

public class PrivateChannelEventListener implements com.tns.NativeScriptHashCodeProvider, com.pusher.client.channel.PrivateChannelEventListener {
	public PrivateChannelEventListener() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onAuthenticationFailure(java.lang.String str, java.lang.Exception exception) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = str;
		args[1] = exception;
		// The exception is handed over as data in the second slot; nothing here rethrows it.
		com.tns.Runtime.callJSMethod(this, "onAuthenticationFailure", void.class, args);
	}

	public void onSubscriptionSucceeded(java.lang.String str) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = str;
		com.tns.Runtime.callJSMethod(this, "onSubscriptionSucceeded", void.class, args);
	}

	public void onEvent(com.pusher.client.channel.PusherEvent pusherEvent) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = pusherEvent;
		com.tns.Runtime.callJSMethod(this, "onEvent", void.class, args);
	}

	public void onError(java.lang.String str, java.lang.Exception exception) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = str;
		args[1] = exception;
		com.tns.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
