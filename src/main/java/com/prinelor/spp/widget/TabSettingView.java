/*
 * Builds the settings tab: it inflates one layout, binds its rows to click and check listeners,
 * restores toggle states from AppSettings and hides the SIM rows the device variant lacks. The
 * listener classes in this package act on it through package-private fields such as context,
 * deviceManager, simToggles, simEnabled, vibratorToggle and syncProgressDialog. Device state
 * arrives later through setImeiTexts, setSimTexts, setVibratorEnabled and refreshSimToggles.
 * Contact sync runs in order: a click sends a check request or opens a SIM chooser,
 * onSyncCheckMessage asks for confirmation, and onSyncProgress reports progress and closes the
 * progress dialog.
 */
package com.prinelor.spp.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.prinelor.spp.R;
import com.prinelor.spp.dialog.DialogCallback;
import com.prinelor.spp.dialog.NumberSimChooseDialog;
import com.prinelor.spp.helper.AppVariant;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.PhoneBookCheckEvt;
import com.prinelor.spp.packet.PhoneBookSyncEvt;
import com.prinelor.spp.packet.PhonebookCheckRequest;
import com.prinelor.spp.packet.ConnectStatus;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own rows and section headers, telling them apart by view id
 * in onClick.
 */
public class TabSettingView extends FrameLayout implements View.OnClickListener {
	
	/**
	 * Section headers: taps on the first four expand or collapse the matching settingItemLinear
	 * body and swap the matching arrowItem image, and the fifth is hidden at startup.
	 */
	private RelativeLayout settingItemRelative1, settingItemRelative2, settingItemRelative3, settingItemRelative4, settingItemRelative5;
	private ImageView arrowItem1, arrowItem2, arrowItem3, arrowItem4;
	private LinearLayout settingItemLinear1, settingItemLinear2, settingItemLinear3, settingItemLinear4;
	private LinearLayout deviceConnectionLayout;

	/* Globals */
	AppSettings settingsStore = null;
	private LinearLayout callRingtoneLayout = null;
	private LinearLayout smsRingtoneLayout = null;
	private LinearLayout renameLayout = null;
	/**
	 * Must be assigned and showing before onSyncProgress is called, because every status branch
	 * dereferences it. Status 0 only updates its message, and every other status dismisses it.
	 */
	ProgressDialog syncProgressDialog = null;
	/**
	 * Taken from DeviceStateManager.peekInstance() during initViews and consulted for SIM
	 * presence, SIM codes and connect status.
	 */
	DeviceStateManager deviceManager = null;
	Context context;
    /**
     * Index i holds the toggle for SIM i+1. All four toggles get click listeners even when the
     * device variant hides some of their rows.
     */
    TextView[] simToggles = new TextView[4];
    private TextView[] simApnLabels = new TextView[4];
    /**
     * Static, so one on/off array is shared by every TabSettingView instance.
     * SimToggleClickListener keeps at most one entry true, and refreshSimToggles(true) clears all
     * of them.
     */
    static boolean[] simEnabled = new boolean[4];
    boolean initialized = false;
	Context appContext;
	
	/**
	 * Run when the device connection row is tapped; while it is null, that tap does nothing.
	 */
	DialogCallback connectionListener = null;
    
    private View rootView;
	
	private TextView simText1, simText2, imeiText1, imeiText2;
	ToggleButton vibratorToggle;
	private ToggleButton connectedToggle, testDataToggle;
	private TextView vibratorLabel;
	
	private ConnectivityManager connectivityManager;
	 private WifiManager wifiManager;

    public void setConnectivityManager(ConnectivityManager connManager) {
        this.connectivityManager = connManager;
    }
    
    public void setWifiManager(WifiManager wifiManager)  {
        this.wifiManager = wifiManager;
        
    }

	
	/**
	 * Both constructors keep the context and build the whole view at once. Field initializers such
	 * as the SIM arrays and handler have already run by the time initViews starts.
	 */
	public TabSettingView( Context context ) {
		super(context);
		this.appContext = context;
		initViews(context);
	}
	
