package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private RegistrationServer server;

	@Before
	public void setUp() throws Exception {
		server = new RegistrationServer();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sim1ImeiInfoPostsItsImeiAsImei1AndTheRefusalLeavesUnregistered() {
		// As HomeReceiver does on REPLYID_IMEI_INFO, after SIM 2 has reported.
		PayQiAplication.setImei2("860000000000002");
		PayQiAplication.setImei1("860000000000001");
		PayQiAplication.setMac("00:11:22:33:44:55");
		PayQiAplication.setEncryption("a1b2");
		PayQiAplication.checkRegistration();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, server.forms.size());
		Map<String, String> form = server.forms.get(0);
		assertEquals("1", form.get("type"));
		assertEquals("860000000000001", form.get("imei1"));
		assertEquals("860000000000002", form.get("imei2"));
		assertEquals("00:11:22:33:44:55", form.get("mac"));
		assertEquals("a1b2", form.get("encryption"));
		assertFalse(PayQiAplication.registered);
	}
}
