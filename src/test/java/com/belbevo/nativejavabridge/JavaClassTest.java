/*
 * Tests JavaClass on an activity started through the manifest's launcher intent via
 * LauncherIntent.launch, with a fresh activity in each test. It checks that the cache directory
 * path matches the activity's own and that launch-intent extras are read back by key. It also
 * checks that LaunchGameZone starts the Logo component of the given package in a new task, carries
 * the game name and then kills the current process.
 */
package com.belbevo.nativejavabridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galterex.CheckEnter.LauncherIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * One test a job of the native side's JavaClass, made with the activity launched from the
 * manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaClassTest {

	@Test public void cacheDirIsTheActivitysOwn() throws Exception {
		Activity activity = LauncherIntent.launch(null).get();

		assertEquals(activity.getCacheDir().getPath(),
		             new JavaClass(activity).getActivityCacheDir());
	}

	@Test public void parameterComesFromTheLaunchIntentAndIsEmptyWhenMissing() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("GameName", "Racer");
		// LauncherIntent copies the bundle onto the launch intent, so JavaClass reads "GameName"
		// from the activity's intent.
		JavaClass javaClass = new JavaClass(LauncherIntent.launch(extras).get());

		assertEquals("Racer", javaClass.GetParameter("GameName"));
		// "Level" was never put, so the expected result is the empty string, not null.
		assertEquals("", javaClass.GetParameter("Level"));
	}

	@Test public void launchGameZoneStartsLogoInANewTaskWithTheGameNameThenEnds() throws Exception {
		Activity activity = LauncherIntent.launch(null).get();

		new JavaClass(activity).LaunchGameZone("com.example.zone", "Racer");

		// The shadow records the started intent instead of starting anything, so its component,
		// flags and extras can be inspected.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.zone", started.getComponent().getPackageName());
		assertEquals("com.belbevo.gamezone2.Logo", started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("Racer", started.getStringExtra("GameName"));
		// ShadowProcess only records the kill of this pid, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
