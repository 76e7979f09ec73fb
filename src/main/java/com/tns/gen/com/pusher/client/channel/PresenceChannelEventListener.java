/*
 * Adapts a presence-channel listener so all seven of its callbacks run in the script runtime:
 * member lists, member joins and leaves, authentication failure, subscription success, events and
 * errors. Each method builds an Object array with its parameters in declared order and dispatches
 * by its own method name with void.class, so no result comes back. The constructor links each
 * instance to the runtime before it can be used.
 */
package com.tns.gen.com.pusher.client.channel;

public class PresenceChannelEventListener implements com.tns.NativeScriptHashCodeProvider, com.pusher.client.channel.PresenceChannelEventListener {
	public PresenceChannelEventListener() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public void onUsersInformationReceived(java.lang.String str, java.util.Set<com.pusher.client.channel.User> arg_set) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = str;
		args[1] = arg_set;
		// The string comes first and the user set second, matching the parameter order the script
		// handler receives.
		com.tns.Runtime.callJSMethod(this, "onUsersInformationReceived", void.class, args);
	}

	public void userSubscribed(java.lang.String str, com.pusher.client.channel.User user) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = str;
		args[1] = user;
		com.tns.Runtime.callJSMethod(this, "userSubscribed", void.class, args);
	}

	public void userUnsubscribed(java.lang.String str, com.pusher.client.channel.User user) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = str;
		args[1] = user;
		com.tns.Runtime.callJSMethod(this, "userUnsubscribed", void.class, args);
	}

	/**
	 * The exception reaches the script as the second argument, alongside the string, rather than
	 * being thrown.
	 */
	public void onAuthenticationFailure(java.lang.String str, java.lang.Exception exception) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = str;
		args[1] = exception;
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
