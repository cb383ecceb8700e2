/*
 * Runs the whole app in one JVM under Robolectric. start() resets the app's process-wide statics,
 * sets the device zone and id, creates the manifest's providers, opens the StandIns servers on
 * fixed loopback ports and launches the launcher activity. From there each intent the app starts
 * is opened through a Robolectric ActivityController kept in controllers, so screens move through
 * pause, stop and destroy in the system's order. Input helpers send MotionEvents to the window's
 * root view, and every wait pairs real sleeps with the main looper's clock in 50 ms steps. stop()
 * undoes all of this, so each test pairs start() with stop().
 */
package com.fendevan.storeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.fendevan.storeapp.general.utils.SharedPreferencesSettings;
import com.fendevan.storeapp.services.StoreAppSipWorker;
import com.fendevan.storeapp.stub.ApiJson;
import com.fendevan.storeapp.stub.ApiStandIn;
import com.fendevan.storeapp.stub.PrinterStandIn;
import com.fendevan.storeapp.stub.Seed;
import com.fendevan.storeapp.stub.SipStandIn;
import com.fendevan.storeapp.stub.StandIns;
import com.gallatec.android.sip.AppFocused;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * The app's host in the tests: the stand-ins of stubs/server on 127.0.0.1 (seeded), and the app run
 * in Robolectric as a user runs it. The launcher's intent starts AmstLogoActivity; every activity the
 * app starts is followed; time passes on Robolectric's clock as it passes in real time, so background
 * threads (HTTP, SIP, WorkManager) get their time; the login screen is typed into and clicked.
 * Test classes using it run with {@code @GraphicsMode(NATIVE)} for the PNGs.
 *
 * <pre>
 * Activity login = AppHarness.start();                  // logo screen, 2 s, login screen
 * Activity home = AppHarness.loginAs(account, password); // home page once its data is loaded
 * AppHarness.print(home); AppHarness.stop();
 * </pre>
 */
public final class AppHarness {
	/** Device id as a device has it; the SecurePreferences key is made from it. */
	public static final String ANDROID_ID = "5f3c9a71d2e4b806";
	/** Bound of every wait for the app or a server. */
	public static final long WAIT_MS = 30000;
	/**
	 * Each step of idle() and waitFor() sleeps this long and advances the main looper by the same
	 * amount; waitFor checks its condition once per step.
	 */
	private static final long STEP_MS = 50;

	/**
	 * The stores' time zone in the tests: the whole or half hour offset from UTC at which the
	 * stores' clocks read about 14:00 when the tests begin, so that a booking an hour or two from now
	 * falls on the same day and inside the seeded opening hours whatever the hour the tests run at.
	 * start() gives it to the seeded stores and to the device, as a staff device keeps its store's zone.
	 */
	public static final TimeZone STORE_TZ = storeZone();
	/**
	 * The JVM's zone before start() changed it; stop() puts it back.
	 */
	private static TimeZone deviceZone;

	private static StandIns standIns;
	/**
	 * Keyed by object identity, so each activity maps to the controller that built it; back() and
	 * stop() drive its lifecycle through this map.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new IdentityHashMap<Activity, ActivityController<? extends Activity>>();
	private static Activity current;
	/**
	 * Numbers the PNG files in order; start() resets it, so a new run overwrites the files of the
	 * same numbers.
	 */
	private static int iShot;
	/**
	 * The toast print() last showed, so each toast is printed only once.
	 */
	private static Toast lastToast;

	private AppHarness() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The seeded data the stand-ins serve. */
	public static Seed seed() {
		return standIns.seed;
	}

	public static StandIns standIns() {
		return standIns;
	}

	public static SipStandIn sip() {
		return standIns.sip;
	}

	/** The screen in front. */
	public static Activity current() {
		return current;
	}

	/**
	 * Starts the stand-ins, sets the device id, starts the app from the launcher and waits on the
	 * logo screen until the app moves on; returns the screen it opens (the login screen on a new
	 * install).
	 */
	public static Activity start() throws Exception {
		// Clears the app's statics first, in case an earlier test left them set without calling
		// stop().
		endProcess();
		// Saved only when nothing is saved yet, so a second start() without stop() does not save
		// STORE_TZ as the device zone.
		if (deviceZone == null)
			deviceZone = TimeZone.getDefault();
		// Set before anything in the app creates a Calendar or reads the time.
		TimeZone.setDefault(STORE_TZ);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// The providers exist before the first activity, as in a real process.
		createProviders();
		standIns = startStandIns();
		iShot = 0;
		lastToast = null;
		Activity logo = launch();
		print(logo);
		// The logo screen starts the next screen on its own, so this waits until that intent
		// appears.
		Activity next = waitForNext(logo);
		print(next);
		return next;
	}

