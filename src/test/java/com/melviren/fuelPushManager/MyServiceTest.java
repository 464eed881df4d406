/*
 * Robolectric tests that drive MyService as a per-second countdown over six stored timers. Each
 * test has Game install the host package with a launcher activity, write the timers into shared
 * preferences and start the service. It then advances the main looper with tick and checks the
 * posted notifications, the values saved back, or whether the service stopped itself. Some tests
 * steer a running service through its static flags isServiceActive and StopService.
 */
package com.melviren.fuelPushManager;

import static com.melviren.fuelPushManager.Game.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	Context context = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the system notification manager; it keeps every notification posted during the
	 * test, looked up by push id 1 to 6.
	 */
	ShadowNotificationManager pushes = shadowOf(context.getSystemService(NotificationManager.class));

	@Before
	public void installGame() {
		Game.install(context);
	}

	/**
	 * Reads the six timers back in KEYS order; the 12345 default makes a missing key fail the
	 * array comparisons instead of passing as zero.
	 */
	int[] stored() {
		int[] values = new int[Game.KEYS.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Game.timers(context).getInt(Game.KEYS[i], 12345);
		}
		return values;
	}

	@Test
	public void postsEachPushOnceOnItsTick() {
		Game.write(context, 3000, 2, 1, 4, 5, 6);
		Game.start(context);
		// Push id expected at each elapsed second: a timer of n posts at second n+1. So
		// healthTimer 1 gives push 3 at second 2, and TimeInMilis 3000 ms gives push 1 at second
		// 4.
		int[] idOnTick = { 0, 0, 3, 2, 1, 4, 5, 6 };
		String[][] texts = { { "Energy is Full", "Your Energy is now Full!!\nCome back and take on the advancing enemies." },
				{ "Come Back!", "Enemy is making a move, devise a plan against them" },
				{ "Your purchase is complete", "Your purchase is complete" },
				{ "Your upgrade is complete", "Your upgrade is complete" },
				{ "Weekly competition has ended", "Click to Claim Your Rewards" },
				{ "Monthly competition has ended", "Click to Claim Your Rewards" } };
		Notification[] posted = new Notification[7];
		tick(1);
		assertEquals(0, pushes.size());
		for (int t = 2; t < idOnTick.length; t++) {
			tick(1);
			// Exactly one new push arrives per second, so after second t there are t-1.
			assertEquals(t - 1, pushes.size());
			int id = idOnTick[t];
			posted[id] = pushes.getNotification(id);
			assertNotNull(posted[id]);
			// texts is indexed from zero, push ids from one.
			assertEquals(texts[id - 1][0], posted[id].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(texts[id - 1][1], posted[id].extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertEquals(Game.ICON, posted[id].icon);
			Intent opens = shadowOf(posted[id].contentIntent).getSavedIntent();
			// Tapping the push must open the host game's launcher activity that Game.install
			// registered.
			assertEquals(context.getPackageManager().getLaunchIntentForPackage(new MyService().PackageName).getComponent(),
					opens.getComponent());
		}
		// Five more seconds must not repost anything: each id still holds the same Notification
		// object.
		tick(5);
		for (int id = 1; id <= 6; id++) {
			assertSame(posted[id], pushes.getNotification(id));
		}
	}

	@Test
	public void savesEveryTickAndResumesInANewInstance() {
		Game.write(context, 100000, 4, 100, 100, 100, 100);
		ServiceController<MyService> first = Game.start(context);
		tick(2);
		// Each second takes 1000 off the millisecond timer and 1 off the others, then saves them,
		// so 100000 and 4 become 98000 and 2 after two ticks.
		assertArrayEquals(new int[] { 98000, 2, 98, 98, 98, 98 }, stored());
		// A sticky restart kills the process, and its pending tick with it.
		first.get().stopTimer();
		first.destroy();
		// The new instance resumes from the saved 2, not the written 4, so push 2 appears on its
		// third second.
		Game.start(context);
		tick(2);
		assertNull(pushes.getNotification(2));
		tick(1);
		assertNotNull(pushes.getNotification(2));
	}

	@Test
	public void reloadsNewTimersWhenTheGameClearsTheFlag() {
		Game.write(context, 100000, 100, 100, 100, 100, 100);
		Game.start(context);
		tick(2);
		Game.write(context, 50000, 50, 40, 30, 20, 10);
		// Clearing the flag makes the next tick reload the rewritten values and count them down
		// once, giving 49000, 49 and so on.
		MyService.isServiceActive = false;
		tick(1);
		assertArrayEquals(new int[] { 49000, 49, 39, 29, 19, 9 }, stored());
	}

	@Test
	public void stopRequestZeroesTimersAndStops() {
		Game.write(context, 3000, 3, 3, 3, 3, 3);
		MyService service = Game.start(context).get();
		tick(1);
		MyService.StopService = true;
		tick(1);
		// new int[6] is all zeros.
		assertArrayEquals(new int[6], stored());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Once stopped, the pushes due at second 4 never arrive.
		tick(10);
		assertEquals(0, pushes.size());
	}

	@Test
	public void stopsItselfOnceEveryTimerIsPastItsPush() {
		Game.write(context, 2000, 0, 0, 0, 0, 0);
		MyService service = Game.start(context).get();
		// Zero timers push at second 1 and the 2000 ms timer at second 3; the service stops itself
		// on the next tick, at second 4.
		tick(3);
		assertFalse(shadowOf(service).isStoppedBySelf());
		tick(1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void manifestRegistersTheService() {
		// This resolves only if MyService is declared in the app's manifest.
		assertNotNull(context.getPackageManager().resolveService(new Intent(context, MyService.class), 0));
	}
}
