// The app's start under Robolectric (Android's stand-in here): App as the main process, then the
// launcher, against the game server stand-in on 127.0.0.1:8080 (the manifest's setting). It
// prints the app's log, each screen, service and event, the page opened and the files unpacked.
// Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package gameserver;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.egret.java.MahjongAndroid.MainActivity;
import org.egret.java.MahjongAndroid.WebViewActivity;
import org.egret.java.MahjongAndroid.update.UpdateService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Subscribe
    public void onEvent(Object event) {
        System.out.println("[event] " + event.getClass().getSimpleName());
    }

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(new File("stubs/server/files"));
        server.start(8080);
        Process mainProcess = Host.mainProcess();
        try {
            ShadowLog.stream = System.out;
            Application app = RuntimeEnvironment.getApplication();
            app.onCreate();
            EventBus.getDefault().register(this);
            Host host = new Host();
            host.startActivity(new Intent(app, MainActivity.class));
            boolean entered = host.await(() -> host.find(WebViewActivity.class) != null, 60000);
            System.out.println("[start] game entered: " + entered);
            if (entered) {
                System.out.println("[start] page: " + host.find(WebViewActivity.class).getIntent().getStringExtra("data"));
            }
            System.out.println("[start] requests: " + server.requests);
            if (UpdateService.mGameRootPath != null && UpdateService.mGameRootPath.exists()) {
                try (Stream<Path> files = Files.walk(UpdateService.mGameRootPath.toPath())) {
                    files.filter(Files::isRegularFile).forEach(f -> System.out.println("[start] unpacked " + f));
                }
            }
        } finally {
            mainProcess.destroy();
            server.stop();
        }
    }
}
