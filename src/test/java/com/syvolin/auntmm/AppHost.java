package com.syvolin.auntmm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.syvolin.auntmm.service.BaseService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the host's part that Robolectric leaves out: it creates BaseService, serves bindService with
 * its binder and hands recorded startService intents to onStartCommand. It launches activities
 * the way Android would and idles the main looper until server replies are there.
 */
public class AppHost {
	private static final long TIMEOUT_MS = 15000;

	private static Application sApp;
	private static BaseService sService;
	private static int sStartId;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates BaseService and lets every bindService reach it. */
	public static BaseService startService() {
		ServiceController<BaseService> controller = Robolectric.buildService(BaseService.class).create();
		sApp = app();
		sService = controller.get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BaseService.class),
				sService.onBind(new Intent(app(), BaseService.class)));
		deliverStartedServices();
		return sService;
	}

	/** The launcher activity that the manifest declares, started as Android would start it. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return launch(intent);
	}

	/** Starts the activity that intent names, with the service running. */
	public static Activity launch(Intent intent) {
		if (sApp != app()) {
			startService();
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the app to the next activity that from started. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started from " + from.getLocalClassName());
		}
		return launch(intent);
	}

	/** Runs what is due on the main looper and hands started-service intents to the service. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		deliverStartedServices();
	}

	/** Idles the main looper until condition holds (replies arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	private static void deliverStartedServices() {
		ShadowApplication shadow = shadowOf(app());
		Intent intent;
		while (sApp == app() && (intent = shadow.getNextStartedService()) != null) {
			sService.onStartCommand(intent, 0, ++sStartId);
		}
	}
}
