/*
 * Builds one ZooVilleController from the application context when the process starts, after
 * logging device details, and hands it out through getController so other components reach that
 * same controller.
 */
package com.meldelix.dreamzoo;

import android.app.Application;
import android.util.Log;

import com.meldelix.toybox.utils.CurrentDevice;
import com.meldelix.zooville.controller.ZooVilleController;

public class DreamZooApplication extends Application {
	private ZooVilleController _controller;

	@Override
	public void onCreate() {
		Log.i("perf", CurrentDevice.getFullAppDetails(this, "Game Launching:"));
		super.onCreate();
		_controller = new ZooVilleController(getApplicationContext());
	}
	/**
	 * Application terminate. Never occurs on real devices; emulator only.
	 */
	@Override
	public void onTerminate() {

	}
	
	/**
	 * Returns null if called before onCreate has run.
	 */
	public ZooVilleController getController() {
		return _controller;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
