/*
 * Tests CheckEnterActivity's static player slots, per-player key states and counters, using the
 * activity launched by LauncherIntent. The key and touch helpers dispatch synthetic events, and
 * each player's state string is compared with one built by states. A slot must be claimed with
 * createPlayer before events from its device id show up in that slot's state. Counters are
 * compared with a value read just before the action, not with a fixed number.
 */
package com.galterex.CheckEnter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** One test a job of CheckEnterActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckEnterActivityTest {

	/**
	 * The deviceId is the seventh constructor argument; the activity matches it against a player's
	 * device id.
	 */
	private static void key(Activity activity, int action, int keyCode, int deviceId) {
		activity.dispatchKeyEvent(new KeyEvent(0, 0, action, keyCode, 0, 0, deviceId, 0));
	}

	private static void touch(Activity activity, int action) {
		long now = SystemClock.uptimeMillis();
		// Sends a touch at (10, 10) with no meta state. Down and event time are both the current
		// uptime.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	/**
	 * Builds the expected state: count comma-separated values, all 0 except position index, which
	 * holds value. For example, states(3, 1, 2) gives "0,2,0". An index of -1 matches no position
	 * and yields all zeros.
	 */
	private static String states(int count, int index, int value) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++) {
			s.append(i == 0 ? "" : ",").append(i == index ? value : 0);
		}
		return s.toString();
	}

	/**
	 * All four slots are claimed before the launch, and the test then expects each slot to read as
	 * empty.
	 */
	@Test public void launchStartsTheActivityWithAllSlotsFree() throws Exception {
		for (int i = 0; i < 4; i++) {
			CheckEnterActivity.createPlayer(i, 20 + i, 0);
		}
		Activity activity = LauncherIntent.launch(null).get();

		assertTrue(activity instanceof CheckEnterActivity);
		assertEquals(33, activity.getApplicationInfo().targetSdkVersion);
		for (int i = 0; i < 4; i++) {
			assertEquals("", CheckEnterActivity.getPlayerKeyState(i));
		}
	}

	/**
	 * The valid slots are 0 to 3. Claiming a slot that is already taken fails, and deletePlayer
	 * resets its device type to 0 and frees it for a new claim.
	 */
	@Test public void playerSlotsAreClaimedOnceWithinRangeAndFreedByDelete() throws Exception {
		LauncherIntent.launch(null);

		assertTrue(CheckEnterActivity.createPlayer(0, 5, 0));
		assertFalse(CheckEnterActivity.createPlayer(0, 6, 1));
		assertFalse(CheckEnterActivity.createPlayer(4, 6, 0));
		assertFalse(CheckEnterActivity.createPlayer(-1, 6, 0));
		assertTrue(CheckEnterActivity.createPlayer(3, 6, 1));
		assertEquals(0, CheckEnterActivity.getDeviceType(0));
		assertEquals(1, CheckEnterActivity.getDeviceType(3));

		CheckEnterActivity.deletePlayer(3);
		assertEquals(0, CheckEnterActivity.getDeviceType(3));
		assertTrue(CheckEnterActivity.createPlayer(3, 7, 1));
	}

	/**
	 * For device type 0 the state has 12 values. A press puts 1 at index 2 and a release puts 2
	 * there, and reading the state clears it to zeros. Device 9 is not bound to slot 1, so its
	 * press leaves the slot unchanged.
	 */
	@Test public void joystickKeysMarkPressAndReleaseAndAReadClearsThem() throws Exception {
		Activity activity = LauncherIntent.launch(null).get();
		CheckEnterActivity.createPlayer(1, 5, 0);

		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 5);
		assertEquals(states(12, 2, 1), CheckEnterActivity.getPlayerKeyState(1));
		assertEquals(states(12, -1, 0), CheckEnterActivity.getPlayerKeyState(1));
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, 5);
		assertEquals(states(12, 2, 2), CheckEnterActivity.getPlayerKeyState(1));

		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 9);
		assertEquals(states(12, -1, 0), CheckEnterActivity.getPlayerKeyState(1));
	}

	/**
	 * A player of device type 1 reports 40 values, and KEYCODE_MUSIC marks index 10 on both press
	 * and release.
	 */
	@Test public void remoteKeysPressAndReleaseOnTheSameIndex() throws Exception {
		Activity activity = LauncherIntent.launch(null).get();
		CheckEnterActivity.createPlayer(2, 12, 1);

		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MUSIC, 12);
		assertEquals(states(40, 10, 1), CheckEnterActivity.getPlayerKeyState(2));
		key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MUSIC, 12);
		assertEquals(states(40, 10, 2), CheckEnterActivity.getPlayerKeyState(2));
	}

	/**
	 * No player is claimed here, yet ENTER from device 3, DPAD_CENTER from device 4 and a touch
	 * down each add one to the enter count.
	 */
	@Test public void enterCenterAndTouchDownEachAddOneEnter() throws Exception {
		Activity activity = LauncherIntent.launch(null).get();
		int before = CheckEnterActivity.getEnterCount();

		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 3);
		key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 4);
		touch(activity, MotionEvent.ACTION_DOWN);
		assertEquals(before + 3, CheckEnterActivity.getEnterCount());
	}

	/**
	 * The touch carries no device id set here, but it is recorded in the slot bound to device 11
	 * with type 1, at index 10.
	 */
	@Test public void touchMarksIndexTenOfTheRemoteWithDeviceEleven() throws Exception {
		Activity activity = LauncherIntent.launch(null).get();
		CheckEnterActivity.createPlayer(1, 11, 1);

		touch(activity, MotionEvent.ACTION_DOWN);
		assertEquals(states(40, 10, 1), CheckEnterActivity.getPlayerKeyState(1));
		touch(activity, MotionEvent.ACTION_UP);
		assertEquals(states(40, 10, 2), CheckEnterActivity.getPlayerKeyState(1));
	}

	@Test public void homeBroadcastsCountOnlyWhileResumedAlsoAfterARecreate() throws Exception {
		// recreate() rebuilds the activity, so the broadcast counts show the receiver working on
		// the new instance.
		ActivityController<? extends Activity> controller = LauncherIntent.launch(null).recreate();
		Activity activity = controller.get();
		int before = CheckEnterActivity.getHomeCount();

		activity.sendBroadcast(new Intent(CheckEnterActivity.LENOVO_ACTION_HOME));
		activity.sendBroadcast(new Intent(CheckEnterActivity.LENOVO_ACTION_LAUNCH));
		// The broadcasts are queued on the main looper, and idling delivers them before the count
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 2, CheckEnterActivity.getHomeCount());

		// Once the activity is paused, a home broadcast no longer adds to the count.
		controller.pause();
		activity.sendBroadcast(new Intent(CheckEnterActivity.LENOVO_ACTION_HOME));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 2, CheckEnterActivity.getHomeCount());
	}
}