	public TabSettingView( Context context, AttributeSet attrs ) {
		super(context, attrs);
		this.appContext = context;
		initViews(context);
	}	
	
	private void initViews(Context appContext) {

		LayoutInflater layoutInflater =  LayoutInflater.from(appContext);
		// Inflated without a parent and then added to this FrameLayout, so the inflated tree
		// becomes a child of this view.
		View view = layoutInflater.inflate(R.layout.tab_setting, null);
		addView(view);
		
		/* Set up various variables */
		this.context = appContext;
		this.settingsStore = AppSettings.getInstance(appContext);
		this.deviceManager = DeviceStateManager.peekInstance();
		
		rootView = view;
		
		// SIM network toggles and their APN labels
		simToggles[0] = (TextView)view.findViewById(R.id.toggleButton_network1);
		simToggles[1] = (TextView)view.findViewById(R.id.toggleButton_network2);
		simToggles[2] = (TextView)view.findViewById(R.id.toggleButton_network3);
		simToggles[3] = (TextView)view.findViewById(R.id.toggleButton_network4);
		simApnLabels[0] = (TextView)view.findViewById(R.id.txt_single_setting_apnName_sim1);
		simApnLabels[1] = (TextView)view.findViewById(R.id.txt_single_setting_apnName_sim2);
		simApnLabels[2] = (TextView)view.findViewById(R.id.txt_single_setting_apnName_sim3);
		simApnLabels[3] = (TextView)view.findViewById(R.id.txt_single_setting_apnName_sim4);
		 testDataToggle = (ToggleButton) view.findViewById(R.id.togBtn_test_data);
		// Device - connection 
		deviceConnectionLayout = (LinearLayout)view.findViewById(R.id.setting_device_connection);
		deviceConnectionLayout.setOnClickListener(this);
		
		LinearLayout conLayout = (LinearLayout)view.findViewById(R.id.setting_connected_voice);
		connectedToggle = (ToggleButton) conLayout.findViewById(R.id.toggleButton1);
		TextView label = (TextView) (conLayout).findViewById(R.id.textView1);
		label.setText(context.getString(R.string.settings_connected_setting));
		// The listener is attached before the stored value is applied, so restoring a checked
		// state writes that same value back through AppSettings.setConnectRing.
		connectedToggle.setOnCheckedChangeListener(new ConnectedCheckListener(this));
		
		connectedToggle.setChecked(AppSettings.isConnectRing());
		
		LinearLayout vLayout = (LinearLayout)view.findViewById(R.id.setting_device_vibrator);
		vibratorToggle = (ToggleButton)vLayout.findViewById(R.id.toggleButton1);
		vibratorLabel = (TextView) vLayout.findViewById(R.id.textView1);
		vibratorLabel.setText(context.getString(R.string.settings_vibrator_device));
		// The vibrator row starts greyed out, unchecked and not clickable; setVibratorEnabled
		// makes it usable once the device reports its state.
		vibratorLabel.setTextColor(Color.GRAY);
		vibratorToggle.setClickable(false);
		vibratorToggle.setChecked(false);
		
		// Attached only after setChecked(false), so building the view sends no vibrator request.
		vibratorToggle.setOnCheckedChangeListener(new VibratorCheckListener(this));
		
		renameLayout = (LinearLayout)view.findViewById(R.id.setting_device_rename);
		renameLayout.setOnClickListener(this);
		TextView label2 = (TextView) (renameLayout).findViewById(R.id.textView1);
		label2.setText(context.getString(R.string.settings_device));
		
		
		// Sync contacts data
		LinearLayout syncContactsLL = (LinearLayout)view.findViewById(R.id.setting_sync_contacts);
		syncContactsLL.setOnClickListener(this);
		TextView syncContactsLabel = (TextView) syncContactsLL.findViewById(R.id.textView1);
		syncContactsLabel.setText(context.getString(R.string.settings_sync_contacts));
		
		// Customize - call ringtone
		LinearLayout callRingtoneLayout = (LinearLayout)view.findViewById(R.id.setting_call_rington);
		callRingtoneLayout.setOnClickListener(this);
		label = (TextView) (callRingtoneLayout).findViewById(R.id.textView1);
		label.setText(context.getString(R.string.settings_ringtone_phone));

		ToggleButton callRingToggle = ((ToggleButton) (callRingtoneLayout.findViewById(R.id.toggleButton1)));
		callRingToggle.setChecked(AppSettings.isOpenRingtoneCall());
		callRingToggle.setOnClickListener(new SettingToggleOneListener(this));
		// Kept in the field because refreshLabels reads its second text view; the SMS row below is
		// kept the same way.
		this.callRingtoneLayout = callRingtoneLayout;

		// Customize - sms ringtone
		LinearLayout smsRingtoneLayout = (LinearLayout)view.findViewById(R.id.setting_sms_rington);
		smsRingtoneLayout.setOnClickListener(this);
		label = (TextView) (smsRingtoneLayout).findViewById(R.id.textView1);
		label.setText(context.getString(R.string.settings_ringtone_notification));  
		ToggleButton smsRingToggle = ((ToggleButton) (smsRingtoneLayout.findViewById(R.id.toggleButton1)));
	        smsRingToggle.setChecked(AppSettings.isOpenRingtoneSms());
		smsRingToggle.setOnClickListener(new SettingToggleTwoListener(this));
		this.smsRingtoneLayout = smsRingtoneLayout;

		
		// Customize - call vibrator
		LinearLayout callVibratorLayout = (LinearLayout)view.findViewById(R.id.setting_call_vibrator);		
		label = (TextView) (callVibratorLayout).findViewById(R.id.textView1);
		label.setText(context.getString(R.string.settings_vibrator_phone));	

		ToggleButton callVibratorToggle = ((ToggleButton) (callVibratorLayout.findViewById(R.id.toggleButton1)));
		callVibratorToggle.setChecked(AppSettings.isCallVibrator());
		callVibratorToggle.setOnClickListener(new SettingToggleThreeListener(this));

		
		LinearLayout smsVibratorLayout = (LinearLayout)view.findViewById(R.id.setting_sms_vibrator);		
		label = (TextView) (smsVibratorLayout).findViewById(R.id.textView1);
		label.setText(context.getString(R.string.settings_vibrator_sms));

		ToggleButton smsVibratorToggle = ((ToggleButton) (smsVibratorLayout.findViewById(R.id.toggleButton1)));
		smsVibratorToggle.setChecked(AppSettings.isSmsVibrator());
		smsVibratorToggle.setOnClickListener(new SettingToggleFourListener(this));
		
		// Must run only after renameLayout, callRingtoneLayout and smsRingtoneLayout are assigned,
		// since refreshLabels dereferences all three.
		refreshLabels();
		settingItemRelative1 = (RelativeLayout)rootView.findViewById(R.id.relative_setting_item_1);
		settingItemRelative2 = (RelativeLayout)rootView.findViewById(R.id.relative_setting_item_2);
		settingItemRelative3 = (RelativeLayout)rootView.findViewById(R.id.relative_setting_item_3);
		settingItemRelative4 = (RelativeLayout)rootView.findViewById(R.id.relative_setting_item_4);
		settingItemRelative5 = (RelativeLayout)rootView.findViewById(R.id.relative_setting_item_5);
		
		
		settingItemRelative5.setVisibility(View.GONE);
		
		
		settingItemLinear1 = (LinearLayout)rootView.findViewById(R.id.linear_setting_item_1);
		settingItemLinear2 = (LinearLayout)rootView.findViewById(R.id.linear_setting_item_2);
		settingItemLinear3 = (LinearLayout)rootView.findViewById(R.id.linear_setting_item_3);
		settingItemLinear4 = (LinearLayout)rootView.findViewById(R.id.linear_setting_item_4);
		
		arrowItem1 = (ImageView)rootView.findViewById(R.id.image_setting_item_1);
		arrowItem2 = (ImageView)rootView.findViewById(R.id.image_setting_item_2);
		arrowItem3 = (ImageView)rootView.findViewById(R.id.image_setting_item_3);
		arrowItem4 = (ImageView)rootView.findViewById(R.id.image_setting_item_4);
		
		settingItemRelative1.setOnClickListener(this);
		settingItemRelative2.setOnClickListener(this);
		settingItemRelative3.setOnClickListener(this);
		settingItemRelative4.setOnClickListener(this);
		
		// Looked up from this view rather than rootView; both lookups find them because rootView
		// is a child of this view.
		imeiText1 = (TextView)findViewById(R.id.txt_imei_1);
		imeiText2 = (TextView)findViewById(R.id.txt_imei_2);

		simText1 =  (TextView)findViewById(R.id.txt_sim_1);
		simText2 =  (TextView)findViewById(R.id.txt_sim_2);
		
		// All four section bodies start collapsed with closed arrows, which matches the GONE state
		// that toggleSettingItem checks.
		settingItemLinear1.setVisibility(View.GONE);
		settingItemLinear2.setVisibility(View.GONE);
		settingItemLinear3.setVisibility(View.GONE);
		settingItemLinear4.setVisibility(View.GONE);
		
		arrowItem1.setBackgroundResource(R.drawable.setting_parrent_close);
		arrowItem2.setBackgroundResource(R.drawable.setting_parrent_close);
		arrowItem3.setBackgroundResource(R.drawable.setting_parrent_close);
		arrowItem4.setBackgroundResource(R.drawable.setting_parrent_close);

		testDataToggle.setOnCheckedChangeListener(new TestDataCheckListener(this));

		// Each toggle gets its own listener carrying its index, so a tap on toggle 1 acts on SIM
		// 2.
		for ( int ii = 0; ii < simToggles.length; ii++ ) {
		    simToggles[ii].setOnClickListener(new SimToggleClickListener(this, ii));
		}

		// Starts with every SIM marked off and unclickable until refreshSimToggles(false) is
		// called with device state.
		this.refreshSimToggles(true);
		
		// The SocBlue variant hides the SIM 2 network row, and any variant other than 4S hides the
		// SIM 3 and SIM 4 rows.
		if( AppVariant.isSocBlueSeries(appContext) ) {
			view.findViewById(R.id.linear_setting_sim2_network).setVisibility(View.GONE);
			view.findViewById(R.id.txt_setting_sim2_network).setVisibility(View.GONE);
	    }
		
		if( !AppVariant.is4SSeries(appContext) ) {
			view.findViewById(R.id.linear_setting_sim3_network).setVisibility(View.GONE);
			view.findViewById(R.id.txt_setting_sim3_network).setVisibility(View.GONE);
			view.findViewById(R.id.linear_setting_sim4_network).setVisibility(View.GONE);
			view.findViewById(R.id.txt_setting_sim4_network).setVisibility(View.GONE);
		}
		
		// Placeholders shown until setImeiTexts and setSimTexts supply values. Those setters skip
		// null, so a null never clears these texts.
		this.imeiText1.setText(this.context.getString(R.string.about_unknow));
		this.imeiText2.setText(this.context.getString(R.string.about_unknow));
		this.simText1.setText(this.context.getString(R.string.unknown));
		this.simText2.setText(this.context.getString(R.string.unknown));
	}
	
