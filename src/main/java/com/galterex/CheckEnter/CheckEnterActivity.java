/*
 * Tracks button input from up to four registered input devices, plus touches, enter presses and
 * two broadcast actions, and exposes it through static methods that the game side polls. A caller
 * claims a slot with createPlayer, giving a device id and a type code. onKeyDown and onKeyUp then
 * route key events from that device id to a per-type parser, which writes 1 on press and 2 on
 * release into the slot's key-state array. getPlayerKeyState reads that array as a comma-separated
 * string and clears it, so each poll sees only changes since the previous one. Enter presses,
 * touches and the broadcasts bump counters read by getEnterCount and getHomeCount, and all of this
 * state is static, shared by the event callbacks and the static accessors.
 */
package com.galterex.CheckEnter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The event callbacks run on the activity instance but write into static fields, so the static
 * accessors see whatever the instance that last received input recorded.
 */
public class CheckEnterActivity extends UnityPlayerActivity {

	public static final String DEBUG_TAG = "XXXXX";
	/**
	 * Broadcast actions counted by lenovoReceiver; both are lowercase, which the receiver's
	 * lowercased comparison relies on.
	 */
	public static final String LENOVO_ACTION_HOME = "com.lenovo.dll.nebula.launcher.home";
	public static final String LENOVO_ACTION_LAUNCH = "com.lenovo.nebula.settings.action.launch";

	/**
	 * Touch events reach only a slot registered with exactly this device id, and only if that slot
	 * holds a 40-entry remote array.
	 */
	private static final int REMOTE_CONTROLLER_DEVICE_ID = 11;
	/**
	 * Number of slots; every slot-indexed array has this length.
	 */
	private static final int MAX_DEVICE_CONNECT_COUNT = 4;
	/**
	 * Key-state array lengths per type; the parsers compare against them to confirm the slot's
	 * type before writing.
	 */
	private static final int MAX_JOYSTICK_KEY_COUNT = 12;
	private static final int MAX_REMOTE_CONTROLLER_KEY_COUNT = 40;

	/**
	 * Slot device ids, where -1 means free. These initializers leave ids at 0; initParams sets
	 * them to -1 before use.
	 */
	private static int[] mDeviceId = new int[MAX_DEVICE_CONNECT_COUNT];
	private static DeviceType[] mType = new DeviceType[MAX_DEVICE_CONNECT_COUNT];
	/**
	 * Per-slot key states: 0 for no change since the last read, 1 for pressed, 2 for released;
	 * null for a free slot.
	 */
	private static int[][] mKeyStates = new int[MAX_DEVICE_CONNECT_COUNT][];

	/**
	 * Counters only grow, so callers detect new events by comparing successive reads.
	 */
	private static int mEnterCount = 0;
	private static int mHomeCount = 0;

	public static enum DeviceType {
		LENOVO_JOYSTICK,
		LENOVO_REMOTE_CONTROLLER
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initParams();
	}

