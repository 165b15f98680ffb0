/*
 * Runs the app's activities under Robolectric as a small activity stack. start pushes and creates
 * the first activity. settle then loops until nothing changes: it idles the main looper, moves
 * starts recorded on the topmost created activity onto the stack or into external, tears down
 * finishing activities and hands back their results, and creates whatever entry has come to the
 * top. mStack is the only shared state, so tests should settle after any action that may start,
 * finish or send a request before they read top or activities.
 */
package com.norrotra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of Android for tests and the start command: launches the app's activities that
 * an activity starts, hands each finished activity's result back to the one that started it, and
 * keeps the intents meant for other apps.
 */
public class Host {
	/**
	 * One stack slot. controller stays null until the entry reaches the top and createTop builds
	 * it. parent is null and requestCode is -1 for the activity launched by start. intent also
	 * serves as the request handed back with the result.
	 */
	private static class Entry {
		ActivityController<? extends Activity> controller;
		Activity parent;
		Intent intent;
		int requestCode;
	}

	/**
	 * Ordered bottom to top; entries below the top may stay uncreated until what covers them
	 * finishes.
	 */
	private final List<Entry> mStack = new ArrayList<Entry>();
	/** Intents for other apps (browser, camera, gallery, chooser, installer), in start order. */
	public final List<Intent> external = new ArrayList<Intent>();

	/**
	 * The activity is taken from the top before settle, so the caller gets the one it asked for
	 * even if it at once starts another over itself.
	 */
	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		push(null, intent, -1);
		createTop();
		Activity activity = top();
		settle();
		return cls.cast(activity);
	}

	public Activity top() {
		// An empty stack, as after the last activity finishes, gives null; tests use this to check
		// that the app has closed.
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
	}

	/** Creates the activity on top once it is there, as Android does with one started under another. */
	private boolean createTop() {
		// Returns false when there is nothing to create, which lets settle stop; an entry
		// uncovered by finishDone is built here on the next pass.
		if (mStack.isEmpty() || mStack.get(mStack.size() - 1).controller != null) {
			return false;
		}
		Entry entry = mStack.get(mStack.size() - 1);
		entry.controller = Robolectric.buildActivity(activityClass(entry.intent), entry.intent).setup();
		return true;
	}

	public List<Activity> activities() {
		List<Activity> list = new ArrayList<Activity>();
		for (Entry e : mStack) {
			if (e.controller != null) {
				list.add(e.controller.get());
			}
		}
		return list;
	}

	/** Hands a result back as another app would, for an intent in external. */
	public void reply(Intent request, int resultCode, Intent data) {
		// The request must be the very intent taken from external, so the top activity can match
		// it to its request code.
		shadowOf(top()).receiveResult(request, resultCode, data);
		settle();
	}

	/** Runs the app until it waits for the user: no request running, nothing left to launch. */
	public void settle() {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Sampled before idling, so a request thread that ends during the idle still earns one
			// more pass to run what it posted. settle returns only when no thread was running
			// before an idle that changed nothing.
			boolean running = requestRunning();
			shadowOf(Looper.getMainLooper()).idle();
			// Short-circuits, so each pass makes at most one change and any change restarts the
			// loop without sleeping.
			if (launchStarted() || finishDone() || createTop()) {
				continue;
			}
			if (!running) {
				return;
			}
			sleep();
		}
		throw new AssertionError("the app did not settle");
	}

	/** Whether a RunningActivity is still sending its requests. */
	private static boolean requestRunning() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof RunningActivity.ConnectThread) {
				return true;
			}
		}
		return false;
	}

	/** Runs the app until the condition holds. */
	public void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		// A condition already true returns at once; otherwise each round sleeps 20 ms and then
		// settles.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			sleep();
			settle();
		}
	}

	private boolean launchStarted() {
		List<Activity> created = activities();
		if (created.isEmpty()) {
			return false;
		}
		// Only the topmost created activity is asked, since only it can have started anything
		// since the last pass.
		Activity parent = created.get(created.size() - 1);
		// Robolectric hands the starts back newest first.
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(parent).getNextStartedActivityForResult()) != null) {
			started.add(0, next);
		}
		// Each start is also queued in the plain list; draining it keeps those starts from being
		// read there later.
		while (shadowOf(parent).getNextStartedActivity() != null) {
		}
		for (ShadowActivity.IntentForResult start : started) {
			Intent intent = start.intent;
			// Explicit intents for this package join the stack with their request code; a negative
			// code, as from a plain start, later means no result is returned. Implicit intents and
			// other packages go to external.
			if (intent.getComponent() != null
					&& intent.getComponent().getPackageName().equals("com.norrotra.app")) {
				push(parent, intent, start.requestCode);
			} else {
				external.add(intent);
			}
		}
		return !started.isEmpty();
	}

	/** Removes a finished activity, wherever it stands, and hands its result to its starter. */
	private boolean finishDone() {
		// Scans from the top down and removes only the first finishing activity, then returns so
		// settle looks again; an uncreated entry is never finishing.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Entry entry = mStack.get(i);
			if (entry.controller == null || !entry.controller.get().isFinishing()) {
				continue;
			}
			mStack.remove(i);
			Activity done = entry.controller.get();
			entry.controller.pause().stop().destroy();
			// A result goes back only to a parent that is still alive and asked for one, keyed by
			// the intent it was started with.
			if (entry.parent != null && entry.requestCode >= 0 && !entry.parent.isDestroyed()) {
				shadowOf(entry.parent).receiveResult(entry.intent, shadowOf(done).getResultCode(),
						shadowOf(done).getResultIntent());
			}
			return true;
		}
		return false;
	}

	private void push(Activity parent, Intent intent, int requestCode) {
		Entry entry = new Entry();
		entry.parent = parent;
		entry.intent = intent;
		entry.requestCode = requestCode;
		mStack.add(entry);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