	/* Expand or collapse a settings section and update its arrow */
	private static void toggleSettingItem(LinearLayout layout, ImageView arrow){
		
		// Anything other than VISIBLE, including INVISIBLE, counts as collapsed and is opened.
		if(layout.getVisibility()== View.VISIBLE){
			layout.setVisibility(View.GONE);
			arrow.setBackgroundResource(R.drawable.setting_parrent_close);
		}else{
			layout.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.setting_parrent_open);			
		}			
	}
	

	/* Updating device name & ringtones */
	private void refreshLabels() {
		/* Phone ringtone */
		TextView label = (TextView) callRingtoneLayout.findViewById(R.id.textView2);
		// Ringtone names come from the settingsStore instance, while the device name comes from
		// the static AppSettings getter.
		label.setText(this.settingsStore.getPhoneRingtone());
		// Notification ringtone
		label = (TextView) smsRingtoneLayout.findViewById(R.id.textView2);
		label.setText(this.settingsStore.getNotificationRingtone());
		// Device name
		label = (TextView) renameLayout.findViewById(R.id.textView2);
		label.setText(AppSettings.getDeviceName(appContext));
	}

	private void showAlert( String title,
						   String message ) {
		Context dialogContext = this.getContext();
		/* Display Alert Dialog */
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		// A null title leaves the dialog without one, and the message is set in every case.
		if ( title != null ) {
			builder.setTitle(title);
		}

		builder.setMessage(message);
		builder.setPositiveButton(dialogContext.getString(R.string.ok), new DialogOkListener(this));
		builder.create().show();
	}

	public final void setConnectionListener(DialogCallback listener) {
	    this.connectionListener = listener;
	}
	
	/** Set the IMEI strings to display - do not allow to clear out (set to null) */
	public final void setImeiTexts(String imei1, String imei2) {
	    if ( imei1 != null ) {
	        this.imeiText1.setText(imei1);
	    }
	    if ( imei2 != null ) {
	        this.imeiText2.setText(imei2);
	    }
	}

	/** Set the vibrator status */
	public final void setVibratorEnabled(boolean enable) {
	    // The row is enabled whatever the value: the label turns black, and the toggle is made
	    // clickable at the end in both branches. setChecked notifies VibratorCheckListener when
	    // the checked state actually changes, which broadcasts a vibrator request. The stored
	    // preference is written only when it differs from enable, for example enable true while
	    // the stored value is false.
	    this.vibratorLabel.setTextColor(Color.BLACK);
	    this.vibratorToggle.setChecked(enable);
	    if ( enable && !AppSettings.isVibratorDevice() ) {
		AppSettings.setVibratorDevice(enable);
		this.vibratorToggle.setClickable(true);
	    }
	    else if ( !enable && AppSettings.isVibratorDevice() ) {
		AppSettings.setVibratorDevice(enable);
	    }
	    vibratorToggle.setClickable(true);
	}

	/** Set SIM strings to display - do not allow to be cleared by setting them to null */
	public final void setSimTexts(String sim1, String sim2) {
	    if ( sim1 != null ) {
	        this.simText1.setText(sim1);
	    }
	    if ( sim2 != null ) {
	        this.simText2.setText(sim2);
	    }
	}

	/** Refresh the SIM toggles - enabling them if they should be clickable */
	public final void refreshSimToggles(boolean resetToOff) {
	    // Marks every SIM off, greys it out and makes it unclickable without consulting the
	    // device, which also drops any SIM the user had switched on.
	    if ( resetToOff ) {
		for ( int ii = 0; ii < simToggles.length; ii++ ) {
		    simEnabled[ii] = false;
		    this.simApnLabels[ii].setTextColor(Color.GRAY);
		    this.simToggles[ii].setBackgroundResource(R.drawable.settings_off);
		    this.simToggles[ii].setClickable(false);
		}
	    }
	    // Decide what the toggles should be and set their clickable states
	    else {
		// Set the toggles clickable or not based on whether we have a SIM inserted
		for ( int ii=0; ii < simToggles.length; ii++ ) {
		    // SIM numbers are one-based, so index 0 asks about SIM 1. A present SIM keeps its
		    // simEnabled state and shows on or off to match. An absent SIM is shown off and made
		    // unclickable, but its simEnabled entry is left unchanged.
		    if ( this.deviceManager.isSimEnabled((byte)(ii+1)) ) {
		        this.simApnLabels[ii].setTextColor(Color.BLACK);
			this.simToggles[ii].setClickable(true);
			if ( simEnabled[ii] ) {
		            this.simToggles[ii].setBackgroundResource(R.drawable.settings_on);
			} else {
	                    this.simToggles[ii].setBackgroundResource(R.drawable.settings_off);
			}
		    }
		    else {
		        this.simApnLabels[ii].setTextColor(Color.GRAY);
		        this.simToggles[ii].setBackgroundResource(R.drawable.settings_off);
		        this.simToggles[ii].setClickable(false);
		    }
		}
	    }
	}

	/** Store the chosen notification ringtone and refresh the labels */
	public final void updateNotificationRingtone(String name, String path) {
	    // Persists the name and path, then refreshLabels redraws all three labels, not only the
	    // changed ringtone.
	    AppSettings.setNotificationRingtone(name, path);
	    refreshLabels();
	}

	/** Store the chosen phone ringtone and refresh the labels */
	public final void updatePhoneRingtone(String name, String path) {
	    AppSettings.setPhoneRingtone(name, path);
	    refreshLabels();
	}

	/**
	 * Asks the user to confirm a contact sync for SIM evt.simNum, showing evt.usedCount as the
	 * count in use. OK passes that SIM number to SyncConfirmListener.
	 */
	public final void onSyncCheckMessage(PhoneBookCheckEvt evt) {
	    Logger.logDebug("   Soc msg, had check sim contacts, had use: " + evt.usedCount + ", total: " + evt.totalCount);
	    String msg = context.getString(R.string.settings_dialog_sync_confirm1);
	    // The message is the first string with the used count appended, a newline, then the second
	    // string; usedCount 12 puts 12 at the end of the first line. totalCount appears only in
	    // the log.
	    msg = msg + evt.usedCount + "\n";
	    msg = msg + context.getString(R.string.settings_dialog_sync_confirm2);

	    // Passed to the OK listener so that the sync targets the SIM this check came from.
	    byte simCard = evt.simNum;
	    
	    Context appContext = this.getContext();
	    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
	    builder.setMessage(msg);
	    builder.setPositiveButton(appContext.getString(R.string.ok),
		    new SyncConfirmListener(this, simCard));
	    // Cancel uses the same listener type as the OK button of showAlert.
	    builder.setNegativeButton(appContext.getString(R.string.cancel),
		    new DialogOkListener(this));
	    builder.create().show();
	}
	
	public final void onSyncProgress(PhoneBookSyncEvt evt) {
	    String title;
	    String msg;
	    // Status 0 returns early and leaves the progress dialog open; every other status shows a
	    // result alert and then dismisses it.
	    switch ( evt.status ) {
	        
	    case 0:
		// The leading char joins a String, so this builds text rather than doing char arithmetic.
		// For example, entryIndex 3, total 10 and name "Ann" give " 3/10 Ann".
		msg = ' '+Short.toString(evt.entryIndex)+'/'+Short.toString(evt.total)+' '+evt.name;
		this.syncProgressDialog.setMessage(msg);
		return;
		
	    case 1:
		title = context.getString(R.string.settings_dialog_sync_finished);
		msg = context.getString(R.string.settings_dialog_sync_finish_count)+evt.total;
		// Already existing = total - entryIndex; 10 total with entryIndex 7 shows 3.
		msg += "\n"+context.getString(R.string.settings_dialog_sync_had_exist)+(evt.total-evt.entryIndex);
		break;
	    case 2:
		title = context.getString(R.string.settings_dialog_sync_timeout);
		msg = context.getString(R.string.settings_dialog_sync_finish_count)+evt.entryIndex;
		// On timeout entryIndex is the count done, and the remainder is total - entryIndex; 4
		// of 10 leaves 6.
		msg += "\n"+context.getString(R.string.settings_dialog_sync_remain)+(evt.total-evt.entryIndex);
		break;
	    case 3:
		title = context.getString(R.string.error);
		msg = context.getString(R.string.settings_dialog_sync_empty);
		break;
	    default:
		title = context.getString(R.string.error);
		msg = context.getString(R.string.settings_dialog_sync_error);
		// Any status other than 0 to 3 is reported as an error together with the total count.
		msg += ", "+context.getString(R.string.settings_dialog_sync_finish_count)+evt.total;
	    }
	    
	    showAlert(title, msg);
	    // Dismissed after showAlert, so the result alert is created while the progress dialog is
	    // still up.
	    this.syncProgressDialog.dismiss();
	}

	/* Method override implementations */

	@Override
	public void onClick( View currView ) {

		// Section headers expand or collapse, the connection row runs connectionListener, the
		// rename row only redraws the labels, and the ringtone rows open the system picker. Taps
		// on any other id are ignored.
		switch (currView.getId()) {
		case R.id.setting_device_connection:
		    if ( this.connectionListener != null )
		        this.connectionListener.execute();
		    break;
		case R.id.relative_setting_item_1:
			
			toggleSettingItem(settingItemLinear1, arrowItem1);	
			break;
			
		case R.id.relative_setting_item_2:
			toggleSettingItem(settingItemLinear2, arrowItem2);
			break;
			
		case R.id.relative_setting_item_3:
			toggleSettingItem(settingItemLinear3, arrowItem3);
			break;
			
		case R.id.relative_setting_item_4:
			toggleSettingItem(settingItemLinear4, arrowItem4);
			break;
		case R.id.setting_device_rename:
			refreshLabels();
			break;

		case R.id.setting_sync_contacts:
		    // Sync needs connect status CONNECTED, otherwise an error alert is shown. With both
		    // SIMs enabled a chooser reports back through handler. With one SIM the check request
		    // is broadcast directly, and with neither the click does nothing.
		    if ( this.deviceManager.getConnectStatus() == ConnectStatus.CONNECTED ) {
			/* Check if can use double choose */
			if ( this.deviceManager.isSimEnabled((byte)1) && this.deviceManager.isSimEnabled((byte)2) ) {
			    /* Both SIMs available: let the user choose one */
			    (new NumberSimChooseDialog(context, handler,
					    608841972, 
					    new ArrayList<>())).show();
			}
			else if ( this.deviceManager.isSimEnabled((byte)1) ) {
			    this.getContext().sendBroadcast(PhonebookCheckRequest.buildIntent((byte)1));
			}
			else if ( this.deviceManager.isSimEnabled((byte)2) ) {
			    this.getContext().sendBroadcast(PhonebookCheckRequest.buildIntent((byte)2));
			}
		    }
		    else {
			this.showAlert(context.getString(R.string.error), context.getString(R.string.settings_dialog_connect_first));		    	
		    }
		    return;

		case R.id.setting_call_rington:
			// Request code 0 marks the phone ringtone picker and 1 the notification picker.
			// getContext() must be an Activity, or the cast throws ClassCastException.
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getContext().getString(R.string.settings_ringtone_phone));
			Uri pickUri = null;
			// With no stored path, or with a stored path equal to the fixed resource URI compared
			// here, the picker starts on the system default ringtone. Any other stored path is
			// parsed and preselected.
			if ( AppSettings.getPhoneRingtonePath() != null && 
					!AppSettings.getPhoneRingtonePath().equals("android.resource://com.prinelor.spp/2131034113")) {
				pickUri = Uri.parse(AppSettings.getPhoneRingtonePath());
			} else {
				pickUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickUri);
			((Activity)this.getContext()).startActivityForResult(intent, 0);
			break;
		case R.id.setting_sms_rington:
			Intent intent2 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			// Same flow as the phone ringtone row, using the notification type, the notification
			// path and its own fixed resource URI.
			intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getContext().getString(R.string.settings_ringtone_notification));
			Uri pickUri2 = null;
			if ( AppSettings.getNotificationRingtonePath() != null && 
					!AppSettings.getNotificationRingtonePath().equals("android.resource://com.prinelor.spp/2131034114")) {
				pickUri2 = Uri.parse(AppSettings.getNotificationRingtonePath());
			} else {
				pickUri2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickUri2);
			((Activity)this.getContext()).startActivityForResult(intent2, 1);
			break;
		default:
			return;
		}
	}

	/**
	 * A field initializer, so the handler exists before the constructors call initViews. The SIM
	 * chooser opened in onClick reports back through it.
	 */
	private Handler handler = new SettingHandler(this);
	
}
