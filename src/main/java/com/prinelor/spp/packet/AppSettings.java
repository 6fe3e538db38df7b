/*
 * Stores app preferences in one private SharedPreferences file and exposes them as typed getters
 * and setters. getInstance builds the single instance on its first call. The constructor is the
 * only place that assigns the static prefs handle, so getInstance must have run before any static
 * accessor is used. Each setter commits synchronously, one key per commit. The few instance
 * members need the stored Context for string resources or read key names held in instance fields.
 */
package com.prinelor.spp.packet;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinelor.spp.R;
import com.prinelor.spp.helper.AppVariant;

public final class AppSettings {
    /**
     * Shared by every accessor, static or not, and assigned when the constructor runs.
     */
    private static SharedPreferences prefs;
    private Context context;
    
    /**
     * Public key names; of these, only the two count keys are used inside this class.
     */
    public static String simOneReadyKey= "perference_sim1_ready";
    public static String simTwoReadyKey= "perference_sim2_ready";
    public static String deviceConnectKey= "perference_device_connect";
    public static String newCallCountKey= "new_call_count";
    public static String newSmsCountKey= "new_sms_count";
    private final String separator = "##";

    
    private AppSettings(Context context) {
    	 this.context = context;
    	 prefs = this.context.getSharedPreferences("socblue_settings", Context.MODE_PRIVATE);
	}

	private static AppSettings instance = null;

	    /**
	     * Later calls return the first instance and ignore their context argument, so the stored
	     * context is always the one passed first.
	     */
	    public static AppSettings getInstance(Context context) {
	        if (instance == null)
	            instance = new AppSettings(context);
	        return instance;
	    }
	    
	    public static void setNewCallCount(int count){
	    	prefs.edit().putInt(newCallCountKey,count).commit();
	    }

	    
	    public static void setActiveMac(String address){
	        prefs.edit().putString("preference_active_mac", address).commit();
	    }
	    /**
	     * Path and URI go out as two separate commits, path first. getNotificationRingtonePath and
	     * getNotificationRingtone read them back independently, each with its own default.
	     */
	    public static void setNotificationRingtone(String uri, String path) {
			prefs.edit().putString("ringtone_notification_path",path).commit();			
			prefs.edit().putString("ringtone_notification", uri).commit();
	    }
	    public static void setStartup(boolean value) {
	          prefs.edit().putBoolean("startup", value).commit();
	    }
	    public static boolean isStartup() {
	          return prefs.getBoolean("startup", false);
	    }
	    /**
	     * With no saved path, falls back to a URI of a sound bundled in the app's raw resources.
	     */
	    public static String getNotificationRingtonePath() {
	          return prefs.getString("ringtone_notification_path",
	                      "android.resource://com.prinelor.spp/"+R.raw.nature);
	    }
	    
	    /**
	     * With no saved name, defaults to the app name that AppVariant gives for the passed
	     * context.
	     */
	    public static String getDeviceName(Context cxt) {
	    	return prefs.getString("device_name",AppVariant.getAppName(cxt));
	    }
	      
	    public static void setNewSmsCount(int count){
	    	prefs.edit().putInt(newSmsCountKey,count).commit();
	    }
	    
	    public static void setDeviceName(String name){
	        prefs.edit().putString("device_name", name).commit();
	    }
	    
	    /**
	     * Same two-commit pattern as setNotificationRingtone, under the phone ringtone keys.
	     */
	    public static void setPhoneRingtone(String uri, String path) {
			prefs.edit().putString("ringtone_phone_path", path).commit();
			prefs.edit().putString("ringtone_phone", uri).commit();
	    }
	    
	    public static void setOpenRingtoneSms(boolean value) {
	          prefs.edit().putBoolean("open_rington_sms", value).commit();
	    }
	    public static void setOpenRingtoneCall(boolean value) {
	          prefs.edit().putBoolean("open_rington_call", value).commit();
	    }
	    public static void setCallVibrator(boolean value) {
	          prefs.edit().putBoolean("call_vibrator", value).commit();
	    }
	    
