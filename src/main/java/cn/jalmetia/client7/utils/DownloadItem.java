/*
 * Downloads one URL into the app's download folder and reports on it in one status-bar
 * notification. startDownload checks external storage, creates the folder and starts a worker
 * thread. download then creates a FileDownloadThread, runs it on a second thread and polls it each
 * second for progress, ending with a finished or failed notification under the same id.
 */
package cn.jalmetia.client7.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import cn.jalmetia.client7_407.R;

/**
 * One file offered by the web view, downloaded into the app's download folder with
 * FileDownloadThread on a worker thread; progress and result are shown in the status bar.
 */
public class DownloadItem {

	private Context mContext;
	private String url;
	private String fileName;
	/** 通知 id，每个下载地址一个 */
	private int notifyId;
	private NotificationManager nm;

	public DownloadItem(Context context, String url) {
		this.mContext = context.getApplicationContext();
		this.url = url;
		this.fileName = getFileName(url);
		// The same URL always maps to the same id, so a repeated download replaces its earlier
		// notification; two URLs with equal hashes would share one.
		this.notifyId = url.hashCode();
		this.nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 开始下载，立即返回
	 */
	public void startDownload() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			downloadFailed(1);
			return;
		}
		File dir = new File(JalmetiaUtils.getInstance(mContext).getRootPath()
				+ "download");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		final File file = new File(dir, fileName);
		// Everything after this point, connecting included, happens off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				download(file);
			}
		}.start();
	}

	private void download(File file) {
		// The constructor already connects, so it runs here on the worker thread.
		final FileDownloadThread downloader = new FileDownloadThread(url, file);
		if (downloader.getFlag() == 3) {
			// 文件长度未知，无法下载
			downloadFailed(3);
			return;
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				downloader.run();
			}
		};
		thread.start();
		// join(1000) waits at most a second and returns as soon as the copy ends, so progress
		// refreshes about once a second and the loop exits promptly.
		while (thread.isAlive()) {
			showProgress(downloader.getDownloadSize(), downloader.getFileSize());
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Success is judged by isFinished after the thread ends; otherwise the downloader's own
		// flag picks the failure message.
		if (downloader.isFinished()) {
			downloadFinished(file);
		} else {
			downloadFailed(downloader.getFlag());
		}
	}

	private void showProgress(long downloadSize, long fileSize) {
		int percent = 0;
		if (fileSize > 0) {
			// Long arithmetic: 512 of 2048 bytes gives 512 * 100 / 2048 = 25; an unknown or zero
			// size shows 0%.
			percent = (int) (downloadSize * 100 / fileSize);
		}
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.download_anim)
				.setContentTitle(fileName)
				.setContentText("正在下载 " + percent + "%")
				.setProgress(100, percent, false).setOngoing(true);
		// Ongoing, so it cannot be swiped away while copying; the final notification reuses
		// notifyId and replaces it.
		nm.notify(notifyId, builder.getNotification());
	}

	private void downloadFinished(File file) {
		// 点击通知打开下载的文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(fileName));
		// NEW_TASK is required because the activity is started from outside an activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(mContext, notifyId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.stat_sys_download)
				.setContentTitle(fileName).setContentText("下载完成，点击打开")
				.setContentIntent(pi).setAutoCancel(true);
		nm.notify(notifyId, builder.getNotification());
	}

	private void downloadFailed(int flag) {
		String reason;
		switch (flag) {
		case 1:
			reason = "SD卡不可用，下载失败";
			break;
		case 2:
			reason = "内存不足，下载失败";
			break;
		case 3:
			reason = "网络问题，下载中断";
			break;
		default:
			reason = "下载失败";
			break;
		}
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.stat_sys_download)
				.setContentTitle(fileName).setContentText(reason)
				.setAutoCancel(true);
		nm.notify(notifyId, builder.getNotification());
	}

	/**
	 * 由下载地址得到文件名：去掉查询部分（包括末尾的 "?"），取最后一段
	 */
	private static String getFileName(String url) {
		String name = url;
		// "/files/b%20c.pdf?v=2" loses "?v=2", keeps "b%20c.pdf" after the last slash and decodes
		// to "b c.pdf".
		int index = name.indexOf("?");
		if (index >= 0) {
			name = name.substring(0, index);
		}
		name = name.substring(name.lastIndexOf("/") + 1);
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A URL ending in "/" leaves an empty name, replaced by a timestamped one.
		if (name.length() == 0) {
			name = "download_" + System.currentTimeMillis();
		}
		return name;
	}

	private static String getMimeType(String name) {
		String ext = "";
		int index = name.lastIndexOf(".");
		if (index >= 0) {
			ext = name.substring(index + 1).toLowerCase();
		}
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "*/*";
	}
}
