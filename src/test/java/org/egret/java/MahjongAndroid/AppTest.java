/*
 * Robolectric tests of app-wide behaviour. The first runs the App's onCreate and checks three
 * things: the settings AppConfig read, the crash handler that records the crash and chains to the
 * previous handler, and an analytics resume/pause state that follows activity lifecycle. The
 * second checks that battery broadcasts become a JSON message for the game, throttled to one per
 * second and stopped once MainActivity is destroyed.
 */
package org.egret.java.MahjongAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.adjust.sdk.Adjust;

import gameserver.Host;

import org.egret.java.MahjongAndroid.util.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void mainProcess_initialisesConfigCrashHandlerAndAdjust() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Saved so finally can restore it. Otherwise App stays the default handler for every later
        // test in this JVM.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // A recording handler is installed before onCreate so the crash that App passes on lands
        // in this list, where the assertion below can see it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        // The process returned here is destroyed in finally, whatever the outcome.
        Process mainProcess = Host.mainProcess();
        try {
            app.onCreate();

            assertEquals("com.run.tpgame", AppConfig.getInstance().getBundleId());
            assertEquals("http://127.0.0.1:8080/remote_config.json", AppConfig.getInstance().getRemoteConfigUrl());
            assertEquals("adjust_token", Adjust.config.appToken);
            assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
            // Resetting to 0 first means the 1 read after the crash can only come from the crash
            // handler.
            AppPrefs.setLogOpen(app, 0);
            RuntimeException crash = new RuntimeException("crash");
            ((App) app).uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, AppPrefs.getLogOpen(app));
            // the handler that was there before still ends the process
            assertEquals(List.of(crash), passedOn);

            // setup runs create, start and resume, and the flag must follow resume and then pause.
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            assertTrue(Adjust.resumed);
            activity.pause();
            assertFalse(Adjust.resumed);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            mainProcess.destroy();
        }
    }

    @Test
    public void batteryBroadcast_reportedToTheGameAtMostOnceASecond() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();

        // A level of 45 on a scale of 50 gives 45 × 100 / 50 = 90 percent in the message.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        // Broadcasts are delivered on the main looper, so it must be idled before the message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"cmd\":\"battery\",\"code\":0,\"data\":{\"battery\":90}}", MessageHolder.pendingMessage);

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Sent within a second of the last report, so it is dropped and the message still holds
        // 90.
        assertTrue(MessageHolder.pendingMessage.contains("90"));

        // Just over one second later the next change gets through and 10 replaces 90.
        Thread.sleep(1001);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MessageHolder.pendingMessage.contains("\"battery\":10"));

        // After the launcher is destroyed its receiver is gone, so 20 never reaches the game even
        // after the interval has passed.
        launcher.destroy();
        Thread.sleep(1001);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 20).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MessageHolder.pendingMessage.contains("\"battery\":10"));
    }
}
