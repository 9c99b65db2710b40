package com.tellavel.tools.mp4cutter;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Keeps a static reference to the running Application and stores one boolean flag in a private
 * preferences file named "pref". getInstance returns null until onCreate has run, and mPref is set
 * in that same call, so the flag methods need onCreate first.
 */
public class MyApp extends Application {
	private static MyApp sInstance;
	private static final String PREF_LUMINATI = "ilu";
	SharedPreferences mPref;

	public static MyApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		sInstance.initializeInstance();
	}

	private void initializeInstance() {
		// do all your initialization here
		mPref = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
	}

	public boolean isLuminateEnabled() {

		// Reads the flag under the "ilu" key and returns false when it was never set.
		return mPref.getBoolean(PREF_LUMINATI, false);
	}
	public void setLuminatiEnabled(boolean p) {
		SharedPreferences.Editor e = mPref.edit();
		e.putBoolean(PREF_LUMINATI, p);
		// apply stores the value in memory at once and writes it to disk in the background.
		e.apply();
	}

}
