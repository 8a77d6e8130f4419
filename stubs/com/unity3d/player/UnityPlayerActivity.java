package com.unity3d.player;

import android.app.Activity;

/* Stand-in for Unity's UnityPlayerActivity: Unity is an engine and is not rebuilt here. A plain
 * Activity, so that CheckEnterActivity runs on Android (here Robolectric) without the engine.
 */
public class UnityPlayerActivity extends Activity {
}
