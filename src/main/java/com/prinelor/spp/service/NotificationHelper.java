/*
 * Keeps two status-bar notifications as a singleton: a main one for connection state or pending
 * events, and a call one for a caller message. Event bits (1 new message, 2 missed call)
 * accumulate in pendingEvents until resetEvents(). While any are pending, updateConnectionState
 * shows the event text instead of the state, with an icon chosen by connection state. Each display
 * rebuilds the stored Notification through Notification.Builder.recoverBuilder, so fields set on
 * the old object carry into the new one before title, text and intent are replaced.
 */
package com.prinelor.spp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.prinelor.spp.HomeActivity;
import com.prinelor.spp.R;
import com.prinelor.spp.packet.Logger;

public final class NotificationHelper {
    private static NotificationHelper instance = null;
    private Context context;
    /**
     * The two ids keep the main and call notifications separate, so each can be updated or
     * cancelled alone.
     */
    private final int mainNotificationId = 1364;
    private final int callNotificationId = 1365;
    private Notification mainNotification = null;
    private PendingIntent contentIntent = null;
    private NotificationManager notificationManager = null;
    private Notification callNotification = null;

    private boolean connected = false;
    private int pendingEvents = 0;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
            instance.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            instance.mainNotification = new Notification();
            // FLAG_NO_CLEAR keeps the user's clear-all action from removing the notification.
            instance.mainNotification.flags |= Notification.FLAG_NO_CLEAR;
            instance.mainNotification.ledOnMS = 300;
            instance.mainNotification.ledOffMS = 1000;

            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping either notification opens HomeActivity; NEW_TASK is needed because the start
            // may come from outside an activity.
            instance.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        return instance;
    }

    public final void cancelNotification() {
        Logger.logDebug("   Soc msg, cannel notification");
        // Removes only the main notification; the call notification is cancelled separately.
        notificationManager.cancel(mainNotificationId);
    }

    public final void showEventNotification(int eventType) {
        // OR keeps earlier events: after calls with 1 and then 2, pendingEvents is 3 and the
        // combined text shows. A call with 0 and nothing pending logs and returns without showing
        // anything.
        pendingEvents |= eventType;
        String eventMsg;

        // generate event description (bit 1: new message, bit 2: missed call)
        if (((pendingEvents & 1) != 0) && ((pendingEvents & 2) != 0))
            eventMsg = context.getResources().getString(R.string.notification_new_miss_call_sms);
        else if ((pendingEvents & 1) != 0)
            eventMsg = context.getResources().getString(R.string.notification_new_sms);
        else if ((pendingEvents & 2) != 0)
            eventMsg = context.getResources().getString(R.string.notification_new_miss_call);
        else {
            Logger.logDebug("Soc err, unknown notification type.");
            return; // unknown notification type
        }

        // define icon
        int icon = connected ? R.drawable.toolbar_soc_icon_message : R.drawable.toolbar_soc_icon_message_black;

        // show notification
        mainNotification.defaults &= ~Notification.DEFAULT_VIBRATE;
        // Clearing vibration and sound keeps each refresh of this long-lived notification silent.
        mainNotification.sound = null;
        mainNotification.icon = icon;
        // The rebuilt object replaces the field, so the next update starts from this one.
        mainNotification = Notification.Builder.recoverBuilder(context, mainNotification).setContentTitle(com.prinelor.spp.helper.AppVariant.getAppName(context)).setContentText(eventMsg).setContentIntent(contentIntent).build();

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Logger.logDebug("   Soc msg, show new notification");
        notificationManager.notify(mainNotificationId, mainNotification);
    }

    public final void showCallNotification(String msg) {
        // The call notification is created lazily on first use and then reused.
        if (callNotification == null) {
            callNotification = new Notification();
            callNotification.flags |= Notification.FLAG_NO_CLEAR;
            callNotification.ledOnMS = 300;
            callNotification.ledOffMS = 1000;
        }
        // getInstance normally sets contentIntent already; this rebuilds it if it is missing.
        if (contentIntent == null) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        // display notification
        callNotification.ledARGB = Color.BLUE;
        callNotification.icon = R.drawable.notify_calling;
        callNotification = Notification.Builder.recoverBuilder(context, callNotification).setContentTitle(com.prinelor.spp.helper.AppVariant.getAppName(context)).setContentText(msg).setContentIntent(contentIntent).build();
        notificationManager.notify(callNotificationId, callNotification);
    }

    public final void updateConnectionState(boolean state) {
        connected = state;
        // Pending events take priority; the event view is redrawn so its icon follows the new
        // connected value.
        if (pendingEvents != 0) showEventNotification(pendingEvents);
        else {
            // define notification string
            String stateMsg;
            int icon;
            if (state) {
                stateMsg = context.getResources().getString(R.string.connected);
                icon = R.drawable.toolbar_soc_icon;
                // Green LED when connected, red when not, with the 300/1000 ms timing set in
                // getInstance.
                mainNotification.ledARGB = Color.GREEN;
            } else {
                stateMsg = context.getResources().getString(R.string.disconnected);
                icon = R.drawable.toolbar_soc_icon_single;
                mainNotification.ledARGB = Color.RED;
            }

            // update the notification
            mainNotification.defaults &= ~Notification.DEFAULT_VIBRATE;
            mainNotification.sound = null;
            mainNotification.icon = icon;
            mainNotification = Notification.Builder.recoverBuilder(context, mainNotification).setContentTitle(com.prinelor.spp.helper.AppVariant.getAppName(context)).setContentText(stateMsg).setContentIntent(contentIntent).build();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Logger.logDebug("   Soc msg, show main notification");
            notificationManager.notify(mainNotificationId, mainNotification);
        }
    }

    /**
     * Clears the events, then redraws the plain connection-state view for the current state.
     */
    public final void resetEvents() {
        pendingEvents = 0;
        updateConnectionState(connected);
    }

    public final void cancelCallNotification() {
        Logger.logDebug("   Soc msg, cannel call notification");
        // Removes only the call notification, leaving the main one in place.
        notificationManager.cancel(callNotificationId);
    }
}
