/*
 * Hosts the main screen: a five-page ScrollLayout of message, call log, contacts, keypad and
 * settings tabs, with a row of check boxes and text labels that selectTab keeps in step with the
 * page shown. onCreate starts the background service if it is not already running. It registers
 * one broadcast receiver for the service's actions and content observers on the call log and
 * message URIs, and queues delayed messages to HomeHandler. Each lifecycle step (create, pause,
 * resume, destroy) sets a device mode on the shared DeviceStateManager and broadcasts the same
 * value through ClientStatusCommand. Methods such as updateCallLogTitle, updateMmsTitle,
 * refreshSimIcons and selectTab refresh parts of the screen and are package-private, within reach
 * of the Home* helper classes that are handed this activity.
 */
package com.prinelor.spp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.dialog.DeviceListDialog;
import com.prinelor.spp.dialog.SureOrCancelDialog;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ClientStatusCommand;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.widget.ScrollLayout;
import com.prinelor.spp.widget.StatusBarView;
import com.prinelor.spp.widget.TabCallLogView;
import com.prinelor.spp.widget.TabCallView;
import com.prinelor.spp.widget.TabCallback;
import com.prinelor.spp.widget.TabContactsView;
import com.prinelor.spp.widget.TabMmsListView;
import com.prinelor.spp.widget.TabSettingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

public class HomeActivity extends Activity  
{
    /**
     * Same object as this, kept as a field so the tab views and dialogs built in onCreate receive
     * the activity as their Context.
     */
    Context context = this;    
    /**
     * Created during construction, before onCreate, so the dialogs built in onCreate and onKeyDown
     * and the delayed messages queued in onCreate all go to this one HomeHandler.
     */
    Handler handler = new HomeHandler(this, (byte) 0); 
    
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager; 
    
    DeviceListDialog deviceListDialog = null;
    /**
     * The tab views are built only in onCreate, and the other methods use them without null
     * checks, so none of those methods may run before onCreate has finished.
     */
    TabContactsView contactsTab = null;
    TabCallLogView callLogTab = null;
    private TabCallView keypad = null;
    TabMmsListView mmsTab = null;
    TabSettingView settingTab = null;
    
    int screenWidth;
    ScrollLayout scrollLayout;
    
    private CheckBox contactCheckBox;
    private CheckBox callLogCheckBox;
    private CheckBox smsCheckBox;
    private CheckBox settingCheckBox;
    CheckBox callCheckBox;
    private TextView contactText;
    private TextView callLogText;
    private TextView smsText;
    private TextView settingText;
    private TextView callText;
    
    boolean simOneReady = false;
    boolean simTwoReady = false;
    boolean serviceRunning = false;
    
    ImageButton sim1Button;
    ImageButton sim2Button;
    
    /**
     * Shared device state: the lifecycle methods write the device mode into it, and
     * refreshSimIcons and onResume read SIM and call state from it.
     */
    DeviceStateManager deviceStateManager = null;
    AppSettings appSettings = null;
    
    private PayQiAplication payApp;
    
    // Passed along with the exit broadcast in onDestroy.
    boolean stopRequested = false;
    
    private ContentObserver callLogObserver;
    private ContentObserver mmsObserver;
    
    /**
     * Page that onResume reselects; the starting value 3 makes the keypad the first tab shown.
     */
    int lastTabIndex = 3;
    
    /**
     * Opaque ARGB label colors: the first for unselected tabs, the second for the selected tab.
     */
    private int normalColor = 0xff808080;
    private int selectedColor = 0xff0a5ffe;
    
