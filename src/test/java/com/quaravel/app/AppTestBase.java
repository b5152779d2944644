/*
 * Base for all app tests: runs each under Robolectric with BackendStub started and reset to its
 * seed before each test, so tests share no stored data. The helpers build activities the way the
 * app asks for them: launch() follows the manifest's launcher, next() takes a started intent off
 * the application's queue and builds it, and logIn() fills the log-in screen the app has just
 * started. Because Volley answers on its own threads, every check on an answer goes through
 * waitFor(), which idles the main looper and polls; click() and touch() drive views.
 */
package com.quaravel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.quaravel.app.activity.LoginActivity;
import com.quaravel.stub.BackendStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Runs the app under Robolectric against the backend stand-in, which each test starts from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startBackend() {
		// Reset after start, so every test begins from the same seed whatever earlier tests
		// stored.
		BackendStub.start();
		BackendStub.reset();
	}

	protected static GApplication app() {
		return (GApplication) RuntimeEnvironment.getApplication();
	}

	/** Lets the main looper run until the condition holds: Volley answers on its own threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Deadline 15 seconds from now, in nanoseconds.
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			// Idling first delivers answers Volley has posted, so the condition sees their effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting for " + what);
			}
			try {
				// A short sleep gives the network threads time between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the app asked to start last, checked to be of the given class, created and shown. */
	protected static <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so the same start is never matched
		// twice.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + type.getName());
		}
		// setup() runs the activity through create, start and resume and makes it visible, so its
		// views are ready.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from the manifest's launcher, as a user does, up to the screen it opens. */
	protected static Intent launch() {
		// The launcher activity from the manifest, as a home screen would start it.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest names no launcher", launcher);
		try {
			Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
					.asSubclass(Activity.class), launcher).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// Idling lets a start that the launcher posted to the main looper happen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the launcher opened nothing", intent);
		return intent;
	}

	/** Starts the app with no gesture set: the launcher opens the four tabs. */
	protected static ActivityController<MainActivity> startApp() {
		Intent intent = launch();
		if (!MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
			fail("the launcher opened " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** Fills in the log-in screen the app has just opened and waits until the user is logged in. */
	protected static LoginActivity logIn(String username, String password) {
		// The log-in screen must be the started intent taken here; callers finish() the returned
		// screen or use it further.
		LoginActivity login = next(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.btnLogin);
		waitFor("log-in", () -> app().getCurrentUser() != null);
		return login;
	}

	/** Starts the app, logs in (password 123456) from the account tab and comes back to that tab. */
	protected static ActivityController<MainActivity> logInOnAccountTab(String mobile) {
		ActivityController<MainActivity> controller = startApp();
		click(controller.get(), R.id.bt3);
		logIn(mobile, "123456").finish();
		// pause().resume() makes MainActivity notice the new user and show the account tab.
		controller.pause().resume();
		return controller;
	}

	/** The activity the app last asked to start, left in the queue; null when it started none. */
	protected static Intent started() {
		// peek leaves the intent queued, so a later next() can still take it.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The data rows of a list once its first page has come, each as the texts of those views joined by spaces. */
	protected static List<String> rows(final ListView list, int... ids) {
		waitFor("list", () -> list.getAdapter() != null);
		// Unwraps the header and footer wrapper so only data rows are counted; the list must carry
		// such views for the cast to hold.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			StringBuilder b = new StringBuilder();
			for (int id : ids) {
				// Texts joined by single spaces, such as a coupon's info then its rate.
				b.append(b.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/** Waits for the app to open the escrow page, then confirms it as the user would. */
	protected static void pay(Class<? extends Activity> page) throws IOException {
		// The escrow page opens only after an answer, so its start is polled without taking it off
		// the queue.
		waitFor("escrow page", () -> started() != null);
		// The page's url extra goes to BackendStub.confirm, as a user confirming it.
		BackendStub.confirm(next(page).getIntent().getStringExtra("url"));
	}

	/** Opens the money screen from the account header, submits the amount and confirms the escrow page. */
	protected static void pay(MainActivity main, int button, Class<? extends Activity> form, String amount,
			Class<? extends Activity> page) throws IOException {
		click(main, button);
		Activity screen = next(form);
		((EditText) screen.findViewById(R.id.moneyEt)).setText(amount);
		click(screen, R.id.submitTv);
		pay(page);
		// The money form must be closing once the payment is confirmed.
		assertTrue(screen.isFinishing());
	}

	/** Live Volley network threads: each request queue runs four until it is stopped. */
	protected static int volleyThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts only live NetworkDispatcher threads; equal counts before and after show that
			// no new queue was made.
			if (t instanceof NetworkDispatcher && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	/** Taps the list's "load more" footer and waits for its spinner to end. */
	protected static void loadMore(ListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		View spinner = list.findViewById(R.id.xlistview_footer_loading);
		// The spinner must show at once on tap; it hides when the answer, good or failed, has been
		// handled.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		waitFor("load-more", () -> spinner.getVisibility() == View.GONE);
	}

	/** Presses the view at fromY, moves a little and then to toY, and lets go, as a user pulls a list. */
	protected static void drag(View view, float fromY, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, 100, fromY);
		// A short move first, then the full move to toY.
		touch(view, MotionEvent.ACTION_MOVE, 100, fromY + 20);
		touch(view, MotionEvent.ACTION_MOVE, 100, toY);
		touch(view, MotionEvent.ACTION_UP, 100, toY);
	}

	protected static void touch(View view, int action, float x, float y) {
		// Down and event times are both 0; only the action and position vary.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		// Idles so that work the click posted runs before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
