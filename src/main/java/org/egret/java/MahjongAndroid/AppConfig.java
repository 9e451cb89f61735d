/*
 * Holds the app's build-time settings in one shared instance. init copies the manifest meta-data
 * Bundle and records the package name and a "game" folder under the app's files dir. The getters
 * read keys from that Bundle with fixed defaults. Before init they give empty strings, false, or
 * true for release_version, and null for the bundle id and root dir.
 */
package org.egret.java.MahjongAndroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

/**
 * Settings that ship with the app, read from the manifest's meta-data by init().
 * Before init() (in another process) the getters give empty values.
 */
public class AppConfig {
    /**
     * Created eagerly, so getInstance never returns null and every caller shares this one set of
     * settings.
     */
    private static final AppConfig instance = new AppConfig();

    private Bundle settings = new Bundle();
    private String bundleId;
    private File rootDir;
    private String trackName;
    private Boolean disableNativeRender = Boolean.FALSE;

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            // Replaces the empty default Bundle as a whole. Calling init again re-reads the
            // manifest, which LaunchTest.setting relies on after it changes meta-data.
            settings = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        bundleId = context.getPackageName();
        rootDir = new File(context.getFilesDir(), "game");
    }

    public String getChannel() {
        return settings.getString("channel", "");
    }

    public String getToken() {
        return settings.getString("adjust_token", "");
    }

    public boolean isFullScreen() {
        return settings.getBoolean("full_screen", false);
    }

    public String getGameVersion() {
        return settings.getString("game_version", "");
    }

    public String getRemoteConfigUrl() {
        return settings.getString("remote_config_url", "");
    }

    public String getLogUploadUrl() {
        return settings.getString("log_upload_url", "");
    }

    public boolean isReleaseVersion() {
        return settings.getBoolean("release_version", true);
    }

    public String getBundleId() {
        return bundleId;
    }

    public File getRootDir() {
        return rootDir;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setDisableNativeRender(Boolean disableNativeRender) {
        this.disableNativeRender = disableNativeRender;
    }
}
