/*
 * Static helpers that keep no state: a network check, toasts and a tip dialog, an append-only log
 * file under StoragePaths.appDir, fen/yuan price conversion, a mobile number check, bitmap
 * decoding, screen size and version name. Each one works only on the Context or Activity passed
 * in.
 */
package com.talnorix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.talnorix.android.R;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 随手淘-公用方法
 */
public class CommonUtils {

	/**
	 * true when there is an active network that is connected.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both availability and connection are required, so a network that is still connecting
		// counts as offline.
		return info != null && info.isAvailable() && info.isConnected();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showHtmlToast(Context context, String html) {
		// Tags in html are rendered as styled text, e.g. <b> as bold.
		Toast.makeText(context, Html.fromHtml(html), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tip dialog: title kind_tip, the message and an ok button that only closes it.
	 */
	public static void showAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.kind_tip);
		builder.setMessage(message);
		// A null listener leaves the button with no action beyond dismissing the dialog.
		builder.setPositiveButton(R.string.ok, null);
		builder.show();
	}

	/**
	 * Appends one line to log.txt in the app directory; failures are ignored.
	 */
	public static void writeLog(String text) {
		try {
			File dir = new File(StoragePaths.appDir);
			// Creates the directory on first use so that the first log write does not fail.
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}
			// The second argument opens the file in append mode; each call opens and closes the
			// file, so no handle lives between calls.
			FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
			writer.write(text + "\n");
			writer.close();
		} catch (Exception e) {
			// logging must never disturb the caller
		}
	}

	/**
	 * Price travels as a long in fen (1/100 yuan); this gives the yuan text with two decimals,
	 * e.g. 1250 gives "12.50". parsePrice is its inverse.
	 */
	public static String formatYuan(long fen) {
		// fen is read as an unscaled value with two decimals, e.g. -5 gives "-0.05"; toPlainString
		// never switches to exponent notation.
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/**
	 * Yuan text as typed in the price field to fen, e.g. "12.5" and "12.50" give 1250, "8" gives 800.
	 * Digits past the second decimal are rounded half up.
	 */
	public static long parsePrice(String yuan) {
		// e.g. "12.345" becomes 1234.5 and rounds to 1235, while "12.344" gives 1234. Text that is
		// not a number throws NumberFormatException, and null throws from trim.
		return new BigDecimal(yuan.trim()).movePointRight(2)
				.setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/**
	 * Chinese mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isMobileNumber(String number) {
		// matches needs the whole string to fit, so spaces or a +86 prefix are rejected.
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/**
	 * Decodes the picture behind uri; null when it cannot be opened.
	 */
	public static Bitmap loadBitmap(Uri uri, Context context) {
		try {
			InputStream input = context.getContentResolver().openInputStream(uri);
			// The picture is decoded at full size with no sampling; data that is not a picture
			// gives null.
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes a picture file; null when it is missing or not a picture.
	 */
	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Screen size in pixels as {width, height}.
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Returns the size that getMetrics reports for the default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * versionName of the installed app, "" if it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 ask for the basic package info, which includes versionName.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
