/*
 * Drives the app from HomeActivity through a device connect to its registration request, and
 * checks what the app posts to a local RegistrationServer. Setup runs AsyncTask work inline and
 * clears the DeviceStateManager singleton, so the service builds a new one for this test's
 * application. Teardown stops both the host and the server.
 */
package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinelor.spp.host.ContactsStandIn;
import com.prinelor.spp.host.Host;
import com.prinelor.spp.host.StandInDevice;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private RegistrationServer server;

	@Before
	public void setUp() throws Exception {
		server = new RegistrationServer();
		// InlineExecutorService runs AsyncTask background work on the calling thread, so only the
		// post-execute step still waits on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// An earlier test's state manager is bound to that test's application: the service makes a new one.
		ReflectionHelpers.setStaticField(DeviceStateManager.class, "instance", null);
	}

	@After
	public void tearDown() {
		Host.stop();
		server.stop();
	}

	@Test
	public void sim1ImeiInfoFromTheDevicePostsItsImeiAsImei1AndTheRefusalLeavesUnregistered() throws Exception {
		StandInDevice device = new StandInDevice("00:11:22:33:44:55");
		ContactsStandIn.install();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Host.startService();
		AppSettings.setActiveMac(device.mac);
		// Option 1 asks the service to connect to the active MAC set just above.
		activity.sendBroadcast(ConnectOptionCommand.buildIntent(1));

		// The app asks for each SIM's IMEI info after the firmware reply.
		Host.waitFor(() -> !server.forms.isEmpty());
		// Runs the main-looper tasks the request queued, such as its post-execute step, before the
		// form count and the registered flag are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, server.forms.size());
		assertEquals(device.imei[0], server.forms.get(0).get("imei1"));
		assertFalse(PayQiAplication.registered);
	}
}