	@Override protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LENOVO_ACTION_HOME);
		intentFilter.addAction(LENOVO_ACTION_LAUNCH);
		// The receiver is registered here and unregistered in onPause, so the broadcasts are
		// counted only while the activity is in the foreground.
		registerReceiver(lenovoReceiver, intentFilter);
	}

	@Override protected void onPause() {
		super.onPause();
		unregisterReceiver(lenovoReceiver);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		lenovoReceiver = null;
		// The static arrays are dropped here and rebuilt by initParams in the next onCreate; the
		// static accessors need that allocation to have happened.
		mDeviceId = null;
		mType = null;
		mKeyStates = null;
	}

    /**
     * Allocates the slot arrays again, since onDestroy of an earlier instance nulls them, and sets
     * every slot to free (-1) with the default type, because createPlayer only claims slots whose
     * id is -1.
     */
    private void initParams() {
		mDeviceId = new int[MAX_DEVICE_CONNECT_COUNT];
		mType = new DeviceType[MAX_DEVICE_CONNECT_COUNT];
		mKeyStates = new int[MAX_DEVICE_CONNECT_COUNT][];
		for (int i = 0; i < MAX_DEVICE_CONNECT_COUNT; i++) {
			mDeviceId[i] = -1;
			mType[i] = DeviceType.LENOVO_JOYSTICK;
		}
	}

	/**
	 * Claims slot index for deviceId only when the slot is free; an occupied or out-of-range index
	 * returns false and changes nothing. Type 0 gets a 12-entry joystick array and type 1 a
	 * 40-entry remote array, matching the DeviceType ordinals reported by getDeviceType. Example:
	 * createPlayer(1, 11, 1) on a free slot stores id 11, so touch events also feed slot 1.
	 */
	public static boolean createPlayer(int index, int deviceId, int type) {
		Log.d(DEBUG_TAG, String.format("[createPlayer] index:%d, deviceId:%d, deviceType:%d",
		                               index, deviceId, type));
		boolean result = false;
		if (index >= 0 && index < MAX_DEVICE_CONNECT_COUNT) {
			if (mDeviceId[index] == -1) {
				mDeviceId[index] = deviceId;
				switch (type) {
				case 0: // LENOVO_JOYSTICK
					mKeyStates[index] = new int[MAX_JOYSTICK_KEY_COUNT];
					mType[index] = DeviceType.LENOVO_JOYSTICK;
					break;
				case 1: // LENOVO_REMOTE_CONTROLLER
					mKeyStates[index] = new int[MAX_REMOTE_CONTROLLER_KEY_COUNT];
					mType[index] = DeviceType.LENOVO_REMOTE_CONTROLLER;
					break;
				default:
					break;
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Frees the slot so createPlayer can claim it again, and getPlayerKeyState then returns an
	 * empty string for it.
	 */
	public static void deletePlayer(int index) {
		Log.d(DEBUG_TAG, String.format("[deletePlayer] index:%d", index));
		mDeviceId[index] = -1;
		mType[index] = DeviceType.LENOVO_JOYSTICK;
		mKeyStates[index] = null;
	}

	/**
	 * Joins the slot's key states with commas and zeroes each entry as it is read, so a press is
	 * reported once. Example: a joystick slot after a DPAD_UP press gives
	 * "0,0,1,0,0,0,0,0,0,0,0,0", and the next call returns twelve zeros unless new events arrive.
	 * A free slot or an index of 4 or more yields "".
	 */
	public static String getPlayerKeyState(int index) {
		String result = "";

		if (index < MAX_DEVICE_CONNECT_COUNT && mDeviceId[index] != -1) {
			for (int i = 0; i < mKeyStates[index].length; i++) {
				// No comma is written after the last entry.
				if (i < mKeyStates[index].length - 1) {
					result += mKeyStates[index][i];
					result += ",";
				} else {
					result += mKeyStates[index][i];
				}
				mKeyStates[index][i] = 0;
			}
		}

		return result;
	}

	public static int getEnterCount() {
		return mEnterCount;
	}

	public static int getHomeCount() {
		return mHomeCount;
	}

	/**
	 * Returns the DeviceType ordinal, 0 for joystick and 1 for remote, the same codes createPlayer
	 * takes; an out-of-range index reports 0.
	 */
	public static int getDeviceType(int index) {
		return index >= 0 && index < MAX_DEVICE_CONNECT_COUNT
				? mType[index].ordinal() : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// getAction is compared unmasked, so each case matches one exact action value, pointer
		// index bits included.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_3_DOWN:
			// A touch-down counts as an enter press.
			mEnterCount++;

			for (int i = 0; i < MAX_DEVICE_CONNECT_COUNT; i++) {
				// Only the first slot with the fixed remote id gets the touch. Entry 10 is also
				// the entry that KEYCODE_MUSIC writes in the remote table, so a reader cannot tell
				// the two apart.
				if (mDeviceId[i] == REMOTE_CONTROLLER_DEVICE_ID) {
					if (mKeyStates[i] != null
					    && mKeyStates[i].length == MAX_REMOTE_CONTROLLER_KEY_COUNT) {
						mKeyStates[i][10] = 1;
					}
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			for (int i = 0; i < MAX_DEVICE_CONNECT_COUNT; i++) {
				if (mKeyStates[i] != null
				    && mDeviceId[i] == REMOTE_CONTROLLER_DEVICE_ID) {

					if (mKeyStates[i].length == MAX_REMOTE_CONTROLLER_KEY_COUNT) {
						mKeyStates[i][10] = 2;
					}
					break;
				}
			}
			break;
		default:
			break;
		}

		// The event still goes to the superclass, so tracking never consumes touches.
		return super.onTouchEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(DEBUG_TAG, String.format("[onKeyDown] deviceId:%d keyCode:%d",
		                               event.getDeviceId(), event.getKeyCode()));

		// Enter and DPAD_CENTER are counted from any device, registered or not.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			Log.d(DEBUG_TAG, "Enter Pressed.");
			mEnterCount++;
			break;
		default:
			break;
		}

		int deviceId = event.getDeviceId();
		// The event goes to the first slot whose id matches; the slot's stored type, not the
		// event, picks the parser.
		for (int i = 0; i < MAX_DEVICE_CONNECT_COUNT; i++) {
			if (mDeviceId[i] != -1 && mDeviceId[i] == deviceId) {
				if (mType[i] == DeviceType.LENOVO_JOYSTICK) {
					parseJoystickKeyDownEvent(i, event);
				} else {
					parseRemoteControllerKeyDownEvent(i, event);
				}
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Routes the release the same way onKeyDown routes the press, without counting enter.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		int deviceId = event.getDeviceId();
		for (int i = 0; i < MAX_DEVICE_CONNECT_COUNT; i++) {
			if (mDeviceId[i] != -1 && mDeviceId[i] == deviceId) {
				if (mType[i] == DeviceType.LENOVO_JOYSTICK) {
					parseJoystickKeyUpEvent(i, event);
				} else {
					parseRemoteControllerKeyUpEvent(i, event);
				}
				break;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Maps joystick key codes to indexes 0 to 11 and marks them 1, ignoring unmapped codes.
	 * Example: KEYCODE_BUTTON_1 sets entry 9. The length check skips a slot whose array is not
	 * joystick-sized.
	 */
	private void parseJoystickKeyDownEvent(int index, KeyEvent event) {
		Log.d(DEBUG_TAG, String.format("[parseJoystickKeyDownEvent] index:%d, deviceId:%d",
		                               index, event.getDeviceId()));
		if (mKeyStates[index] != null
		    && mKeyStates[index].length == MAX_JOYSTICK_KEY_COUNT) {
			int keyId = -1;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				keyId = 2;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keyId = 3;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keyId = 4;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyId = 5;
				break;
			case KeyEvent.KEYCODE_BUTTON_7:
				keyId = 0;
				break;
			case KeyEvent.KEYCODE_BUTTON_8:
				keyId = 1;
				break;
			case KeyEvent.KEYCODE_BUTTON_2:
				keyId = 6;
				break;
			case KeyEvent.KEYCODE_BUTTON_3:
				keyId = 7;
				break;
			case KeyEvent.KEYCODE_BUTTON_4:
				keyId = 8;
				break;
			case KeyEvent.KEYCODE_BUTTON_1:
				keyId = 9;
				break;
			case KeyEvent.KEYCODE_BACK:
				keyId = 10;
				break;
			case KeyEvent.KEYCODE_MENU:
				keyId = 11;
				break;
			}

			if (keyId != -1) {
				mKeyStates[index][keyId] = 1;
			}
		}
	}

	/**
	 * Release counterpart of parseJoystickKeyDownEvent, writing 2; its key-to-index table must
	 * stay identical, or a release lands in a different entry than its press.
	 */
	private void parseJoystickKeyUpEvent(int index, KeyEvent event) {
		Log.d(DEBUG_TAG, String.format("[parseJoystickKeyUpEvent] index:%d, deviceId:%d",
		                               index, event.getDeviceId()));
		if (mKeyStates[index] != null
		    && mKeyStates[index].length == MAX_JOYSTICK_KEY_COUNT) {
			int keyId = -1;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				keyId = 2;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keyId = 3;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keyId = 4;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyId = 5;
				break;
			case KeyEvent.KEYCODE_BUTTON_7:
				keyId = 0;
				break;
			case KeyEvent.KEYCODE_BUTTON_8:
				keyId = 1;
				break;
			case KeyEvent.KEYCODE_BUTTON_2:
				keyId = 6;
				break;
			case KeyEvent.KEYCODE_BUTTON_3:
				keyId = 7;
				break;
			case KeyEvent.KEYCODE_BUTTON_4:
				keyId = 8;
				break;
			case KeyEvent.KEYCODE_BUTTON_1:
				keyId = 9;
				break;
			case KeyEvent.KEYCODE_BACK:
				keyId = 10;
				break;
			case KeyEvent.KEYCODE_MENU:
				keyId = 11;
				break;
			}

			if (keyId != -1) {
				// A release overwrites an unread press, so a press and release between two polls
				// reads as 2.
				mKeyStates[index][keyId] = 2;
			}
		}
	}

	/**
	 * Maps remote key codes to scattered indexes within 0 to 39 and marks them 1; entries that no
	 * code maps to stay 0, except entry 10, which touches also set. Example: KEYCODE_5 sets entry
	 * 28.
	 */
	private void parseRemoteControllerKeyDownEvent(int index, KeyEvent event) {
		Log.d(DEBUG_TAG, String.format("[parseRemoteControllerKeyDownEvent] index:%d, deviceId:%d",
		                               index, event.getDeviceId()));

		if (mKeyStates[index] != null
		    && mKeyStates[index].length == MAX_REMOTE_CONTROLLER_KEY_COUNT) {
			int keyId = -1;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				keyId = 15;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keyId = 16;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keyId = 17;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyId = 18;
				break;
			case KeyEvent.KEYCODE_PROG_RED:
				keyId = 36;
				break;
			case KeyEvent.KEYCODE_CAPTIONS:
				keyId = 33;
				break;
			case KeyEvent.KEYCODE_PROG_GREEN:
				keyId = 37;
				break;
			case KeyEvent.KEYCODE_PROG_YELLOW:
				keyId = 38;
				break;
			case KeyEvent.KEYCODE_PROG_BLUE:
				keyId = 39;
				break;
			case KeyEvent.KEYCODE_ENTER:
				keyId = 19;
				break;
			case KeyEvent.KEYCODE_MENU:
				keyId = 22;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				keyId = 12;
				break;
			case KeyEvent.KEYCODE_BACK:
				keyId = 20;
				break;
			case KeyEvent.KEYCODE_MUSIC:
				keyId = 10;
				break;
			case KeyEvent.KEYCODE_CALCULATOR:
				keyId = 3;
				break;
			case KeyEvent.KEYCODE_ZENKAKU_HANKAKU:
				keyId = 5;
				break;
			case KeyEvent.KEYCODE_0:
				keyId = 34;
				break;
			case KeyEvent.KEYCODE_1:
				keyId = 24;
				break;
			case KeyEvent.KEYCODE_2:
				keyId = 25;
				break;
			case KeyEvent.KEYCODE_3:
				keyId = 26;
				break;
			case KeyEvent.KEYCODE_4:
				keyId = 27;
				break;
			case KeyEvent.KEYCODE_5:
				keyId = 28;
				break;
			case KeyEvent.KEYCODE_6:
				keyId = 29;
				break;
			case KeyEvent.KEYCODE_7:
				keyId = 30;
				break;
			case KeyEvent.KEYCODE_8:
				keyId = 31;
				break;
			case KeyEvent.KEYCODE_9:
				keyId = 32;
				break;
			case KeyEvent.KEYCODE_DEL:
				keyId = 35;
				break;
			}

			if (keyId != -1) {
				mKeyStates[index][keyId] = 1;
			}
		}
	}

	/**
	 * Release counterpart of parseRemoteControllerKeyDownEvent, marking 2. It must use the same
	 * indexes.
	 */
	private void parseRemoteControllerKeyUpEvent(int index, KeyEvent event) {
		Log.d(DEBUG_TAG, String.format("[parseRemoteControllerKeyUpEvent] index:%d, deviceId:%d",
		                               index, event.getDeviceId()));

		if (mKeyStates[index] != null
		    && mKeyStates[index].length == MAX_REMOTE_CONTROLLER_KEY_COUNT) {
			int keyId = -1;
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				keyId = 15;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keyId = 16;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				keyId = 17;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				keyId = 18;
				break;
			case KeyEvent.KEYCODE_PROG_RED:
				keyId = 36;
				break;
			case KeyEvent.KEYCODE_CAPTIONS:
				keyId = 33;
				break;
			case KeyEvent.KEYCODE_PROG_GREEN:
				keyId = 37;
				break;
			case KeyEvent.KEYCODE_PROG_YELLOW:
				keyId = 38;
				break;
			case KeyEvent.KEYCODE_PROG_BLUE:
				keyId = 39;
				break;
			case KeyEvent.KEYCODE_ENTER:
				keyId = 19;
				break;
			case KeyEvent.KEYCODE_MENU:
				keyId = 22;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				keyId = 12;
				break;
			case KeyEvent.KEYCODE_BACK:
				keyId = 20;
				break;
			case KeyEvent.KEYCODE_MUSIC:
				keyId = 10;
				break;
			case KeyEvent.KEYCODE_CALCULATOR:
				keyId = 3;
				break;
			case KeyEvent.KEYCODE_ZENKAKU_HANKAKU:
				keyId = 5;
				break;
			case KeyEvent.KEYCODE_0:
				keyId = 34;
				break;
			case KeyEvent.KEYCODE_1:
				keyId = 24;
				break;
			case KeyEvent.KEYCODE_2:
				keyId = 25;
				break;
			case KeyEvent.KEYCODE_3:
				keyId = 26;
				break;
			case KeyEvent.KEYCODE_4:
				keyId = 27;
				break;
			case KeyEvent.KEYCODE_5:
				keyId = 28;
				break;
			case KeyEvent.KEYCODE_6:
				keyId = 29;
				break;
			case KeyEvent.KEYCODE_7:
				keyId = 30;
				break;
			case KeyEvent.KEYCODE_8:
				keyId = 31;
				break;
			case KeyEvent.KEYCODE_9:
				keyId = 32;
				break;
			case KeyEvent.KEYCODE_DEL:
				keyId = 35;
				break;
			}

			if (keyId != -1) {
				mKeyStates[index][keyId] = 2;
			}
		}
	}

	/**
	 * Both actions increment mHomeCount, so a reader cannot tell a home broadcast from a launch
	 * broadcast.
	 */
	private BroadcastReceiver lenovoReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The action is lowercased and trimmed before an exact comparison, so differences in
			// case or surrounding whitespace still match the lowercase constants.
			if (action.toLowerCase().trim().compareTo(LENOVO_ACTION_HOME) == 0) {
				mHomeCount++;
				Log.d("xxx", "LENOVO_ACTION_HOME");
			} else if (action.toLowerCase().trim().compareTo(LENOVO_ACTION_LAUNCH) == 0) {
				mHomeCount++;
				Log.d("xxx", "LENOVO_ACTION_LAUNCH");
			}
		}
	};

}
