/*
 * Asks, in a non-cancelable dialog, whether to move from the current version to a new one, both
 * read from the launching intent's extras. Its update button shows a VersionUpdateDialog and runs
 * a DownloadTask on the download URL. The task's callbacks report an error message, scaled
 * progress or the finished file to that dialog. A finished download closes the dialog, opens the
 * system package installer on the file and ends this process 1.5 s later.
 */
package org.egret.java.MahjongAndroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import org.egret.java.MahjongAndroid.net.DownloadTask;
import org.egret.java.MahjongAndroid.ui.AlertDialogBuilder;
import org.egret.java.MahjongAndroid.ui.VersionUpdateDialog;

public class VersionUpdateActivity extends Activity {
    String currentVersion;
    VersionUpdateDialog dialog;
    String newVersion;
    String downloadUrl;

    private void showUpdateDialog() {
        // The update action is wired to the builder's negative button. No decline button is set,
        // and the prompt cannot be cancelled.
        new AlertDialogBuilder(this).setTitle("软件更新").setMessage("当前版本：" + this.currentVersion + " ," + "发现新版本：" + this.newVersion + ",是否更新？").setNegativeButton("更新", new View.OnClickListener() {
            public void onClick(View v) {
                VersionUpdateActivity.this.dialog.show();
                new DownloadTask(VersionUpdateActivity.this, new DownloadTask.DownloadListener() {
                    public void onError() {
                        VersionUpdateActivity.this.dialog.setContent("更新失败，请稍后再试...");
                    }

                    public void onProgress(int progress, int max) {
                        // Both values are divided by 100 before display with the unit M. For
                        // example, 250 of 1200 is passed on as 2.5 and 12.0.
                        VersionUpdateActivity.this.dialog.updateProgress(progress / 100.0f, max / 100.0f, "M");
                    }

                    public void onDownloaded(File file) {
                        VersionUpdateActivity.this.dialog.cancel();
                        VersionUpdateActivity.this.installApk(file);
                    }
                }).execute(VersionUpdateActivity.this.downloadUrl);
            }
        }).setCancelable(false).show();
    }

    private void initDialog() {
        this.dialog = new VersionUpdateDialog(this);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
    }

    void installApk(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception e) {
                    }
                }
            }, 1500);
        } catch (Exception e) {
            Log.e("VersionUpdateActivity", "", e);
        }
    }

    /**
     * The extras are read without a null check. initDialog must run before showUpdateDialog
     * because the update button uses the dialog.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        this.currentVersion = bundle.getString("version");
        this.newVersion = bundle.getString("newVersion");
        this.downloadUrl = bundle.getString("downUrl");
        Log.i("VersionUpdateActivity", this.downloadUrl);
        initDialog();
        showUpdateDialog();
    }
}
