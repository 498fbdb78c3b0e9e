// The game's activity in the example host: what a Unity game's activity does for the SDK.
package com.ralnevan.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.unity3d.UnityProxy;

/**
 * Each lifecycle callback calls the superclass first, then forwards the same event and arguments
 * to the matching Ralnevan method.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ralnevan.registerRalnevanResource(this, "com.ralnevan.android.R");
		// The proxy and the SDK are both handed this activity before Ralnevan.onCreate runs, so
		// that call already finds a current activity.
		UnityProxy.activity = this;
		Ralnevan.setCurrentActivity(this);
		Ralnevan.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The current activity is set again on every resume, so the activity coming back to the
		// front is current before Ralnevan.onResume runs.
		Ralnevan.setCurrentActivity(this);
		Ralnevan.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Ralnevan.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Ralnevan.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Ralnevan.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Ralnevan.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Ralnevan.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Ralnevan.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Ralnevan.onWindowFocusChanged(hasFocus);
	}
}