    private TabCallback scrollListener = new HomeWidgetCallback(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Fetched first because updateCallLogTitle, called later in onCreate, reads its new-call
        // count.
        appSettings = AppSettings.getInstance(this);     
        
        // Registered before the service is started below, so the receiver is already listening
        // when the service begins sending its broadcasts.
        registerReceivers();
        
        // Avoids a second start when the service is already running; isServiceRunning compares
        // against the same string that is used here as the start action.
        serviceRunning = isServiceRunning(this);   
        if (serviceRunning == false)
        {
            startService(new Intent("com.prinelor.spp.service.SocBlueService"));
            Logger.logDebug("   Soc msg, start service.");
        }
        else
        {
            Logger.logDebug("   Soc msg, service is running.");
        }
        
        payApp = PayQiAplication.getInstance();
        
        MobclickAgent.setDebugMode(true);
        
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        
        Display mDisplay = getWindowManager().getDefaultDisplay();       
        screenWidth = mDisplay.getWidth();
        
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        
        setContentView(R.layout.home_ui);
        scrollLayout = (ScrollLayout)findViewById(R.id.home_content);
        
        // The keypad and call log tabs also receive this activity, while the other three tabs
        // receive only a Context.
        keypad = new TabCallView(context, this);
        callLogTab = new TabCallLogView(context, this);
        contactsTab = new TabContactsView(context);
        mmsTab = new TabMmsListView(context);
        settingTab = new TabSettingView(context);
        settingTab.setConnectivityManager(connectivityManager);
        settingTab.setWifiManager(wifiManager);
        
        // These five indices are the page numbers that selectTab, the Home*TabListener classes
        // and lastTabIndex all rely on: 0 messages, 1 call log, 2 contacts, 3 keypad, 4 settings.
        // Reordering the pages here means changing all of those to match.
        scrollLayout.addView(mmsTab, 0);        
        scrollLayout.addView(callLogTab, 1);
        scrollLayout.addView(contactsTab, 2);
        scrollLayout.addView(keypad, 3);
        scrollLayout.addView(settingTab, 4);
        
        contactCheckBox = (CheckBox)findViewById(R.id.checkbox_home_contact);
        callLogCheckBox = (CheckBox)findViewById(R.id.checkbox_home_call_log);
        smsCheckBox = (CheckBox)findViewById(R.id.checkbox_home_sms);
        settingCheckBox = (CheckBox) findViewById(R.id.checkbox_home_setting);
        callCheckBox = (CheckBox) findViewById(R.id.checkbox_home_call);
        
        contactText = (TextView) findViewById(R.id.txt_home_contact);
        callLogText = (TextView) findViewById(R.id.txt_home_call_log);
        smsText = (TextView) findViewById(R.id.txt_home_sms);
        settingText = (TextView) findViewById(R.id.txt_home_setting);
        callText = (TextView) findViewById(R.id.txt_home_call);
        
        // Each box has its own listener class, and selectTab checks and unchecks these same boxes,
        // so a page change made in code also reaches the tab bar.
        smsCheckBox.setOnCheckedChangeListener(new HomeMmsTabListener(this));
        callLogCheckBox.setOnCheckedChangeListener(new HomeCallLogTabListener(this));
        contactCheckBox.setOnCheckedChangeListener(new HomeContactsTabListener(this));
        callCheckBox.setOnCheckedChangeListener(new HomeCallTabListener(this));
        settingCheckBox.setOnCheckedChangeListener(new HomeSettingTabListener(this));
        
        scrollLayout.setScrollListener(scrollListener);
        
        // Device mode 1 is set here and the same value is broadcast further down; onPause,
        // onResume and onDestroy use 2, 3 and 4 in the same way.
        deviceStateManager = DeviceStateManager.peekInstance();
        deviceStateManager.setDeviceMode((byte) 1);
        
        settingTab.setConnectivityManager(connectivityManager);
        settingTab.setWifiManager(wifiManager);
        settingTab.setConnectionListener(new HomeDialogCallback(this));
        
        StatusBarView sbView = (StatusBarView)findViewById(R.id.idStatusBar);       
        // The dialog shares this activity's handler, and its receivers are registered now and
        // unregistered in onDestroy.
        deviceListDialog = new DeviceListDialog(context, handler);
        deviceListDialog.registerReceivers();
        sbView.register();
        
        // The dial buttons belong to the keypad tab, so they can be fetched only after that tab is
        // built; refreshSimIcons and resetConnectionState repaint them.
        sim1Button = keypad.getDial1Button();
        sim2Button = keypad.getDial2Button();
        
        contactsTab.registerObserver();
        // Both titles are set once from the current counts before any observer is registered.
        updateMmsTitle();
        updateCallLogTitle();
        
        ContentResolver resolver = getContentResolver();
        
        // Each observer watches its URI and all descendant URIs (the true argument) and is given a
        // Handler made on the main thread; both are unregistered in onDestroy.
        callLogObserver = new HomeCallLogObserver(this, new Handler());
        resolver.registerContentObserver(SocBlueUris.callLogItemUri, true, callLogObserver);
        
        resolver = getContentResolver();
        
        mmsObserver = new HomeMmsObserver(this, new Handler());
        resolver.registerContentObserver(SocBlueUris.mmsUri, true, mmsObserver);        
                
        this.sendBroadcast(ClientStatusCommand.buildIntent((byte) 1, false));
        
        // The delays order the three messages for HomeHandler: 112 after 50 ms, 111 after 110 ms,
        // and 10010 after ten seconds.
        handler.sendEmptyMessageDelayed(112, 50);       
        handler.sendEmptyMessageDelayed(111, 110);
        
        UmengUpdateAgent.update(this);

        handler.sendEmptyMessageDelayed(10010, 10000);
    
    }    
    
