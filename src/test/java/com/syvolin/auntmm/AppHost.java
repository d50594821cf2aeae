/*
 * Test harness shared by the Robolectric tests. A test's first launch notices a fresh Application
 * and restarts HomecareServer and BaseService. After that, launches and clicks go through idle,
 * which runs the main looper, feeds recorded startService intents to the one service instance and
 * tears down finished activities. Server replies arrive off the main thread, so tests poll with
 * waitFor and its variants instead of idling once.
 */
package com.syvolin.auntmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import homecare.HomecareServer;

import com.syvolin.auntmm.service.BaseService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Does the host's part that Robolectric leaves out: it creates BaseService, serves bindService with
 * its binder and hands recorded startService intents to onStartCommand. It launches activities
 * the way Android would and idles the main looper until server replies are there.
 */
public class AppHost {
	/**
	 * The upper bound for every waitFor poll, in milliseconds.
	 */
	public static final long TIMEOUT_MS = 15000;

	/**
	 * The Application the current service belongs to. Robolectric gives each test a new one, so a
	 * mismatch means the static state here is left over from an earlier test.
	 */
	private static Application sApp;
	private static BaseService sService;
	/**
	 * Counts up across all onStartCommand calls and is not reset between tests.
	 */
	private static int sStartId;
	private static final List<ActivityController<? extends Activity>> sActivities = new ArrayList<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the server replacement from its seed, creates BaseService and lets every bindService reach it. */
	public static BaseService startService() {
		HomecareServer.start();
		// The server is reset before the service exists, so no request the service makes sees data
		// from an earlier test.
		HomecareServer.reset();
		ServiceController<BaseService> controller = Robolectric.buildService(BaseService.class).create();
		sApp = app();
		sActivities.clear();
		sService = controller.get();
		// This registration connects the app's bindService calls to this service instance, with
		// the binder taken from that same instance's onBind.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BaseService.class),
				sService.onBind(new Intent(app(), BaseService.class)));
		// Delivers startService intents recorded before the service existed, such as those from
		// Application.onCreate.
		deliverStartedServices();
		return sService;
	}

	/** The launcher activity that the manifest declares, started as Android would start it. */
	public static Activity launch() {
		// Resolves the launcher activity through the package manager, so the test follows what the
		// manifest declares.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return launch(intent);
	}

	/** Starts the activity that intent names, with the service running. */
	public static Activity launch(Intent intent) {
		if (sApp != app()) {
			startService();
		}
		try {
			// The class is loaded from the component's name; if that class is missing, the test
			// fails with an AssertionError.
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume, so it is visible before
			// the test touches it.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			sActivities.add(controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in from the launcher screen and returns the home screen that the app opens. */
	public static Activity loginAs(String phone, String password) {
		return next(login(phone, password));
	}

	/** Logs in from the launcher screen; returns that screen once it has started the next one. */
	public static Activity login(String phone, String password) {
		Activity login = launch();
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.ok).performClick();
		// peek leaves the intent queued, so a later next() can still take it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Follows the app to the next activity that from started. */
	public static Activity next(Activity from) {
		// getNextStartedActivity removes the intent, so each started activity can be followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity was started from " + from.getLocalClassName());
		}
		return launch(intent);
	}

	/**
	 * Runs what is due on the main looper, hands started-service intents to the service and
	 * destroys finished activities, as Android would.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		deliverStartedServices();
		// Iterates over a copy because finished controllers are removed from the list inside the
		// loop.
		for (ActivityController<? extends Activity> controller : new ArrayList<>(sActivities)) {
			if (controller.get().isFinishing()) {
				sActivities.remove(controller);
				// Follows Android's teardown order so each activity's onPause, onStop and
				// onDestroy run.
				controller.pause().stop().destroy();
			}
		}
	}

	/** Idles the main looper until condition holds (replies arrive on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// Idles once before the first check so that work already queued counts. It then sleeps 20
		// ms between checks so other threads can post their replies.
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

	/** Idles the main looper until the view shows text; a timeout fails showing what it has instead. */
	public static void waitForText(Activity activity, int id, String text) {
		try {
			waitFor(() -> text.equals(text(activity, id)));
		} catch (AssertionError e) {
			// Repeating the comparison as assertEquals turns a bare timeout into a failure that
			// shows the expected and the actual text.
			assertEquals(text, text(activity, id));
		}
	}

	/** Idles the main looper until file holds exactly these bytes. */
	public static void waitForBytes(File file, byte[] bytes) {
		waitFor(() -> {
			try {
				return file.exists() && Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				// A file that is still being written or cannot yet be read counts as not ready
				// instead of failing.
				return false;
			}
		});
	}

	/** The gallery hands the screen this picture for its pending pick; the picture then shows in view. */
	public static byte[] galleryPicks(Activity screen, String picture, int view) throws IOException {
		byte[] bytes = Files.readAllBytes(Paths.get(picture));
		// The view id ends the URI, so different image views get different content entries.
		Uri uri = Uri.parse("content://media/external/images/media/" + view);
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
		// Answers the request the screen started for a result with RESULT_OK and the URI, which
		// runs its onActivityResult; the pending request is consumed.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(uri));
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(view)).getDrawable()).getBitmap();
		// sameAs compares pixels, so this checks that the view shows exactly the decoded picture.
		assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
		return bytes;
	}

	/** Clicks the control that the activity's layout wires with android:onClick to handler. */
	public static void click(Activity activity, String handler) {
		// Only visible views count, so a hidden control wired to the same handler is skipped.
		View control = find(activity.getWindow().getDecorView(),
				v -> v.getVisibility() == View.VISIBLE && handler.equals(handlerOf(v)));
		if (control == null) {
			throw new AssertionError("no control for " + handler + " in " + activity.getLocalClassName());
		}
		control.performClick();
		// Idles so that whatever the click queued or started is handled before the test continues.
		idle();
	}

	/**
	 * Sets the text directly, and no idle follows.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first view of the tree under view, view included, that test accepts, or null. */
	public static View find(View view, Predicate<View> test) {
		// Searches depth-first, parent before children, so the first match in layout order wins.
		if (test.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The method name that android:onClick gave the view's click listener, if any. */
	private static String handlerOf(View view) {
		View.OnClickListener listener = shadowOf(view).getOnClickListener();
		if (listener == null) {
			return null;
		}
		try {
			// The listener that android:onClick installs keeps the handler's name in its
			// mMethodName field; any other listener lacks the field and yields null.
			java.lang.reflect.Field name = listener.getClass().getDeclaredField("mMethodName");
			name.setAccessible(true);
			return (String) name.get(listener);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	private static void deliverStartedServices() {
		ShadowApplication shadow = shadowOf(app());
		Intent intent;
		// Checking sApp keeps a new test's intents from reaching an earlier test's service; they
		// stay queued until startService sets sApp.
		while (sApp == app() && (intent = shadow.getNextStartedService()) != null) {
			sService.onStartCommand(intent, 0, ++sStartId);
		}
	}
}