	private static TimeZone storeZone() {
		// Minutes since midnight UTC, 0 to 1439.
		long lUtcMinutes = System.currentTimeMillis() / 60000 % (24 * 60);
		// Rounded to the nearest 30 minutes. Example: at 09:10 UTC the minutes are 550, (840 -
		// 550) / 30 = 9.67 rounds to 10, and the offset is 300 minutes, where clocks read 14:10.
		// At 20:00 UTC it is -360. The range runs from -600 to +840 minutes.
		long lOffset = Math.round((14 * 60 - lUtcMinutes) / 30.0) * 30;
		// Makes an id such as GMT+05:00 or GMT-06:00, which TimeZone.getTimeZone reads as a custom
		// offset zone.
		return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", lOffset < 0 ? "-" : "+", Math.abs(lOffset) / 60, Math.abs(lOffset) % 60));
	}

	/** The stand-ins on their fixed ports (the app's loopback mode names them), once another run has let go of them. */
	private static StandIns startStandIns() throws Exception {
		// Waits up to 4 × WAIT_MS, 120 s, checking once a second.
		long deadline = System.currentTimeMillis() + 4 * WAIT_MS;
		while (!portsFree()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("ports of the stand-ins held by another process");
			Thread.sleep(1000);
		}
		Seed seed = Seed.load((String) null);
		for (Map<String, Object> store : seed.stores())
			ApiJson.map(store, "address").put("timezone", STORE_TZ.getID().substring(3));
		return StandIns.start(seed, ApiStandIn.DEFAULT_PORT, SipStandIn.DEFAULT_PORT, PrinterStandIn.DEFAULT_PORT);
	}