    /**
     * Each dial button shows the normal or the unavailable image depending on whether
     * DeviceStateManager reports that slot enabled, and the settings toggles are then refreshed
     * with false. resetConnectionState does the same repaint with both slots forced unavailable
     * and passes true instead.
     */
    void refreshSimIcons()
    {
        if (deviceStateManager.isSimEnabled((byte) 1) == true)
        {
            sim1Button.setImageResource(R.drawable.keypad_call_sim1_normal);
        }
        else
        {
            sim1Button.setImageResource(R.drawable.keypad_call_sim1_unavailable);
        }
        if (deviceStateManager.isSimEnabled((byte) 2) == true)
        {
            sim2Button.setImageResource(R.drawable.keypad_call_sim2_normal);
        }
        else
        {
            sim2Button.setImageResource(R.drawable.keypad_call_sim2_unavailable);
        }
        settingTab.refreshSimToggles(false);
    }
    
    /**
     * Called by HomeReceiver when the device disconnects.
     */
    static void handleConnectChange(HomeActivity activity)
    {
        activity.resetConnectionState();
    }
    
    /**
     * Without the device no SIM can be used: both dial buttons show unavailable and the data
     * toggles go off.
     */
    void resetConnectionState()
    {
        sim1Button.setImageResource(R.drawable.keypad_call_sim1_unavailable);
        sim2Button.setImageResource(R.drawable.keypad_call_sim2_unavailable);
        settingTab.refreshSimToggles(true);
    }
    
    /**
     * Colors the given page's label with selectedColor and the other four with normalColor, checks
     * that page's box if it is not already checked, and unchecks the other boxes. Case 3 returns
     * early because the shared final step would uncheck the keypad box it has just checked; any
     * index outside 0 to 4 changes nothing. Example: selectTab(1) highlights the call log label,
     * checks its box, and unchecks messages, contacts, settings and finally keypad.
     */
    void selectTab(int index)
    {
        switch (index)
        {
            // Message
            case 0:
                callText.setTextColor(normalColor);
                contactText.setTextColor(normalColor);
                callLogText.setTextColor(normalColor);
                smsText.setTextColor(selectedColor);
                settingText.setTextColor(normalColor);
                
                callLogCheckBox.setChecked(false);
                if (smsCheckBox.isChecked() == false)
                {
                    smsCheckBox.setChecked(true);
                }
                contactCheckBox.setChecked(false);
                settingCheckBox.setChecked(false);
                break;
                
            // Call Log
            case 1:
                callLogText.setTextColor(selectedColor);
                smsText.setTextColor(normalColor);
                callText.setTextColor(normalColor);
                contactText.setTextColor(normalColor);
                settingText.setTextColor(normalColor);
                
                if (callLogCheckBox.isChecked() == false)
                {
                    callLogCheckBox.setChecked(true);
                }
                smsCheckBox.setChecked(false);
                contactCheckBox.setChecked(false);
                settingCheckBox.setChecked(false);
                break;
            // Contacts 
            case 2:
                smsText.setTextColor(normalColor);
                callText.setTextColor(normalColor);
                callLogText.setTextColor(normalColor);
                contactText.setTextColor(selectedColor);
                settingText.setTextColor(normalColor);
                
                callLogCheckBox.setChecked(false);
                smsCheckBox.setChecked(false);
                if (contactCheckBox.isChecked() == false)
                {
                    contactCheckBox.setChecked(true);
                }
                settingCheckBox.setChecked(false);
                break;
            
            // Keypad
            case 3:
                contactText.setTextColor(normalColor);
                callText.setTextColor(selectedColor);
                callLogText.setTextColor(normalColor);
                smsText.setTextColor(normalColor);
                settingText.setTextColor(normalColor);
                
                callLogCheckBox.setChecked(false);
                smsCheckBox.setChecked(false);
                contactCheckBox.setChecked(false);
                settingCheckBox.setChecked(false);
                if (callCheckBox.isChecked() == false)
                {
                    callCheckBox.setChecked(true);
                }
                return;
                
            // Setting
            case 4:
                callText.setTextColor(normalColor);
                contactText.setTextColor(normalColor);
                callLogText.setTextColor(normalColor);
                smsText.setTextColor(normalColor);
                settingText.setTextColor(selectedColor);
                
                callLogCheckBox.setChecked(false);
                smsCheckBox.setChecked(false);
                contactCheckBox.setChecked(false);
                if (settingCheckBox.isChecked() == false)
                {
                    settingCheckBox.setChecked(true);
                }
                break;
                
            default:
                return;
        }

        // Reached only from cases 0, 1, 2 and 4.
        callCheckBox.setChecked(false);
    }

