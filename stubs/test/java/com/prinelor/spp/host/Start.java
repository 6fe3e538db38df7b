package com.prinelor.spp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.AppSettings;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the host's part and no more. It pairs the device stand-in, which the app chose
 * in an earlier session, launches the manifest's launcher activity, starts what the app asks the
 * host to start (its service, the call screen), lets it connect, prints what the home screen shows
 * and saves it to target/home.png. Run: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		StandInDevice device = new StandInDevice("00:11:22:33:44:55");
		ContactsStandIn.install();
		AppSettings.getInstance(app);
		AppSettings.setActiveMac(device.mac);
		AppSettings.setStartup(true);

		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
				.asSubclass(Activity.class), main).setup().get();
		Host.startService();
		Host.startActivity();
		TextView operator = home.findViewById(R.id.txt_sim_2);
		Host.waitFor(() -> device.connected() && !operator.getText().toString().equals(app.getString(R.string.unknown)));
		long shown = System.currentTimeMillis() + 1500; // the next status broadcast reaches the status bar
		Host.waitFor(() -> System.currentTimeMillis() > shown);

		System.out.println("Tabs: " + describe(home.getWindow().getDecorView(), R.id.txt_home_sms,
				R.id.txt_home_call_log, R.id.txt_home_contact, R.id.txt_home_call, R.id.txt_home_setting));
		System.out.println("Status bar: " + describe(home.findViewById(R.id.idStatusBar)));
		System.out.println("Device row: " + describe(home.findViewById(R.id.setting_device_connection)));
		System.out.println("Device name row: " + describe(home.findViewById(R.id.setting_device_rename)));

		View decor = home.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
		Host.stop();
	}

	/** The texts and image names shown in a view, or in the given views under it. */
	private String describe(View view, int... ids) {
		StringBuilder shown = new StringBuilder();
		for (int id : ids) shown.append(describe(view.findViewById(id)));
		if (ids.length > 0 || view.getVisibility() != View.VISIBLE) return shown.toString();
		if (view instanceof TextView) shown.append('[').append(((TextView) view).getText()).append("] ");
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
			shown.append('<').append(app.getResources().getResourceEntryName(
					shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())).append("> ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown.append(describe(((ViewGroup) view).getChildAt(i)));
		return shown.toString();
	}
}
