package com.galterex.CheckEnter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android's launcher does: the manifest's MAIN/LAUNCHER intent, resolved. */
public final class LauncherIntent {
	/**
	 * Asks the package manager for the app's own launch intent, adds any extras, and loads the
	 * activity class named by its component. The caller therefore gets whatever activity the
	 * manifest declares as the launcher, not a fixed class.
	 */
	public static ActivityController<? extends Activity> launch(Bundle extras) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent =
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		Class<? extends Activity> type =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume. The controller is returned
		// so callers can still pause or recreate it.
		return Robolectric.buildActivity(type, intent).setup();
	}
}
