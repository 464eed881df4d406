// Stand-in for the game app that hosts this plug-in; it is not part of this project. It does the
// game's part on the Robolectric device and no more: installs the game's package with an icon and
// a launcher activity, writes the six timers, starts MyService and lets the clock run.
// mvn -q test -Dtest=Game -Dtimers=3000,2,1,4,5,6 [-Dstop=N]
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Game {
	static final String[] KEYS = { "TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer" };
	static final int ICON = android.R.drawable.sym_def_app_icon;

	static void install(Context context) {
		String name = new MyService().PackageName;
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.icon = ICON;
		shadowOf(context.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(name, name + ".Launcher");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	static SharedPreferences timers(Context context) {
		return context.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	}

	static void write(Context context, int... values) {
		SharedPreferences.Editor editor = timers(context).edit();
		for (int i = 0; i < KEYS.length; i++) {
			editor.putInt(KEYS[i], values[i]);
		}
		editor.commit();
	}

	static ServiceController<MyService> start(Context context) {
		Intent intent = new Intent(context, MyService.class);
		context.startService(intent);
		return Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
	}

	static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		install(context);
		String[] given = System.getProperty("timers", "").split(",");
		int[] values = new int[KEYS.length];
		for (int i = 0; i < given.length && !given[i].isEmpty(); i++) {
			values[i] = Integer.parseInt(given[i].trim());
		}
		write(context, values);
		int stop = Integer.getInteger("stop", -1);
		MyService service = start(context).get();
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		Set<Notification> seen = new HashSet<>();
		for (int second = 1; second <= 120 && !shadowOf(service).isStoppedBySelf(); second++) {
			if (second == stop + 1) {
				MyService.StopService = true;
			}
			tick(1);
			for (int id = 1; id <= 6; id++) {
				Notification n = shadowOf(manager).getNotification(id);
				if (n != null && seen.add(n)) {
					System.out.println(second + "s: push " + id + " \""
							+ n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
							+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\" icon " + n.icon
							+ " opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent());
				}
			}
		}
		for (String key : KEYS) {
			System.out.println(key + " = " + timers(context).getInt(key, 0));
		}
		System.out.println("stopped itself: " + shadowOf(service).isStoppedBySelf());
	}
}
