/*
 * Checks SmsSender.lookupCarrier against a local CarrierLookupServer. The server's table maps the
 * first seven digits of a number to a region and carrier text. AsyncTask work runs inline, so each
 * lookup only needs the main looper idled before its result reaches the view.
 */
package com.prinelor.spp.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CarrierLookupTaskTest {
	private CarrierLookupServer server;

	@Before
	public void setUp() throws Exception {
		Map<String, String> table = new HashMap<String, String>();
		table.put("1380013", "Beijing Beijing\u79FB\u52A8");
		table.put("1301234", "Shanghai Shanghai\u8054\u901a");
		server = new CarrierLookupServer(table);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The same view is reused across calls, so a lookup that changes nothing leaves the previous
	 * text visible.
	 */
	private String lookup(String number, TextView view) {
		SmsSender.lookupCarrier(number, view);
		shadowOf(Looper.getMainLooper()).idle();
		return view.getText().toString();
	}

	@Test
	public void showsRegionAndCarrierOfKnownNumbersAndLeavesUnknownOnesAlone() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		// "13800138000" starts with key 1380013, and its region "Beijing Beijing" shows as
		// "Beijing-" followed by the carrier text.
		assertEquals("Beijing-\u79FB\u52A8", lookup("13800138000", view));
		assertEquals("Shanghai-\u8054\u901a", lookup("13012345678", view));
		// 1990000 is not in the table, so the view keeps the Shanghai text from the lookup before.
		assertEquals("Shanghai-\u8054\u901a", lookup("19900000000", view));
	}
}
