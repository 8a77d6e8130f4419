package com.galterex.CheckEnter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belbevo.nativejavabridge.JavaClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Android (here Robolectric) launches CheckEnterActivity from the manifest's launcher
 * intent, then this does what the game's scripts and native side would, printing what they read.
 * Run with: mvn -q test -Dtest=UnityHostExample. It asserts nothing; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test public void run() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("GameName", "Racer");
		// GameName rides on the launch intent, which is where GetParameter reads it.
		Activity activity = LauncherIntent.launch(extras).get();
		System.out.println("launched: " + activity.getClass().getName());

		// Binds slot 0 to device 5 as a joystick. The key events below use device 5, so they land
		// in slot 0.
		System.out.println("createPlayer(0, 5, 0): " + CheckEnterActivity.createPlayer(0, 5, 0));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP,
		                                        0, 0, 5, 0));
		System.out.println("after DPAD_UP pressed:  " + CheckEnterActivity.getPlayerKeyState(0));
		activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP,
		                                        0, 0, 5, 0));
		// The earlier read cleared the press mark, so this print shows only the release, a 2 at
		// index 2.
		System.out.println("after DPAD_UP released: " + CheckEnterActivity.getPlayerKeyState(0));
		System.out.println("getEnterCount(): " + CheckEnterActivity.getEnterCount());
		System.out.println("GetParameter(\"GameName\"): "
		                   + new JavaClass(activity).GetParameter("GameName"));
	}
}
