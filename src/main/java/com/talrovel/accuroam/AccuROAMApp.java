package com.talrovel.accuroam;

import android.app.Application;
import android.content.Context;

/**
 * Application object. Contains the Context, which is used to be accessed outside activities, services..
 * 
 */
public class AccuROAMApp extends Application {

	/**
	 * Set once in onCreate; getContext returns null until the application object has been created.
	 */
	private static Context context;


	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AccuROAMApp.context = getApplicationContext();
	
	}

}
