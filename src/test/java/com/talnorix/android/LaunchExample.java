/*
 * Walks the launch path once and prints what appears. It builds the splash from a MAIN/LAUNCHER
 * intent and prints its texts, then polls until the splash starts another screen. That screen is
 * built from the started intent and its texts are printed; when nothing starts, the current dialog
 * text is printed instead.
 */
package com.talnorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talnorix.android.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app here: the host's part only. With the backend stand-in running
 * (mvn -q -f stubs/server/pom.xml compile exec:java), Robolectric launches the MAIN/LAUNCHER
 * activity, lets the splash and the version check run, then opens the screen it starts and prints
 * that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.talnorix.android", LoadingActivity.class.getName());
		Activity splash = Robolectric.buildActivity(LoadingActivity.class, main).setup().get();
		System.out.println("== " + splash.getClass().getSimpleName() + "\n" + AppTestBase.texts(splash.getWindow().getDecorView()));
		Intent next = null;
		// Up to 1000 rounds of idle plus a 20 ms sleep, roughly 20 seconds, let the background
		// version check finish; peek leaves the intent queued.
		for (int i = 0; i < 1000 && next == null; i++) {
			AppTestBase.idle();
			next = shadowOf(splash).peekNextStartedActivity();
			Thread.sleep(20);
		}
		if (next == null) {
			System.out.println("== no next screen; dialog shown: " + AppTestBase.dialogText());
			return;
		}
		// The next screen is built with the splash's own intent, so it receives the same extras.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		AppTestBase.idle();
		System.out.println("== " + screen.getClass().getSimpleName() + "\n" + AppTestBase.texts(screen.getWindow().getDecorView()));
	}
}
