// Stand-in for the update-check SDK HomeActivity calls, which no registry here serves.
// It only lets the app's code run: no update is looked for or offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean wifiOnly) {
	}

	public static void update(Context context) {
	}
}
