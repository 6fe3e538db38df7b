/*
 * Opens the device list dialog on demand. The first call creates it with the activity's context
 * and handler and registers its receivers. Later calls reuse the stored dialog and show it only if
 * it is not already visible.
 */
package com.prinelor.spp;

import com.prinelor.spp.dialog.DeviceListDialog;
import com.prinelor.spp.dialog.DialogCallback;

final class HomeDialogCallback implements DialogCallback {
	final HomeActivity activity;

	HomeDialogCallback(HomeActivity homeactivity) {
		activity = homeactivity;
	}

	public final void execute() {
		if (activity.deviceListDialog == null) {
			activity.deviceListDialog = new DeviceListDialog(activity.context,
					activity.handler);
			// Receivers are registered once, at creation, because later calls skip this block.
			activity.deviceListDialog.registerReceivers();
		}

		if (activity.deviceListDialog != null
				&& !activity.deviceListDialog.isShowing()) {
			activity.deviceListDialog.show();
		}

	}
}
