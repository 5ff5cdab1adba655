/*
 * Background thread that sends a POST when param is non-null and a GET otherwise. It then posts
 * the response string to the handler, tagged with the caller's what code.
 */
package cn.jalmetia.client7.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class HttpTask extends Thread {

    private String url;
    private String param;
    private Handler handler;
    private String resource;
    private int what;

    public HttpTask(String url, String param, Handler handler,int what) {
        this.url = url;
        this.param = param;
        this.handler = handler;
        this.what=what;
    }

    @Override
    public void run() {
        super.run();

        if (null != param) {
            Log.i("zt","param="+param);
            resource = HttpUtils.getInstance().executeHttpPost(url, param);
        } else {
            resource = HttpUtils.getInstance().executeHttpGet(url);
        }
        // The message is bound to the handler, so sendToTarget delivers it on the handler's
        // thread.
        Message message = handler.obtainMessage();
        message.obj = resource;
        message.what = what;
        message.sendToTarget();
    }
}
