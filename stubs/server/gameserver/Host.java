// Does for the app under Robolectric what Android would do: creates each service and activity
// that the app starts and hands it its intent, hands a finished screen's result to the screen
// that opened it for one, and runs the main thread's queue.
package gameserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

public class Host {
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    // started intents that no activity of the app takes, such as the APK install
    public final List<Intent> otherIntents = new ArrayList<>();
    // screens opened for a result, and the screen that opened each
    private final Map<Activity, Activity> openers = new HashMap<>();

    /** Runs the main thread's queue and starts what the app asked for, until nothing is left. */
    public void pump() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                startService(intent);
                busy = true;
            }
            while ((intent = app.getNextStartedActivity()) != null) {
                Activity opener = top();
                Activity started = startActivity(intent);
                if (opener != null && started != null && startedForResult(opener, intent)) {
                    openers.put(started, opener);
                }
                busy = true;
            }
            for (Activity finished : new ArrayList<>(openers.keySet())) {
                if (finished.isFinishing()) {
                    ShadowActivity result = shadowOf(finished);
                    shadowOf(openers.remove(finished)).receiveResult(finished.getIntent(), result.getResultCode(), result.getResultIntent());
                    busy = true;
                }
            }
        }
    }

    /**
     * Makes this the app's main process: App reads /proc/<pid>/cmdline, so a process named as the
     * package stands for it. Destroy the process returned when done.
     */
    public static Process mainProcess() throws Exception {
        Process process = new ProcessBuilder("bash", "-c", "exec -a com.run.tpgame cat").start();
        Thread.sleep(200);
        ShadowProcess.setPid((int) process.pid());
        return process;
    }

    /** The newest activity that is not finishing, which is the one in front. */
    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return null;
    }

    /** Whether this intent was started for a result, from Robolectric's log of started intents. */
    private static boolean startedForResult(Activity opener, Intent intent) {
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(opener).getNextStartedActivityForResult()) != null) {
            if (request.intent == intent) {
                return request.requestCode >= 0;
            }
        }
        return false;
    }

    /** Pumps until done holds, while the app works on other threads; false after timeoutMs. */
    public boolean await(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            pump();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    public void startService(Intent intent) {
        ServiceController<? extends Service> service = services.get(intent.getComponent());
        try {
            if (service == null) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                service = Robolectric.buildService(type, intent).create();
                services.put(intent.getComponent(), service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[host] service " + intent.getComponent().getShortClassName() + " " + intent.getAction());
        service.withIntent(intent).startCommand(0, 0);
    }

    @SuppressWarnings("unchecked")
    public Activity startActivity(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("[host] intent " + intent.getAction() + " " + intent.getData());
            otherIntents.add(intent);
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("[host] screen " + intent.getComponent().getShortClassName() + " " + intent.getAction());
            ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).setup();
            activities.add(activity);
            return activity.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest started activity of that type, or null. */
    public <T extends Activity> T find(Class<T> type) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i).get())) {
                return type.cast(activities.get(i).get());
            }
        }
        return null;
    }

    /** Ends every activity and service, as when the app's process ends. */
    public void destroy() {
        for (ActivityController<? extends Activity> activity : activities) {
            activity.destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }
}
