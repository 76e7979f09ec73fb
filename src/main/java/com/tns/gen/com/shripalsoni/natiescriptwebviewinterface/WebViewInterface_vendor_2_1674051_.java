/*
 * Subclasses the web-view interface and routes its web-view events into the script runtime,
 * passing the event name, type and data strings in that order.
 */
package com.tns.gen.com.shripalsoni.natiescriptwebviewinterface;

public class WebViewInterface_vendor_2_1674051_ extends com.shripalsoni.natiescriptwebviewinterface.WebViewInterface implements com.tns.NativeScriptHashCodeProvider {
	public WebViewInterface_vendor_2_1674051_(java.lang.String webviewName) {
		// The view name goes to the parent constructor before the runtime links the instance.
		super(webviewName);

		com.tns.Runtime.initInstance(this);
	}

	public void onWebViewEvent(java.lang.String eventName, java.lang.String eventType, java.lang.String data) {
		java.lang.Object[] args = new java.lang.Object[3];
		args[0] = eventName;
		args[1] = eventType;
		args[2] = data;
		com.tns.Runtime.callJSMethod(this, "onWebViewEvent", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