    /**
     * One receiver, statusReceiver, takes every action listed; it is created during field
     * initialization, so it already exists when onCreate calls this method.
     */
    private void registerReceivers() 
    {
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("socblue.action.SERVICE_RUN_COMPELETED");
        statusFilter.addAction("socblue.action.DEV_STATUS_EVT");
        statusFilter.addAction("socblue.action.REPLYID_PHONE_BOOK_SYNC");
        statusFilter.addAction("socblue.action.REPLYID_PHONE_BOOK_CHECK");
        statusFilter.addAction("socblue.action.REPLYID_TIMEOUT");
        statusFilter.addAction("socblue.action.FIRMWARE_EVENT");
        statusFilter.addAction("socblue.action.REPLYID_SMS");
        statusFilter.addAction("socblue.action.REPLYID_IMEI_INFO");
        statusFilter.addAction("com.raldatec.action.go.call.tab");
        statusFilter.addAction("com.socblue.callog.update");
        statusFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        statusFilter.addAction("socblue.action.REPLYID_CHECK_BIND");
        statusFilter.addAction("socblue.action.NOTIFY_CHK_VOICE_ENHANCE");
        statusFilter.addAction("socblue.action.NOTIFY_CHECK_DEVICE_VIBRATOR");
        statusFilter.addAction("socblue.action.REQUESTID_NETWORK_ENABLE");
        statusFilter.addAction("socblue.action.REPLYID_APN_CONFIG");
        statusFilter.addAction("socblue.action.CONNECT_CHANGE_EVT");
        registerReceiver(statusReceiver, statusFilter);
    }
    
    /**
     * Example: a new-call count of 3 shows the trimmed call log string followed by "(3)", while a
     * count of 0 or less shows the plain string. onPause sets the count back to 0.
     */
    void updateCallLogTitle()
    {
        if (appSettings.getNewCallCount() <= 0)
        {
            callLogText.setText(context.getResources()
                                       .getString(R.string.call_log).trim());
        }
        else
        {
            callLogText.setText(context.getResources()
                                       .getString(R.string.call_log)
                                       .trim() + "(" + 
                                Integer.toString(appSettings.getNewCallCount())
                                       .trim() + ")");
        }        
    }
    
    /**
     * Request code 0 stores the picked ringtone through updatePhoneRingtone and code 1 through
     * updateNotificationRingtone. A cancelled pick or a null picked URI, which RingtoneManager uses for
     * silent, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        
        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        if (uri != null)
        {
            switch(requestCode)
            {
               case 0:
                   settingTab.updatePhoneRingtone(getRingtoneTitle(uri), uri.toString());
                   break;
               
               case 1:
                   settingTab.updateNotificationRingtone(getRingtoneTitle(uri), uri.toString());
                   break;
                   
               default:
                   break;
            }
        }
    }    
    
    private String getRingtoneTitle(Uri uri) 
    {  
        String retTitle = null;
        if (null != uri
                && uri.toString().equals("content://settings/system/ringtone")) 
        {
            retTitle = context.getString(R.string.systemRington);
        }
        else
        {       
            String ringtoneURIStr = uri.toString();
            
            Logger.logDebug("uri: " + uri);
            
            if(ringtoneURIStr.substring(0, 7).equals("file://"))
            {
                try
                {
                    retTitle = ringtoneURIStr.substring(ringtoneURIStr.lastIndexOf("/") + 1, ringtoneURIStr.length());
                }
                catch (IndexOutOfBoundsException e)
                {
                    Toast.makeText(this, 
                            this.getResources().getString(R.string.media_file_no_found), 
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (ringtoneURIStr.substring(0, 10).equals("content://"))
            {
                Cursor cursor = getContentResolver().query(uri,
                        new String[] { "_data", "title" }, null, null, null);                
                cursor.moveToFirst();
                if (cursor.getCount() > 0)
                {
                    // 如果query到结果，将第一条结果的"_data"看做是一个路径，取其中的文件名
                    String mAddress = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    retTitle = mAddress.substring(mAddress.lastIndexOf("/") + 1, mAddress.length());
                }
                cursor.close();
            }
        }
        
        return retTitle;
    }
    
    /**
     * Counts rows of the message URI whose type is 0 and shows that count after the trimmed
     * message label, so two rows give the label followed by "(2)". Zero rows show the bare label,
     * and a null cursor leaves the text as it was.
     */
    void updateMmsTitle() 
    {
        Cursor querCursor = getContentResolver().query(SocBlueUris.mmsUri, 
                                                       new String[]{"_id"}, 
                                                       "type=0", 
                                                       null, null);
        if(querCursor != null)
        {
            int count = querCursor.getCount();   
            if(count == 0)
            {
                smsText.setText(getResources().getString(R.string.mms).trim());
            }
            else
            {
                smsText.setText(getResources().getString(R.string.mms).trim() +
                            "(" + Integer.toString(count).trim() + ")");
            }   
            querCursor.close();
        }
    }    
    
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back does not finish the activity directly: it shows a SureOrCancelDialog wired to the
        // shared handler with code 1 and consumes the key by returning true. Every other key gets
        // the default handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK: 
                SureOrCancelDialog dialog = new SureOrCancelDialog(this, 
                                                                   handler,
                                                                   1,
                                                                   null);
                dialog.show();               
                break;
            
