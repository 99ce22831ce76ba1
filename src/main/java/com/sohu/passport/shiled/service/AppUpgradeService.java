/*
 * Downloads an installer package from a URL given in the start intent and hands it to the system
 * package installer through an install session. The service is also the target of that session's
 * commit callback. A start carrying a downloadUrl extra runs download and then install on a new
 * thread, and stops that start id when the work finishes or throws. When the installer needs the
 * user's confirmation it starts the service again with EXTRA_INTENT, and the service launches that
 * intent as an activity in a new task.
 */
package com.sohu.passport.shiled.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.IBinder;

import com.sohu.passport.shiled.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装程序
 */
public class AppUpgradeService extends Service {

	/**
	 * One name serves twice: as the downloaded file's name in the app's external files directory,
	 * and as the entry name written into the install session.
	 */
	public static final String APK_NAME = "upgrade.apk";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The system may deliver a null intent. Only this start id is stopped; other starts that
		// are still working keep running.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The installer asks for the user's confirmation through this service.
		Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (confirm != null) {
			// The service has no activity task of its own, so the confirmation activity needs
			// FLAG_ACTIVITY_NEW_TASK to be started from here.
			confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(confirm);
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File apk = download(downloadUrl);
					install(apk);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs whether the download and install succeed or throw. stopSelf(startId)
				// stops the service only if no later start has arrived since.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	File download(String downloadUrl) throws Exception {
		// Each run writes to the same path, replacing the previous download.
		File apk = new File(getExternalFilesDir(null), APK_NAME);
		FileUtils.copy(new URL(downloadUrl).openStream(), new FileOutputStream(apk));
		return apk;
	}

	void install(File apk) throws Exception {
		PackageInstaller installer = getPackageManager().getPackageInstaller();
		int sessionId = installer.createSession(new PackageInstaller.SessionParams(
				PackageInstaller.SessionParams.MODE_FULL_INSTALL));
		PackageInstaller.Session session = installer.openSession(sessionId);
		// The session entry is written with the file's exact length. FileUtils.copy closes both
		// the file stream and the session stream.
		FileUtils.copy(new FileInputStream(apk), session.openWrite(APK_NAME, 0, apk.length()));
		Intent result = new Intent(this, AppUpgradeService.class);
		// The commit result comes back as a start of this service. Using sessionId as the request
		// code keeps pending intents for different sessions apart. FLAG_MUTABLE lets the installer
		// add extras such as EXTRA_INTENT, which onStartCommand reads.
		session.commit(PendingIntent.getService(this, sessionId, result,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
		session.close();
	}
}
