/*
 * Loads one advert by the "id" extra of the launching intent and shows its title, text and
 * optional image. process builds the request URL and starts an HttpTask that hands the reply to
 * Taskhandler as a string. Taskhandler parses the XML into Response with Simple's Persister and
 * fills the views. It hides the progress overlay in every branch, whether the request failed,
 * parsing failed, or the advert was shown.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Advert;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AdverDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView title,adTitle,adContent;
	private WebImageView adImg;
	private String id;
	private Advert ad;
	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs on that
	 * thread's looper and may touch views directly.
	 */
	private Taskhandler mHandler=new Taskhandler();
	private RelativeLayout progbar;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.advert_detail);
	}

	@Override
	protected void findViewById() {
		title=(TextView)findViewById(R.id.title_bar_text);
		adTitle=(TextView)findViewById(R.id.adver_title);
		adContent=(TextView)findViewById(R.id.adver_content);
		adImg=(WebImageView)findViewById(R.id.adver_img);
		progbar=(RelativeLayout) findViewById(R.id.progbar);
	}

	@Override
	protected void setListener() {
		// Replaces the default left-button listener from BaseActivity, which opens
		// MainTabActivity, so this screen's back button only finishes it.
		setLeftButtonListener(this);
		
	}

	@Override
	protected void process() {
		setLeftButtonText(getString(R.string.back));
		title.setText(R.string.advert);
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		System.out.println(buildUrl("/service/advert/qadvert.xml", "id=" + id) + "   ****");
		HttpTask task=new HttpTask(buildUrl("/service/advert/qadvert.xml", "id=" + id), null, mHandler, 0);
		task.start();
		
	}
	
	public class Taskhandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null obj means the request returned no body. That case is reported with the same
			// toast as a parse failure and nothing is parsed.
			String resource=(String) msg.obj;
			Serializer serializer=new Persister();
			Response response;
			if(resource==null){
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			}else{
			try{
				response=serializer.read(Response.class, resource);
				if(response.getAdverts()!=null){
					// Only the first advert in the response is shown; an empty list throws and
					// is caught below.
					ad=response.getAdverts().get(0);
					adTitle.setText(ad.getTitle());
					// Carriage returns become line breaks, so "a\r\nb" turns into "a\n\nb" and a
					// CRLF pair shows as an empty line.
					adContent.setText(StringUtils.replaceChars(ad.getContent(),
							'\r', '\n'));
					if(ad.getImgContent()!=null){
						// The advert holds only a path, which is appended to a fixed host prefix.
						// loadImage then fetches it into the view.
						adImg.setImageUrl("http://img.example"+ad.getImgContent());
						adImg.loadImage();
						adImg.setVisibility(View.VISIBLE);
					}else{
						adImg.setVisibility(View.GONE);
					}
				}
				progbar.setVisibility(View.GONE);
			}catch(Exception e){
				// Any parse or view error ends with the same message as a network failure, so the
				// user can't tell them apart.
				e.printStackTrace();
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			}}
		}
		
	}

	@Override
	public void onClick(View v) {
		finish();
		
	}
	
	
}
