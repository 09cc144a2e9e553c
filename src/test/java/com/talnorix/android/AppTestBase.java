/*
 * Shared setup for the app's Robolectric tests. Before each test it empties the app's folder on
 * the card, starts BackendServer on port 18080 with the version that latestVersion returns, grants
 * phone-state permission and sets the line-1 number. After each test it stops the server. The
 * helpers run the main looper and AsyncTask's serial executor, so a test can wait for requests to
 * answer or hold them back. Other helpers read the last dialog, the last started intent and the
 * text shown on screen.
 */
package com.talnorix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnorix.android.activity.MainActivity;
import com.talnorix.server.BackendServer;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the backend stand-in, started in-process on the port of
 * R.string.url for each test. The device's line-1 number is the member's phone number.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Every test starts as this member; tests switch to another member with setPhone.
	 */
	protected static final String PHONE = "13800000001";
	protected BackendServer server;
	protected Application app;

	/**
	 * This is protected so that a subclass can start the server with another latest-version
	 * string.
	 */
	protected String latestVersion() {
		return "1.0";
	}

	@Before
	public void startBackend() {
		deleteAll(new File("/sdcard/talnorix"));
		server = BackendServer.start(18080, latestVersion());
		app = RuntimeEnvironment.getApplication();
		// The permission is granted so that the app may read the line-1 number, which is set on
		// the next line.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setPhone(PHONE);
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** The app's files on the card: each test starts without the pictures and apk of another. */
	private static void deleteAll(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		// Children are removed first because a directory must be empty before delete succeeds.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	protected void setPhone(String number) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number);
	}

	/** Runs the main looper (and so the AsyncTasks' results) until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 15 s. The looper is idled before each check so that results
		// posted by background work are delivered. The condition is checked at least once, even if
		// the deadline has already passed.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 15 s");
			}
			Thread.sleep(20);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the AsyncTasks queued so far run, one after another, and delivers their results. */
	protected static void drain() throws Exception {
		// The marker task queues behind every AsyncTask already on the serial executor, so once it
		// has run, all of those tasks have finished. The array gives the lambda a flag it can
		// change.
		boolean[] done = { false };
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitFor(() -> done[0]);
		// This last idle delivers the results that the finished tasks posted to the main looper.
		idle();
	}

	/** Opens the main screen (the intent's tab) and its category menu before any request answers. */
	protected static MainActivity menuBeforeCategories(Intent intent) throws Exception {
		// A task blocked on the latch holds the serial executor, so every AsyncTask the activity
		// starts waits behind it. The menu click therefore happens before any request returns.
		// Counting down releases the tasks, and drain waits for all of them.
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		MainActivity main = launch(MainActivity.class, intent);
		main.findViewById(R.id.home_bt_classify).performClick();
		gate.countDown();
		drain();
		return main;
	}

	/**
	 * Binds a view of row 1 (its picture on the card) to row 2 while row 2's picture downloads,
	 * then back to row 1: the row never shows the other row's picture.
	 */
	protected static void recycledRowShowsOnlyItsPicture(ListView list, File second) throws Exception {
		// drain first, so that row 1's picture is already on the card and shown before the view is
		// reused.
		drain();
		ListAdapter rows = list.getAdapter();
		View row = rows.getView(1, null, list);
		ImageView img = row.findViewById(R.id.img);
		Drawable shown = img.getDrawable();
		// Deleting row 2's file makes binding row 2 start a download, which finishes only after
		// the view is bound back to row 1.
		assertTrue(second.delete());
		rows.getView(2, row, list);
		assertNotSame(shown, img.getDrawable());
		rows.getView(1, row, list);
		shown = img.getDrawable();
		drain();
		// After the pending download finishes, the view must still hold the drawable it got for
		// row 1.
		assertSame(shown, img.getDrawable());
	}

	/** Title and message of the alert dialog shown last, or null. */
	public static String dialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null) {
			return null;
		}
		ShadowAlertDialog shadow = shadowOf(dialog);
		// Title and message are joined with '|' so that one string comparison checks both. A null
		// title becomes the text "null".
		return shadow.getTitle() + "|" + shadow.getMessage();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the views of the returned
		// activity are already laid out.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent the activity started last, or null. */
	protected static Intent started(Activity activity) {
		// peek leaves the intent queued, so repeated calls return the same intent.
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Every text shown under the view, in layout order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden view adds nothing, and neither do its children. Each non-empty TextView adds
		// its text and a newline, depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}
}
