/*
 * Stand-in for Umeng's UmengUpdateAgent (update service SDK, not available here). There is no
 * update server: a check answers "no update" (1) unless a test's own call has offered a version
 * newer than the installed one, which it then answers (0). Ignored versions are kept in the app's
 * preferences. Nothing can be downloaded, so a download reports its start and a failed end.
 */
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class UmengUpdateAgent {
	private static final String PREFS = "umeng_update";
	private static final String KEY_IGNORE = "ignore";

	private static UpdateResponse sOffered;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDownloadListener sDownloadListener;
	private static boolean sAutoPopup = true;

	/** For tests only: the version that the next checks find. */
	public static void setOfferedUpdate(UpdateResponse response) {
		sOffered = response;
	}

	/** Checks make no network request here, so the network type does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	/** There is no online configuration to check here. */
	public static void setUpdateCheckConfig(boolean checkConfig) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	public static void update(Context context) {
		check(context, false);
	}

	public static void forceUpdate(Context context) {
		check(context, true);
	}

	private static void check(Context context, boolean forced) {
		boolean found = sOffered != null && isNewer(sOffered.version, installedVersion(context));
		if (found && sAutoPopup && (forced || !isIgnore(context, sOffered))) {
			showUpdateDialog(context, sOffered);
		}
		if (sUpdateListener != null) {
			// The listener is called synchronously inside update or forceUpdate; Umeng's own check
			// answers later, once its network request returns.
			sUpdateListener.onUpdateReturned(found ? 0 : 1, found ? sOffered : null);
		}
	}

	public static boolean isIgnore(Context context, UpdateResponse response) {
		return response.version.equals(prefs(context).getString(KEY_IGNORE, null));
	}

	public static void ignoreUpdate(Context context, UpdateResponse response) {
		prefs(context).edit().putString(KEY_IGNORE, response.version).commit();
	}

	/** Tells of the new version; the app's own screens offer its download. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		Toast.makeText(context, "V" + response.version, Toast.LENGTH_LONG).show();
	}

	/** The downloaded package of that version, or null when there is none. */
	public static File downloadedFile(Context context, UpdateResponse response) {
		File file = new File(context.getCacheDir(), "update_" + response.version + ".apk");
		return file.exists() ? file : null;
	}

	public static void startDownload(Context context, UpdateResponse response) {
		if (sDownloadListener != null) {
			sDownloadListener.OnDownloadStart();
			// OnDownloadUpdate is never called, so no progress is reported between start and end,
			// unlike Umeng's own download.
			sDownloadListener.OnDownloadEnd(0, null);
		}
	}

	public static void startInstall(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "0";
		}
	}

	/** Compares dotted version numbers part by part. */
	private static boolean isNewer(String version, String installed) {
		String[] a = version.split("\\."), b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