	    /**
	     * On unless it was explicitly turned off; isOpenRingtoneCall, both vibrator flags and
	     * isConnectRing default to true the same way.
	     */
	    public static boolean isOpenRingtoneSms() {
	          return prefs.getBoolean("open_rington_sms", true);
	    }
	    
	    /**
	     * With no saved path, falls back to the bundled incoming-call sound resource URI.
	     */
	    public static String getPhoneRingtonePath() {
	          return prefs.getString("ringtone_phone_path",
	                      "android.resource://com.prinelor.spp/"+R.raw.in_call_ringtone);
	    }
	    
	    public static void setSmsVibrator(boolean value) {
	          prefs.edit().putBoolean("sms_vibrator", value).commit();
	    }
	    public static void setConnectRing(boolean value) {
		    prefs.edit().putBoolean("isConnectRing", value).commit();
		}
	    public static boolean isOpenRingtoneCall() {
	       return prefs.getBoolean("open_rington_call", true);
	    }
	    /**
	     * An instance method because its default, the settings_unset string, comes from the stored
	     * context's resources.
	     */
	    public final String getNotificationRingtone() {
			return prefs.getString("ringtone_notification", context.getString(R.string.settings_unset));
	    }
	    
	    /**
	     * Returns the literal "##" when no MAC address has been stored.
	     */
	    public static String getActiveMac() {
	          return prefs.getString("preference_active_mac", "##");
	    }
	    
	    /**
	     * An instance method only because its key is the instance field versionCodeKey;
	     * getVersionCode reads it back with 0 as the default.
	     */
	    public final void setVersionCode(int code) {
			prefs.edit().putInt(this.versionCodeKey, code).commit();
	    }
	    
	    public static void setVibratorDevice(boolean value) {
	          prefs.edit().putBoolean("isVibratorDevice", value).commit();
	    }
	    
	    public final String getPhoneRingtone() {
			return prefs.getString("ringtone_phone", context.getString(R.string.settings_unset));
	    }
	    
	    /**
	     * Stored under testDataKey; isTestData reads it back with false as the default.
	     */
	    public final void setTestData(boolean isTestData) {
			prefs.edit().putBoolean(this.testDataKey, isTestData).commit();
	    }

	    /**
	     * Both counters read as 0 until a value has been stored.
	     */
	    public static int getNewCallCount(){
	    	return prefs.getInt(newCallCountKey,0);
	    }
	    public final int getVersionCode() {
			return prefs.getInt(this.versionCodeKey, 0);
	    }

	  
	    public static int getNewSmsCount(){
	    	return prefs.getInt(newSmsCountKey,0);
	    }

	    
	    
	    public static boolean isCallVibrator() {
	          return prefs.getBoolean("call_vibrator", true);
	    }
	    
	    public static boolean isSmsVibrator() {
	          return prefs.getBoolean("sms_vibrator", true);
	    }
	    
	    public static boolean isConnectRing() {
			return prefs.getBoolean("isConnectRing", true);
	    }
	    
	    /**
	     * Unlike the other boolean flags here, this one defaults to false.
	     */
	    public static boolean isVibratorDevice() {
	          return prefs.getBoolean("isVibratorDevice", false);
	    }
	    
	    public final boolean isTestData() {
			return prefs.getBoolean(this.testDataKey, false);
	    }

	    String licenseStart = "LICENSE_START";
	    String versionKey = "version";
	    String noUpdateVersionKey = "noUpdateVersion";
	    String isUpdateThisVersionKey = "isUpdateThisVersion";
	    String versionCodeKey = "versionCode";
	    String uiVersionCodeKey = "UIversionCode";
	    String lastApn1Key = "lastConnectedApn1";
	    String lastApn2Key = "lastConnectedApn2";
	    String lastApn3Key = "lastConnectedApn3";
	    String lastApn4Key = "lastConnectedApn4";
	    String lastApnKey = "lastConnectedApn";
	    String lastEditedApnKey = "lastEditordApn";
	    String testDataKey = "testData";
	    private final String connectRingKey = "isConnectRing";
		private final String vibratorDeviceKey = "isVibratorDevice";
		private final String enhanceVoiceKey = "isEnhanceVoice";
		private final String bindDeviceKey = "bind_device";

}