	private static boolean portsFree() {
		InetAddress lo = InetAddress.getLoopbackAddress();
		try {
			// Each port is bound and closed at once; any failure to bind means another process
			// still holds it, and false is returned.
			new ServerSocket(ApiStandIn.DEFAULT_PORT, 1, lo).close();
			// The printer port is checked on the address PrinterStandIn reports, not on loopback.
			new ServerSocket(PrinterStandIn.DEFAULT_PORT, 1, PrinterStandIn.ownAddress()).close();
			new ServerSocket(SipStandIn.DEFAULT_PORT, 1, lo).close();
			// The SIP port is checked for both TCP and UDP.
			new DatagramSocket(new InetSocketAddress(lo, SipStandIn.DEFAULT_PORT)).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Creates the manifest's content providers as the system does when the process starts (the
	 * app's database provider, androidx.startup's WorkManager initializer); Robolectric creates them
	 * only on a first query.
	 */
	@SuppressWarnings("unchecked")
	private static void createProviders() throws Exception {
		// GET_PROVIDERS is needed, or info.providers is not filled in.
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
		for (ProviderInfo p : info.providers)
			Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name), p.authority);
	}

	/** Starts the activity the launcher starts: MAIN/LAUNCHER of this package, resolved by the PackageManager. */
	public static Activity launch() throws Exception {
		// setPackage limits the search to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty())
			throw new AssertionError("no LAUNCHER activity in the manifest");
		// The first match is taken if the manifest has several launcher activities.
		ActivityInfo info = found.get(0).activityInfo;
		main.setComponent(new ComponentName(info.packageName, info.name));
		// The same flags a home screen sets when it starts an app.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return open(main, null);
	}

	/** Next activity the app started (from an activity or the application), or null. */
	public static Intent nextStarted(Activity from) {
		// A start made from the activity shows on its shadow; one made from the application
		// context shows only on the application's shadow, so both are checked. Each call removes
		// the intent it returns.
		Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
		if (intent == null)
			intent = shadowOf(app()).getNextStartedActivity();
		return intent;
	}

	/** Opens the next activity the app started from {@code from}, as the system would; null if none. */
	public static Activity follow(Activity from) throws Exception {
		Intent intent = nextStarted(from);
		return intent == null ? null : open(intent, from);
	}

	/** Lets time pass until the app starts its next activity, opens it and returns it. */
	public static Activity waitForNext(final Activity from) throws Exception {
		// An array so that the anonymous Callable can hand the intent out.
		final Intent[] next = new Intent[1];
		waitFor("the screen after " + name(from), new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted(from);
				return next[0] != null;
			}
		});
		return open(next[0], from);
	}

	@SuppressWarnings("unchecked")
	private static Activity open(Intent intent, Activity from) throws Exception {
		// The intent must name its component explicitly; implicit intents are not resolved here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> prev = from == null ? null : controllers.get(from);
		// The old screen is paused before the new one is created, as the system orders it: pause,
		// then create and resume, then stop.
		if (prev != null)
			prev.pause();
		// setup() runs create through resume, and visible() attaches the window, so views are laid
		// out and can take touches.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
		Activity a = c.get();
		controllers.put(a, c);
		if (prev != null) {
			// A finished screen is destroyed and forgotten; an unfinished one is only stopped and
			// stays in the map for back().
			if (from.isFinishing()) {
				prev.stop().destroy();
				controllers.remove(from);
			} else {
				prev.stop();
			}
		}
		current = a;
		// Runs what the new screen posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Back on the screen under when the one over it has closed, as the system's back stack does: the
	 * closed screen (when given) is destroyed, the one under is restarted, resumed and in front.
	 */
	public static void back(Activity closed, Activity under) {
		// The closed screen may be null or unknown; under must have been opened through this
		// class, or get() returns null.
		ActivityController<? extends Activity> c = closed == null ? null : controllers.remove(closed);
		if (c != null)
			c.pause().stop().destroy();
		// restart() then resume() is the order the system uses for a stopped screen coming back.
		controllers.get(under).restart().resume();
		current = under;
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms of time pass: real time for the background threads, the same on Robolectric's clock for the main looper. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += STEP_MS) {
			// Example: idle(120) runs steps of 50, 50 and 20 ms.
			long step = Math.min(STEP_MS, ms - t);
			Thread.sleep(step);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
	}

	/** Lets time pass until the condition holds; fails after WAIT_MS. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + WAIT_MS;
		// The condition is checked before any time passes, so a condition that already holds
		// returns at once.
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError(what + " not within " + WAIT_MS / 1000 + " s; screen now " + name(current) + ": " + text(current) + " dialogs " + dialogText() + " toast " + toast());
			idle(STEP_MS);
		}
	}

	/** Types the text into the field as a user does: focus, then the text. */
	public static void type(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		et.requestFocus();
		// Cleared and then appended, so the cursor ends after the text, as it does after typing.
		et.setText("");
		et.append(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view. */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// A hidden view fails the test instead of being tapped.
		if (!v.isShown())
			throw new AssertionError(name(a) + ": view " + a.getResources().getResourceEntryName(id) + " is not shown");
		touch(v);
	}

	/**
	 * Taps the shown view whose text is the given text (a dialog's first, then the screen's), or its
	 * nearest clickable parent, as a finger on that text would.
	 */
	public static void tap(String text) {
		View v = null;
		// Dialogs come first because they lie over the screen; the first dialog with a match wins.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (v == null && d.isShowing() && d.getWindow() != null)
				v = find(d.getWindow().getDecorView(), text);
		if (v == null && current != null)
			v = find(current.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no shown text \"" + text + "\" on " + name(current) + ": " + text(current) + " dialogs " + dialogText());
		// Climbs to the nearest clickable ancestor, which is the view a finger on that text would
		// press.
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		touch(v);
	}

	/**
	 * A finger's tap at the middle of the view as the window shows it: the view must be on screen
	 * whole (not clipped by a parent or the window), and the touch goes to the window, so whatever
	 * lies there takes it.
	 */
	public static void tapOnScreen(View v) {
		Rect r = shownWhole(v);
		tapAt(v.getRootView(), r.exactCenterX(), r.exactCenterY());
	}

	/** A finger's tap at a point of the window: whatever lies there takes it. */
	public static void tapAt(View root, float x, float y) {
		// The up comes 50 ms after the down by event time, well short of a long press.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** {@link #tapInView} for the helpers that find the view themselves. */
	private static void touch(View v) {
		try {
			tapInView(v);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger on the view after the page (and a sideways strip) scrolls it into view, as a user does. */
	public static void tapInView(View v) throws InterruptedException {
		// Asks each scrolling parent to bring the whole view into sight.
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		idle(600);
		// a frame drawn, as the screen does, after the strip's scroll animation's time: it ends (else it takes the tap as a drag)
		View root = v.getRootView();
		// Drawn into a bitmap that is thrown away; only the draw pass matters.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		tapOnScreen(v);
		// Gives the click's posted work time to run.
		idle(300);
	}

	/** A finger held on the view, scrolled into view first, past the long-press time. */
	public static void longPressInView(View v) throws InterruptedException {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		idle(300);
		Rect r = shownWhole(v);
		View root = v.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		// Held 200 ms past the long-press timeout, so the long press fires before the up.
		idle(ViewConfiguration.getLongPressTimeout() + 200);
		root.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Drags the swipe button's knob to the right end as a finger on the window does (8 dp a frame),
	 * with the window drawn every frame as a device draws it (MotionLayout sets up its motion in its
	 * draw pass).
	 */
	public static void swipe(ViewGroup ml) throws InterruptedException {
		// The knob is the layout's first child.
		View knob = ml.getChildAt(0);
		View root = ml.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		int[] xy = new int[2];
		knob.getLocationInWindow(xy);
		// Starts at the knob's centre in window coordinates and ends where the centre sits with
		// the knob at the right edge. Example: a 300 px layout and a 60 px knob give 240 px of
		// travel.
		float x = xy[0] + knob.getWidth() / 2f, y = xy[1] + knob.getHeight() / 2f, xEnd = x + ml.getWidth() - knob.getWidth();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves 16 px per 16 ms step; with 240 px of travel that is 14 moves, and the up lands at
		// xEnd.
		for (x += 16; x < xEnd; x += 16) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, x, y, 0));
			root.draw(canvas);
			idle(16);
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
		// Time for the release and whatever transition follows it.
		idle(500);
	}

	/** The view's rectangle in the window; it must be shown whole (not clipped by a parent or the window). */
	private static Rect shownWhole(View v) {
		Rect r = new Rect();
		// getGlobalVisibleRect returns the visible part in window coordinates; the same size as
		// the view means no part is clipped.
		if (!(v.isShown() && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight()))
			throw new AssertionError("not on screen: " + v);
		return r;
	}

	private static View find(View v, String text) {
		// A hidden view and its whole subtree are skipped.
		if (!v.isShown())
			return null;
		// Compares the trimmed text with the exact string given; a partial match does not count.
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text))
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/**
	 * On the login screen in front: types the account and password and taps the login button. Returns
	 * the home page once it shows a store and the SIP worker has registered (an account of several
	 * stores picks the first of its seeded stores when the app asks), or the login screen again when
	 * the login ends in a message (the message is then {@link #toast()}).
	 */
	public static Activity loginAs(String account, String password) throws Exception {
		// The login screen must be in front when this is called.
		final Activity login = current;
		type(login, R.id.et_input_id, account);
		type(login, R.id.et_input_pw, password);
		// Any toast after this one counts as the login's answer.
		final Toast before = ShadowToast.getLatestToast();
		print(login);
		click(login, R.id.checkcertificate);
		final Intent[] next = new Intent[1];
		waitFor("login reply", new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted(login);
				return next[0] != null || ShadowToast.getLatestToast() != before;
			}
		});
		// No new screen means a toast ended the login, and the login screen is still in front.
		if (next[0] == null) {
			print(login);
			return login;
		}
		final Activity home = open(next[0], login);
		waitForHome(home, firstStoreOf(account));
		print(home);
		return home;
	}

	/** The name the app shows for the account's first seeded store ("brand store"). */
	private static String firstStoreOf(String account) {
		// An unknown account or one with no stores gives null, and then no store is tapped.
		Map<String, Object> staff = seed().staffByAccount(account);
		List<Object> stores = staff == null ? null : ApiJson.arr(staff, "stores");
		if (stores == null || stores.isEmpty())
			return null;
		// Brand name, a space, then the store's store_name, or an empty string when it has none.
		return seed().brandName() + " " + ApiJson.str(seed().store(String.valueOf(stores.get(0))), "store_name", "");
	}

	/**
	 * Waits until the home page shows the store (D1, B9, B1, E1 done, no dialog left) and the SIP
	 * worker's user agent has registered; when the app asks which store, taps strStore.
	 */
	public static void waitForHome(final Activity home, final String strStore) throws Exception {
		final TextView store = (TextView) home.findViewById(R.id.tv_storename);
		final String strChoose = home.getString(R.string.smhpa_choosestore);
		waitFor("home page data (D1, B9, B1, E1)", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<String> dialogs = dialogText();
				// Taps only while a dialog shows both the choose-store question and that store's
				// name.
				if (strStore != null && dialogs.contains(strChoose) && dialogs.contains(strStore)) {
					print(home);
					tap(strStore);
				}
				// Done when a store name is shown, no dialog is left and the order sync flag has
				// been saved.
				return store.getText().length() > 0 && dialogText().isEmpty()
						&& new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_ORDER_SYNC_SENT, false);
			}
		});
		// Read only after the home page is ready, when the app has stored its SIP account.
		final String strSipId = new SharedPreferencesSettings(home).getPreferenceValue(SharedPreferencesSettings.PK_SIP_ACCOUNT, "");
		waitFor("SIP worker REGISTER of " + strSipId, new Callable<Boolean>() {
			public Boolean call() {
				// Both the server's side and the app's own status must report the registration.
				return sip().isRegistered(strSipId) && AppFocused.getRegStatus();
			}
		});
	}

	/** Text of the latest toast, or null. */
	public static String toast() {
		return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/** The texts a user sees on the activity's window, top to bottom, one per line entry. */
	public static List<String> text(Activity a) {
		List<String> texts = new ArrayList<String>();
		if (a != null)
			collect(a.getWindow().getDecorView(), texts);
		return texts;
	}

	/** The texts of the dialogs shown over the screen. */
	public static List<String> dialogText() {
		List<String> texts = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.getWindow() != null)
				collect(d.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// Invisible and gone views are skipped with their whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence s = tv.getText();
			// An empty field with a hint prints its hint in brackets.
			if (s.length() == 0 && tv instanceof EditText && tv.getHint() != null)
				texts.add("[" + tv.getHint() + "]");
			else if (tv.getTransformationMethod() instanceof PasswordTransformationMethod)
				texts.add(new String(new char[s.length()]).replace('\0', '•'));
			else if (s.toString().trim().length() > 0)
				texts.add(s.toString().trim());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), texts);
		}
	}

	/** Prints the screen (its name, visible texts, dialogs, latest toast) and writes its PNG. */
	public static void print(Activity a) throws Exception {
		String strName = name(a);
		File png = shot(a, strName);
		StringBuilder sb = new StringBuilder();
		sb.append("== SCREEN ").append(strName).append(" (").append(png.getPath()).append(")\n");
		for (String s : text(a))
			sb.append("   ").append(s.replace('\n', ' ')).append('\n');
		for (String s : dialogText())
			sb.append("   dialog: ").append(s.replace('\n', ' ')).append('\n');
		// A toast is printed only if it changed since the last print.
		if (ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			sb.append("   toast: ").append(toast()).append('\n');
		}
		System.out.print(sb);
		System.out.flush();
	}

	/**
	 * Draws the activity's window (and the dialogs over it) at the display's size into
	 * target/screens/NN-name.png and returns the file.
	 */
	public static File shot(Activity a, String strName) throws Exception {
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		// Every shot uses the display's size, whatever size the window has.
		int w = dm.widthPixels, h = dm.heightPixels;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		// A white ground under windows that do not fill it.
		canvas.drawColor(Color.WHITE);
		draw(a.getWindow().getDecorView(), canvas, w, h);
		// Dialogs are drawn over the activity in the order shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.getWindow() != null)
				draw(d.getWindow().getDecorView(), canvas, w, h);
		File dir = new File("target/screens");
		dir.mkdirs();
		// Example: the third shot of a screen named Foo is 03-Foo.png; past 99 the number simply
		// grows to three digits.
		File f = new File(dir, String.format("%02d-%s.png", ++iShot, strName));
		FileOutputStream o = new FileOutputStream(f);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		} finally {
			o.close();
		}
		return f;
	}

	private static void draw(View v, Canvas canvas, int w, int h) {
		// A window never laid out is measured and laid out at the display's size so that it can be
		// drawn.
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
		}
		int save = canvas.save();
		// A window smaller than the display, such as a dialog, is drawn centred.
		canvas.translate((w - v.getWidth()) / 2f, (h - v.getHeight()) / 2f);
		v.draw(canvas);
		canvas.restoreToCount(save);
	}

	private static String name(Activity a) {
		// null prints as "none" in messages.
		return a == null ? "none" : a.getClass().getSimpleName();
	}

	/**
	 * What the app keeps in static fields for the life of its process (singletons holding the
	 * application context, the open database, the session and the SIP user agent). Robolectric runs
	 * every test in one JVM with a new Application, so start() and stop() set them as a new
	 * process has them (null, or the initial value given): each start() begins as a fresh install.
	 */
	private static final String[][] PROCESS_STATE = {
			{"com.fendevan.storeapp.general.utils.SharedPreferencesSettings", "mPreferences"},
			{"com.fendevan.storeapp.general.engine.StoreAppCustomInfoProcessEngine", "instance"},
			{"com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine", "instance"},
			{"com.fendevan.storeapp.general.utils.StoreAppDBUtils", "db"},
			{"com.fendevan.storeapp.general.http.HttpUtils", "instance"},
			{"com.fendevan.storeapp.services.MyFirebaseMessagingService", "mShared"},
			{"com.fendevan.storeapp.services.StoreAppSipWorker", "instance"},
			{"com.fendevan.storeapp.AmstUtils", "myProgressDialog"},
			{"com.fendevan.storeapp.AmstUtils", "myProgressDialogContext"},
			{"com.fendevan.storeapp.StoreManagerHomePageActivity", "instance"},
			{"com.gallatec.android.sip.AppFocused", "currentFocused"},
			{"com.gallatec.android.sip.AppFocused", "mContext"},
			{"com.gallatec.android.sip.AppFocused", "cr"},
			{"com.gallatec.android.sip.AppFocused", "mNistMessengerApplet"},
			{"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
			{"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
			{"androidx.startup.AppInitializer", "sInstance"},
			{"com.fendevan.storeapp.services.StoreAppSipWorker", "sContext"},
			{"com.fendevan.storeapp.services.StoreAppService", "instance"},
			{"com.fendevan.storeapp.services.StoreAppService", "IS_START_SERVICE", "false"},
			{"com.fendevan.storeapp.services.StoreAppReceiver", "ISSHOWTOASTENABLED", "true"},
			{"com.fendevan.storeapp.general.engine.StoreAppOrderProcessEngine", "isSipRegistered", "false"},
			{"com.fendevan.storeapp.general.engine.StoreAppLBSEngine", "instance"},
			{"com.fendevan.storeapp.general.engine.StoreAppLBSEngine", "context"},
			{"com.fendevan.storeapp.general.datastructure.StoreAppConfig", "lSipServerTimeDelta", "0"},
			{"com.fendevan.storeapp.general.db.StoreAppDBHelper", "dbHelper"},
			{"com.fendevan.storeapp.general.db.StoreAppContentProvider", "storeAppContentProvider"},
			{"com.fendevan.storeapp.general.db.StoreAppContentProvider", "resolver"},
			{"com.fendevan.storeapp.general.utils.StoreAppDBUtils", "notificationCallback"},
			{"com.fendevan.storeapp.general.utils.StoreAppUtils", "mMyUserInfo"},
			{"com.fendevan.storeapp.general.StoreAppSipService", "orderProxy"},
			{"com.fendevan.storeapp.general.StoreAppSipService", "bookingProxy"},
			{"com.fendevan.storeapp.general.modal.RegisterModal", "instance"},
			{"com.gallatec.utils.SharedPreferencesSettings", "instance"},
			{"com.gallatec.utils.SharedPreferencesSettings", "mPreferences"},
			{"com.gallatec.android.sip.AppFocused", "sipStatusObserver"},
			{"com.gallatec.android.sip.AppFocused", "incomingMessage"},
			{"com.fendevan.storeapp.AmstUtils", "textToSpeech"},
			{"com.fendevan.storeapp.AmstUtils", "notificationChannel"},
			{"com.fendevan.storeapp.StoreAppBookingModel", "tempSabm"},
			{"com.fendevan.storeapp.StoreManagerBookingFragment", "instance"},
			{"com.fendevan.storeapp.StoreManagerBookingListFragment", "instance"},
			{"com.fendevan.storeapp.StoreManagerGanttFragment", "instance"},
			{"com.fendevan.storeapp.StoreManagerBookingFragmentActivity", "activityResultLauncher"},
	};

	/**
	 * The singletons of ended processes whose finalizer clears its class's static (the order and
	 * location engines): kept from the collector, as a process keeps them until it dies, so that
	 * no finalizer clears the singleton of the next test's process.
	 */
	private static final List<Object> ENDED = new ArrayList<Object>();

	private static boolean declaresFinalize(Class<?> cls) {
		try {
			// getDeclaredMethod looks only at the class itself, not at its superclasses.
			cls.getDeclaredMethod("finalize");
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** Sets what the app keeps for the life of its process as a new process has it (for tests that set up the app without start()). */
	public static void endProcess() {
		for (String[] f : PROCESS_STATE) {
			try {
				Field field = Class.forName(f[0]).getDeclaredField(f[1]);
				field.setAccessible(true);
				// Only fields that are reset to null are read; rows with a third entry hold a
				// primitive value.
				Object old = f.length < 3 ? field.get(null) : null;
				// An old object whose class has a finalizer is kept reachable, so its finalizer
				// cannot run and clear the next process's static.
				if (old != null && declaresFinalize(old.getClass()))
					ENDED.add(old);
				// Two entries set the field to null; with a third entry, a boolean field takes
				// Boolean.parseBoolean of it and any other field is set through setLong.
				if (f.length < 3)
					field.set(null, null);
				else if (field.getType() == boolean.class)
					field.setBoolean(null, Boolean.parseBoolean(f[2]));
				else
					field.setLong(null, Long.parseLong(f[2]));
			} catch (ReflectiveOperationException e) {
				// A class or field that is no longer there stops the test and names it.
				throw new IllegalStateException("process state " + f[0] + "." + f[1], e);
			}
		}
		// Reset through its setter instead of a field entry.
		AppFocused.setRegStatus("");
	}

	/** Ends the app's screens, its SIP user agent and worker, and the stand-ins. */
	public static void stop() {
		for (ActivityController<? extends Activity> c : controllers.values()) {
			try {
				// A screen that is already destroyed may throw here; it is skipped.
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		controllers.clear();
		current = null;
		try {
			// Throws a RuntimeException when WorkManager was never set up, and the block below is
			// skipped.
			WorkManager.getInstance(app()).cancelAllWork();
			// the process ends: WorkManager's threads are interrupted, so the worker ends its loop
			// (only an interrupt ends it) and destroys its user agent (unregister)
			((ExecutorService) WorkManagerImpl.getInstance(app()).getConfiguration().getExecutor()).shutdownNow();
			long deadline = System.currentTimeMillis() + 5000;
			// Waits up to 5 s, checking every 50 ms, for the worker to clear its instance.
			while (StoreAppSipWorker.getInstance() != null && System.currentTimeMillis() < deadline)
				Thread.sleep(50);
		} catch (RuntimeException e) {
			// WorkManager not started
		} catch (InterruptedException e) {
			// The interrupt flag is set again so that the caller still sees it.
			Thread.currentThread().interrupt();
		}
		if (AppFocused.getNistMessengerApplet() != null)
			AppFocused.getNistMessengerApplet().destroy();
		// and so do the app's own looper threads (the worker's and the order engine's), whose
		// delayed reconnects would otherwise run on in the next test's time
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof HandlerThread && (t.getName().startsWith("com.fendevan.storeapp.") || t.getName().startsWith("OrderProcessThread")))
				((HandlerThread) t).quit();
		if (standIns != null)
			standIns.stop();
		standIns = null;
		// Clears the statics again after everything has stopped, so the next start() or a test
		// without it begins clean.
		endProcess();
		// Restores the zone saved by start(); the field is then cleared so that the next start()
		// saves it anew.
		if (deviceZone != null)
			TimeZone.setDefault(deviceZone);
		deviceZone = null;
	}
}