            default:
                return super.onKeyDown(keyCode, event);
        }
        
        return true;
    }
    
    /**
     * Undoes what onCreate registered: the status bar, the receiver, both observers, the contacts
     * observer and the dialog's receivers. Mode 4 is set and broadcast first, with stopRequested
     * as its flag.
     */
    @Override
    protected void onDestroy()
    {
        StatusBarView sbView = (StatusBarView)findViewById(R.id.idStatusBar);
        sbView.unregister();
        
        deviceStateManager.setDeviceMode((byte) 4);   
        this.sendBroadcast(ClientStatusCommand.buildIntent((byte) 4, stopRequested));
        this.unregisterReceiver(statusReceiver);
        getContentResolver().unregisterContentObserver(callLogObserver);
        getContentResolver().unregisterContentObserver(mmsObserver);
        contactsTab.unregisterObserver();
        
        deviceListDialog.unregisterReceivers();
        deviceListDialog = null;
        
        super.onDestroy();
        System.exit(0);
    }
        
    @Override
    protected void onPause() 
    {
        super.onPause();
        
        // Mode 2 is set and broadcast. Both new-call and new-message counts are then cleared, so
        // updateCallLogTitle shows no count the next time it runs.
        deviceStateManager.setDeviceMode((byte) 2);    
        this.sendBroadcast(ClientStatusCommand.buildIntent((byte) 2, false));
        
        appSettings.setNewCallCount(0);
        appSettings.setNewSmsCount(0);
        
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        MobclickAgent.onResume(this);

        // Mode 3 is set and broadcast. Unless DeviceStateManager reports a call state of type 3,
        // the dial screen is opened on top through DialCallActivity.createDialIntent. The tab from
        // lastTabIndex is then reselected and the SIM icons repainted, since SIM state may have
        // changed while the activity was paused.
        deviceStateManager.setDeviceMode((byte) 3);    
        this.sendBroadcast(ClientStatusCommand.buildIntent((byte) 3, false));
        
        if (deviceStateManager.getCallState().type != 3)
        {
            startActivity(DialCallActivity.createDialIntent(2, (byte) -2, null));
        }
        
        selectTab(lastTabIndex);
        refreshSimIcons();
    }
    
    /**
     * Scans every running service (limit Integer.MAX_VALUE) for the class name that onCreate uses
     * as its start action, and returns false if nothing matches or the list is empty.
     */
    static boolean isServiceRunning(Context context) 
    {
        boolean serviceRunning = false;
        ActivityManager activityService = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        List<RunningServiceInfo> myServiceRunningList = activityService.getRunningServices(Integer.MAX_VALUE);

        for(RunningServiceInfo serviceInfo : myServiceRunningList) 
        {
            if("com.prinelor.spp.service.SocBlueService".equals(serviceInfo.service.getClassName())) 
            {
                serviceRunning = true;
                break;
            }
        }             

        return serviceRunning;
    }

    /**
     * Initialized with the other fields at construction, so registerReceivers in onCreate can use
     * it even though it is declared last.
     */
    BroadcastReceiver statusReceiver = new HomeReceiver(this);
}
