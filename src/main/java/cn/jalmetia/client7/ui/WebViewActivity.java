/*
 * Hosts an in-app browser that opens either a search-results page or a given URL, both taken from
 * the launching Intent. initView wires the toolbar buttons, configures the WebView settings and
 * its page, chrome and download callbacks, then calls doSearchQuery to load the first page. The
 * WebView stays hidden behind a progress bar until a page finishes loading. Back-key presses and
 * the toolbar buttons move through the WebView's own history, and downloads are handed to
 * DownloadItem.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.DownloadItem;
import cn.jalmetia.client7_407.R;

public class WebViewActivity extends BaseActivity{
	private WebView webView;
	
	private ImageView previousBtn;
	private ImageView nextBtn;
	private ImageView refrushBtn;
	private ImageView returnBtn;
	
	private String searchType="url";
	private String query="url";	
	
	private ProgressBar proBar;
	
	
	@Override
	protected void findViewById() {
	}

	@Override
	protected void process() {	
	}

	@Override
	protected void setListener() {
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated and initView runs before the base class's onCreate, so the views
		// and the first page load already exist when the base class runs.
		setContentView(R.layout.webview);	
		this.initView();
		super.onCreate(savedInstanceState);
	}
	
	private void initView() {	
		proBar=(ProgressBar) findViewById(R.id.w_loading_bar);
		
		webView=(WebView) findViewById(R.id.webView1);
		// shown once the first page has finished loading
		webView.setVisibility(View.INVISIBLE);
		
		setTitle("在线服务");
		
		previousBtn=(ImageView)findViewById(R.id.browse_back_btn);
		nextBtn=(ImageView)findViewById(R.id.browse_forward_btn);
		refrushBtn=(ImageView)findViewById(R.id.browse_refrush_btn);
		returnBtn=(ImageView)findViewById(R.id.browse_return_btn);
		//setOnClickListener
		previousBtn.setOnClickListener(new MyOnClickListener());
		nextBtn.setOnClickListener(new MyOnClickListener());
		refrushBtn.setOnClickListener(new MyOnClickListener());
		returnBtn.setOnClickListener(new MyOnClickListener());
		
		WebSettings webSettings=webView.getSettings();
		webSettings
				.setUserAgentString(
						"Mozilla/5.0 (Linux; U;Android 2.3.5;zh-cn;P331Build/GRJ22) AppleWebKit/533.1 (KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		webSettings.setJavaScriptEnabled(true); // 启用支持JavaScript
		webSettings.setBuiltInZoomControls(true);// 启用内置缩放装置
		webSettings
				.setDomStorageEnabled(true);

		webSettings.setAppCacheEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
		webView.setWebChromeClient(new MyWebChromeClient());

		// Links load inside this WebView rather than leaving the app. The progress bar shows at
		// each page start and hides at each page finish. That finish also reveals the WebView,
		// which was hidden in the step above.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写此方法表明点击网页中的链接由自己处理，而不是新开Android的系统browser中响应该链接。
					Log.i("tag", "跳转到另一个页面里了-----------》");
					view.loadUrl(url);
					return true;
				}

			@Override
			public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);				
					proBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					proBar.setVisibility(View.VISIBLE);
				}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling on any certificate error stops loading the page, so the WebView shows
				// no content for it.
				handler.cancel();								
			}
			
		});
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				
				// Passes the call to doDownloadStart, which trims the URL before handing it to
				// DownloadItem.
				doDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
		
		doSearchQuery();
	}
	

	private void doSearchQuery(){
		Intent intent=getIntent();
		int access_type=intent.getIntExtra("access_type",0);
		if(access_type==Constants.KEYWORD_ACCESS){//star
			searchType=intent.getStringExtra("searchType");			
			if("baidu".equals(searchType)){
				query="http://search.example/ais.action?from=baidu&k="+
			    intent.getStringExtra("searchkey");
			}else if("google".equals(searchType)){
				query="http://search.example/ais.action?from=google&k="+
				intent.getStringExtra("searchkey");
			}else if("sogou".equals(searchType)){
				query="http://search.example/ais.action?from=sogou&k="+
				intent.getStringExtra("searchkey");
			}else if("soso".equals(searchType)){
				query="http://search.example/ais.action?from=soso&k="+
				intent.getStringExtra("searchkey");
			}else if("yicha".equals(searchType)){
				query="http://search.example/ais.action?from=yicha&k="+
				intent.getStringExtra("searchkey");
			}else if("youdao".equals(searchType)){
				query="http://search.example/ais.action?from=youdao&k="+
				intent.getStringExtra("searchkey");
			}else if("bing".equals(searchType)){
				query="http://search.example/ais.action?from=bing&k="+
				intent.getStringExtra("searchkey");
			}
		}else if(access_type==Constants.URL_ACCESS){
			query=intent.getStringExtra("webUrl");
		}
		
		webView.loadUrl(query);
	}
	
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back steps through page history first; only when there is no page to return to does the
        // key reach the activity and close it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) {  
        	webView.goBack();  
            return true;  
      }  
        return super.onKeyDown(keyCode, event);  
    } 
	
	final class MyWebChromeClient extends WebChromeClient{
		
		/**
		 * Confirms the alert at once and returns true to mark it handled, so the page's script
		 * continues and no dialog is ever shown.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {			
			result.confirm();
			return true;
		}
		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
				String message, JsResult result) {
			
			return super.onJsBeforeUnload(view, url, message, result);
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			
			return super.onJsConfirm(view, url, message, result);
		}
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			// Every new window request is pointed at this activity's own WebView, so a page that
			// opens a window replaces the current page instead of gaining a second view.
			WebView.WebViewTransport transport=(WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(webView);
			resultMsg.sendToTarget();
			return true;
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	@Override
	protected void loadLayout() {		
	}
	
	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.browse_back_btn:
				webView.goBack();
				break;
			case R.id.browse_forward_btn:
				webView.goForward();
				break;
			case R.id.browse_refrush_btn:
				webView.reload();
				break;
			case R.id.browse_return_btn:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	private void doDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// Cuts the URL after its last '?' but keeps the '?', so "a/f.apk?x=1" becomes "a/f.apk?".
		// A '?' at index 0 fails the > 0 test and is left as is.
		if(url.lastIndexOf("?")>0){
			url=url.substring(0,url.lastIndexOf("?")+1);
		}
		DownloadItem item=new DownloadItem(this,url);
		item.startDownload();
		Toast.makeText(this, "开始下载", Toast.LENGTH_SHORT).show();
	}
	
}
