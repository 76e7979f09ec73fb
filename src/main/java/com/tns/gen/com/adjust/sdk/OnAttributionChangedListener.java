/*
 * Bridges the attribution-change callback into the script runtime: each call packs its argument
 * into an array and hands it over by method name.
 */
package com.tns.gen.com.adjust.sdk;

public class OnAttributionChangedListener implements com.tns.NativeScriptHashCodeProvider, com.adjust.sdk.OnAttributionChangedListener {
	public OnAttributionChangedListener() {
		super();

		// Runs last, after super(), so the instance is tied to the runtime before any callback can
		// reach it.
		com.tns.Runtime.initInstance(this);
	}

	public void onAttributionChanged(com.adjust.sdk.AdjustAttribution adjustAttribution) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = adjustAttribution;
		com.tns.Runtime.callJSMethod(this, "onAttributionChanged", void.class, args);
	}

	public int hashCode__super() {
		return super.hashCode();
	}

	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
