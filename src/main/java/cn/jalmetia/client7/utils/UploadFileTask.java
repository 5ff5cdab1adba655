/*
 * Uploads a file on its own thread through HttpUtils.uploadFile and sends the reply text to the
 * Handler as msg.obj under the caller's what code. obj is null when the path is null or the upload
 * fails.
 */
package cn.jalmetia.client7.utils;

import android.os.Handler;
import android.os.Message;

public class UploadFileTask extends Thread {

	private String filePath;

	private String resource;

	private String url;

	private Handler handler;

	private int what;
	public UploadFileTask(String urlStr, String path, Handler han, int w) {
		url = urlStr;
		filePath = path;
		handler = han;
		what = w;
	}

	@Override
	public void run() {
		super.run();
		if (filePath != null) {
			resource = HttpUtils.getInstance().uploadFile(url, filePath);
		}
		Message msg = handler.obtainMessage();
		msg.obj = resource;
		msg.what = what;
		msg.sendToTarget();
	}
	
}
