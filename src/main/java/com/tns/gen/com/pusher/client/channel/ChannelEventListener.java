/*
 * Adapts a channel listener so its three callbacks, for subscription success, incoming events and
 * errors, all run in the script runtime. Each method copies its parameters in order into an Object
 * array and dispatches by the same method name, expecting no result.
 */
package com.tns.gen.com.pusher.client.channel;

public class ChannelEventListener implements com.tns.NativeScriptHashCodeProvider, com.pusher.client.channel.ChannelEventListener {
	public ChannelEventListener() {
		super();

		com.tns.Runtime.initInstance(this);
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
		// Arguments keep their Java order, so the script handler receives the string first and the
		// exception second.
		com.tns.Runtime.callJSMethod(this, "onError", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
