/*
 * Lets an activity's behaviour live in JavaScript. Both constructors register the instance with
 * the tns runtime, and each lifecycle or callback override packs its arguments into an Object
 * array and forwards them by name to the matching method of the implementation named in
 * ./bundle.js. The Java overrides hold no logic of their own.
 */
package com.galvibex;

import androidx.appcompat.app.AppCompatActivity;

import com.tns.JavaScriptImplementation;
import com.tns.NativeScriptHashCodeProvider;

@JavaScriptImplementation(javaScriptFile = "./bundle.js")
public class GalviBexActivity extends AppCompatActivity implements NativeScriptHashCodeProvider {


	/**
	 * Registration has to follow super() directly so the JavaScript counterpart exists before any
	 * lifecycle call is forwarded to it.
	 */
	public GalviBexActivity() {
		super();

		com.tns.Runtime.initInstance(this);
	}

	public GalviBexActivity(int contentLayoutId) {
		super(contentLayoutId);

		com.tns.Runtime.initInstance(this);
	}

	protected void onStart() {
		com.tns.Runtime.callJSMethod(this, "onStart", void.class);
	}

	protected void onStop() {
		com.tns.Runtime.callJSMethod(this, "onStop", void.class);
	}

	protected void onDestroy() {
		com.tns.Runtime.callJSMethod(this, "onDestroy", void.class);
	}

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		// Array order matches the Java parameter order, which is how the JavaScript method
		// receives the arguments positionally.
		java.lang.Object[] args = new java.lang.Object[3];
		args[0] = requestCode;
		args[1] = resultCode;
		args[2] = data;
		com.tns.Runtime.callJSMethod(this, "onActivityResult", void.class, args);
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = savedInstanceState;
		com.tns.Runtime.callJSMethod(this, "onCreate", void.class, args);
	}

	public void onRequestPermissionsResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
		java.lang.Object[] args = new java.lang.Object[3];
		args[0] = requestCode;
		args[1] = permissions;
		args[2] = grantResults;
		com.tns.Runtime.callJSMethod(this, "onRequestPermissionsResult", void.class, args);
	}

	protected void onSaveInstanceState(android.os.Bundle outState) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = outState;
		com.tns.Runtime.callJSMethod(this, "onSaveInstanceState", void.class, args);
	}

	public void onBackPressed() {
		com.tns.Runtime.callJSMethod(this, "onBackPressed", void.class);
	}

	protected void onNewIntent(android.content.Intent intent) {
		java.lang.Object[] args = new java.lang.Object[1];
		args[0] = intent;
		com.tns.Runtime.callJSMethod(this, "onNewIntent", void.class, args);
	}

	/**
	 * Both onCreate overloads forward under the same name, so the JavaScript side tells them apart
	 * by argument count, one or two.
	 */
	public void onCreate(android.os.Bundle savedInstanceState, android.os.PersistableBundle persistentState) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = savedInstanceState;
		args[1] = persistentState;
		com.tns.Runtime.callJSMethod(this, "onCreate", void.class, args);
	}

	public void onSaveInstanceState(android.os.Bundle outState, android.os.PersistableBundle outPersistentState) {
		java.lang.Object[] args = new java.lang.Object[2];
		args[0] = outState;
		args[1] = outPersistentState;
		com.tns.Runtime.callJSMethod(this, "onSaveInstanceState", void.class, args);
	}

	/**
	 * Together with equals__super, this satisfies NativeScriptHashCodeProvider and gives the
	 * runtime the superclass's hashCode and equals, bypassing any override.
	 */
	public int hashCode__super() {
		return super.hashCode();
	}

	@Override
	public boolean equals__super(java.lang.Object other) {
		return super.equals(other);
	}
}
