/*
 * Runs a once-per-second countdown over six timers stored in the "TimeToNotify" preferences, and
 * posts a notification for the package in PackageName as each one runs out. onCreate schedules
 * mUpdateTime on a Handler. Each run calls updateTime, which loads the counters on its first pass,
 * decrements them, writes them back, calls showPush for any counter that has just crossed zero,
 * and posts itself again until every counter is past its point. Setting StopService makes the next
 * tick zero the stored counters and stop the service.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {
	public static String EnergyText;
	public static String ReminderText;
	public static boolean isServiceActive = false;

	public final String PackageName = "com.aag.warship.strike";

	public static boolean StopService = false;

	
	private final Handler mHandler = new Handler();

	/**
	 * Any exception while ticking stops the service, and since only updateTime reposts this
	 * runnable, the countdown ends too.
	 */
	Runnable mUpdateTime = new Runnable() {
		public void run() {
			try {
				updateTime();
			} catch (Exception e) {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Clearing both static flags makes the first tick reload the counters from preferences, so
		// a recreated service resumes from the last values written.
		isServiceActive = false;
		StopService = false;
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then starts the ticking again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The energy counter holds milliseconds and drops by 1000 per tick; the other five count ticks
	 * and drop by 1.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft;
	int dailyTimeLeft;	
	int weaklyTimeLeft;
	int monthlyTimeLeft;


	void updateTime() {
		Log.e("", " timer started ");
		
		if (StopService) {
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			prefEditor.putInt("healthTimer", 0);
			prefEditor.commit();
			
			prefEditor.putInt("dailyLeaderBoardTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("weaklyLeaderBoardTimer", 0);
			prefEditor.commit();
			prefEditor.putInt("MonthlyLeaderBoardTimer", 0);
			prefEditor.commit();
			
			isServiceActive = false;
			stopSelf();
		} else {
			
		// Counters are read only once per service instance. A missing key reads as 0, so that
		// timer reaches its push window on the very first tick.
		if (!isServiceActive) {
			isServiceActive = true;
			SharedPreferences settings = getSharedPreferences("TimeToNotify", MODE_PRIVATE);
			int energyPushTime = settings.getInt("TimeInMilis", 0);
			Log.e("", " energyPushTime = " + energyPushTime);

			int timeReminder = settings.getInt("ReminderCallDuration", 0);
			Log.e("", " timeReminder = " + timeReminder);

			energyPushTimeLeft = energyPushTime;
			reminderTimeLeft = timeReminder;
			healthTimeLeft=settings.getInt("healthTimer",0);
			dailyTimeLeft=settings.getInt("dailyLeaderBoardTimer", 0);
			 weaklyTimeLeft=settings.getInt("weaklyLeaderBoardTimer", 0);
			 monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
		}

		energyPushTimeLeft -= 1000;
		Log.e("", "" + energyPushTimeLeft);

		SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();

		// Each value is committed on every tick so that the stored countdown survives the service
		// being killed.
		prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
		prefEditor.commit();

		reminderTimeLeft--;
		Log.e("", "" + reminderTimeLeft);

		prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
		prefEditor.commit();
		
		healthTimeLeft--;
		Log.e("Health Time Left", "" + healthTimeLeft);
		
		prefEditor.putInt("healthTimer", healthTimeLeft);
		prefEditor.commit();

		
		dailyTimeLeft--;
		Log.e("Daily Time Left", "" + dailyTimeLeft);
		
		prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
		prefEditor.commit();
		
		weaklyTimeLeft--;
		Log.e("Weekly Time Left", "" + weaklyTimeLeft);
		
		prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
		prefEditor.commit();

		
		monthlyTimeLeft--;
		Log.e("Monthly Time Left", "" + monthlyTimeLeft);
		
		prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
		prefEditor.commit();

		// This window fires exactly once. Starting from 3500, the ticks give 2500, 1500, 500, then
		// -500 (push), then -1500, which is past the window.
		if (energyPushTimeLeft<0 && energyPushTimeLeft >= -1000) {
			showPush("Energy is Full",
					"Your Energy is now Full!!\nCome back and take on the advancing enemies.",1);
		}

		// A tick counter fires only on the tick that brings it to -1. Starting from 2, it goes 1,
		// 0, -1 (push), then -2.
		if (reminderTimeLeft<0 && reminderTimeLeft >= -1) {
			showPush("Come Back!",
					"Enemy is making a move, devise a plan against them",2);
		}
		
		if(healthTimeLeft<0 && healthTimeLeft>=-1){
			showPush("Your purchase is complete",
					"Your purchase is complete",3);
			
		}
		
		if(dailyTimeLeft<0 && dailyTimeLeft>=-1){
			showPush("Your upgrade is complete",
					"Your upgrade is complete",4);
		}
		
		
		if(weaklyTimeLeft<0 && weaklyTimeLeft>=-1){
			showPush("Weekly competition has ended", "Click to Claim Your Rewards",5);
		}
		
		if(monthlyTimeLeft<0 && monthlyTimeLeft>=-1){
			showPush("Monthly competition has ended", "Click to Claim Your Rewards",6);
		}

		
			// Stop once every timer has run past its notification point
			if ( monthlyTimeLeft <-1  &&  weaklyTimeLeft <-1  && dailyTimeLeft <-1 && healthTimeLeft<-1 && reminderTimeLeft<-1 && energyPushTimeLeft < -1000 ) {
				Log.e("", " Stopping Service ");
				stopSelf();
				
			}
			else{
				// Reposting only here keeps a single pending tick, and returning without reposting
				// ends the loop.
				mHandler.postDelayed(mUpdateTime, 1000);
			}
		}
	}

	void showPush(CharSequence title, CharSequence disc, int id) {
		Log.e("showPush", title.toString());
		Notification notification;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Resources res = getResources();

		int icon;

		try {
			// The icon comes from the target package's application info. If that package is not
			// found, a drawable named app_icon is looked up in it instead.
			icon = getPackageManager().getApplicationInfo(
					PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e1) {
			icon = res.getIdentifier("app_icon", "drawable",
					PackageName);
			e1.printStackTrace();
		}

		notification = new Notification(icon, title,
				System.currentTimeMillis());

		Intent intent = getPackageManager().getLaunchIntentForPackage(PackageName);

		// Using id as the request code keeps the six pending intents apart, and
		// FLAG_CANCEL_CURRENT replaces any earlier one with the same code.
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, title, disc, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		if (mNotificationManager != null) {
			// A repeated id replaces that timer's earlier notification instead of adding another.
			mNotificationManager.notify(id, notification);
		}

	}

	/**
	 * Removes any queued tick so that onCreate does not start a second loop beside one already
	 * posted.
	 */
	public void stopTimer() {
		try{
			mHandler.removeCallbacks(mUpdateTime);
		}
		catch (Exception e) {
		}
	}
}
