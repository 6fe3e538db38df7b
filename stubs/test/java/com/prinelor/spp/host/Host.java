package com.prinelor.spp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test stand-in for the host's part in starting components. Android before 5.0 accepts the app's
 * implicit service intent and starts the service; Robolectric refuses such an intent and never
 * creates a started service or activity itself. ContextShadow lets the intent through, and Host
 * creates and starts what the app asked to start, waits with the main looper running, and finds
 * the app's broadcasts.
 */
public final class Host {

	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ContextShadow extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	private static final long TIMEOUT = 60000;
	private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
	private static final List<ActivityController<?>> activities = new ArrayList<>();
	private static int startId;

	private Host() {
	}

	/** Creates (once) and starts the service the app asked to start next; null if none. */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T startService() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) return null;
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		Class<T> type = (Class<T>) Class.forName(info.serviceInfo.name);
		ServiceController<T> service = (ServiceController<T>) services.get(type);
		if (service == null) {
			service = Robolectric.buildService(type, intent).create();
			services.put(type, service);
		}
		return service.withIntent(intent).startCommand(0, ++startId).get();
	}

	/** Creates and resumes the activity the app asked to start next; null if none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startActivity() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) return null;
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		ActivityController<T> activity = Robolectric.buildActivity(
				(Class<T>) Class.forName(info.activityInfo.name), intent).setup();
		activities.add(activity);
		return activity.get();
	}

	/** The controller of an activity that startActivity made, to pause or resume it as the host does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> controller(T activity) {
		for (ActivityController<?> controller : activities) if (controller.get() == activity) return (ActivityController<T>) controller;
		return null;
	}

	/** Destroys what startService and startActivity made. */
	public static void stop() {
		try {
			for (ActivityController<?> activity : activities) activity.pause().stop().destroy();
			for (ServiceController<?> service : services.values()) service.destroy();
		} finally {
			activities.clear();
			services.clear();
		}
	}

	/** Runs the main looper, its clock kept with real time, until done holds or 60 s pass. */
	public static void waitFor(BooleanSupplier done) {
		long start = System.currentTimeMillis(), last = start;
		while (!done.getAsBoolean()) {
			long now = System.currentTimeMillis();
			if (now - start > TIMEOUT) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the first broadcast the app sent with this action that matches. */
	public static Intent awaitBroadcast(String action, Predicate<Intent> match) {
		Intent[] found = new Intent[1];
		waitFor(() -> (found[0] = broadcast(action, match)) != null);
		return found[0];
	}

	public static Intent broadcast(String action, Predicate<Intent> match) {
		for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
			if (action.equals(i.getAction()) && match.test(i)) return i;
		return null;
	}
}
