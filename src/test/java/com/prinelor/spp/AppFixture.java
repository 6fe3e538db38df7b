package com.prinelor.spp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.prinelor.spp.host.ContactsStandIn;
import com.prinelor.spp.host.Host;
import com.prinelor.spp.host.StandInDevice;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.ConnectStatus;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the app as the host does, from the manifest's launcher activity, with the
 * service it asks for, and connects it to a paired device stand-in as the device dialog does.
 * Call Host.stop() after each test.
 */
public final class AppFixture {
	public static final String MAC = "00:11:22:33:44:55";

	private AppFixture() {
	}

	/** Launches the launcher activity and starts the service it asked the host to start. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() throws ReflectiveOperationException {
		ContactsStandIn.install();
		Application app = RuntimeEnvironment.getApplication();
		// App singletons outlive a test here: start as a fresh install, with no device to reconnect
		// to and without a state manager that an earlier test left.
		AppSettings.getInstance(app);
		AppSettings.setStartup(false);
		Field field = DeviceStateManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		DeviceStateManager stale = (DeviceStateManager) field.get(null);
		try {
			stale.destroy(); // stops its update thread; its receiver went with the earlier test
		} catch (RuntimeException e) {
		}
		field.set(null, null);
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		T activity = Robolectric.buildActivity((Class<T>) Class.forName(main.getComponent().getClassName()), main)
				.setup().get();
		Host.startService();
		return activity;
	}

	/** Makes a paired stand-in the active device and asks the service to connect to it. */
	public static StandInDevice connect(StandInDevice device) {
		AppSettings.setActiveMac(device.mac);
		AppSettings.setStartup(true);
		RuntimeEnvironment.getApplication().sendBroadcast(ConnectOptionCommand.buildIntent(1));
		awaitConnected(device);
		return device;
	}

	public static void awaitConnected(StandInDevice device) {
		Host.waitFor(() -> device.connected()
				&& DeviceStateManager.peekInstance().getConnectStatus() == ConnectStatus.CONNECTED);
	}
}
