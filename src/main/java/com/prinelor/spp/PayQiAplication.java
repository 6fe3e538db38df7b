/*
 * Application subclass that holds process-wide static state. It keeps the instance set in
 * onCreate, the device fields RegisterCheckTask posts, and the registered flag that task writes
 * back.
 */
package com.prinelor.spp;

import android.app.Application;

public class PayQiAplication extends Application {

	public static PayQiAplication instance;
	
	public static int launchCount = 0;
	
	static String imei1 = null;

	static String imei2 = null;

	static String mac = null;

	static String encryption = null;

	public static boolean checked = false;
	
	private String token = null;
	
	
	static String serverUrl = "http://www.server.example:8080/AppServer/Action";


	public static boolean registered = false;
	
	
	public static String getImei1() {
		return imei1;
	}

	public static void setMac(String mac) {
		PayQiAplication.mac = mac;
	}

	public static String getImei2() {
		return imei2;
	}

	public static void setEncryption(String encryption) {
		PayQiAplication.encryption = encryption;
	}

	public static PayQiAplication getInstance() {
		return instance;
	}

	public static void setImei1(String imei1) {
		PayQiAplication.imei1 = imei1;
	}

	public static void setImei2(String imei2) {
		PayQiAplication.imei2 = imei2;
	}

	
	/**
	 * Starts RegisterCheckTask in the background and returns false at once. The task's answer only
	 * shows up later in registered.
	 */
	public static boolean checkRegistration() {
		
		new RegisterCheckTask().execute();
		return false;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// instance stays null until the platform creates the application, so getInstance returns
		// null before then.
		PayQiAplication.instance = this;
	}

}
