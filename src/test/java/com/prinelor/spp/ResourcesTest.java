/*
 * Boots the app under Robolectric and checks that these all load: the manifest's application
 * class, a layout holding a custom view, fixed raw resource ids and a raw file's bytes.
 */
package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.prinelor.spp.widget.MmsSendingAnimation;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void manifestAndResourcesLoad() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof PayQiAplication);
		assertEquals(app, PayQiAplication.getInstance());

		// A null parent inflates the layout on its own, and mms_sending must start hidden.
		View bar = LayoutInflater.from(app).inflate(R.layout.title_bar, null);
		View sending = bar.findViewById(R.id.mms_sending);
		assertTrue(sending instanceof MmsSendingAnimation);
		assertEquals(View.GONE, sending.getVisibility());

		// TabSettingView compares ringtone URIs with these two literal ids.
		assertEquals(2131034113, R.raw.in_call_ringtone);
		assertEquals(2131034114, R.raw.nature);
		// Reads only the first four bytes and expects the ASCII tag "RIFF" there.
		InputStream in = app.getResources().openRawResource(R.raw.in_call_ringtone);
		byte[] head = new byte[4];
		assertEquals(4, in.read(head));
		in.close();
		assertEquals("RIFF", new String(head, "US-ASCII"));
	}
}
