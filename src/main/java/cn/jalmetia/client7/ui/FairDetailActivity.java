/*
 * Shows one fair's details and lets the user call its contacts, share it or save it to their
 * collection. process reads the fair id from the launching Intent and starts an HttpTask;
 * Taskhandler parses the XML reply into Response with Simple XML, fills the text views and stores
 * the first fair in f. MyOnClickListener handles the two call icons, share and collect. Collecting
 * reads f, so it relies on the detail reply having arrived, and it posts an XML body whose reply
 * goes to PostTaskHandler for a toast.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Fair;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FairDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title;
	private TextView startTime;
	private TextView endTime;
	private TextView addr;
	private TextView zbUnit;
	private TextView cbUnit;
	private TextView fairCategory;
	private TextView fairContent;
	private TextView fairContactor;
	private TextView fairCel;
	private TextView fairTel;
	/**
	 * Holds -1 when the Intent has no "fairId" extra, and then no detail request is made.
	 */
	private int id;
	private View shareBtn;
	private View collectBtn;
	private RelativeLayout progbar;
	private ScrollView detailContianer;
	/**
	 * Null until Taskhandler parses a non-null fair list; the collect branch dereferences it.
	 */
	private Fair f;
	private ImageView telImage;
	private ImageView celImage;
	private String telNum;
	private String celNum;
	/**
	 * Created as a field during construction, so the Handler binds to the Looper of the thread
	 * that builds the activity, and replies are handled on that thread.
	 */
	private Taskhandler mhandler = new Taskhandler();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.fair_detail);
	}

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.fair_title);
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);
		addr = (TextView) findViewById(R.id.fair_addr);
		zbUnit = (TextView) findViewById(R.id.zb_unit);
		cbUnit = (TextView) findViewById(R.id.cb_unit);
		fairCategory = (TextView) findViewById(R.id.fair_category);
		fairContent = (TextView) findViewById(R.id.fair_content);
		fairContactor = (TextView) findViewById(R.id.fair_contacter);
		fairTel = (TextView) findViewById(R.id.fair_tel);
		fairCel = (TextView) findViewById(R.id.fair_cel);
		shareBtn = findViewById(R.id.share_layout);
		collectBtn = findViewById(R.id.collection_layout);
		shareBtn.setOnClickListener(new MyOnClickListener());
		collectBtn.setOnClickListener(new MyOnClickListener());
		progbar = (RelativeLayout) findViewById(R.id.progbar);
		detailContianer = (ScrollView) findViewById(R.id.detial_container);
		// Stays hidden until a reply parses without an exception.
		detailContianer.setVisibility(View.GONE);
		telImage = (ImageView) findViewById(R.id.fair_tel_phone);
		celImage = (ImageView) findViewById(R.id.fair_cel_phone);
		telImage.setOnClickListener(new MyOnClickListener());
		celImage.setOnClickListener(new MyOnClickListener());

	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);

	}

	@Override
	protected void process() {
		String title = getIntent().getStringExtra("fair_title");
		setTitle(title);
		setLeftButtonText(getString(R.string.back));
		id = getIntent().getIntExtra("fairId", -1);

		// A negative id means the extra was missing; the container then never becomes visible.
		if (id >= 0) {
			// The id is sent as a query string, for example id=7 gives "id=7", with no request
			// body.
			new HttpTask(buildUrl("/service/fair/qfair.xml", "id=" + id), null,
					mhandler, 0).start();
		}

	}

	/**
	 * Parses the detail reply on the thread that owns this handler. A null or unparsable payload
	 * hides the spinner and shows a retry toast, but the detail view stays hidden.
	 */
	public class Taskhandler extends android.os.Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			if (resource == null) {
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			} else {
				try {
					Response response = serializer.read(Response.class,
							resource);
					ArrayList<Fair> tmpLst = response.getFairs();
					if (tmpLst != null) {
						// Only the first fair is shown. A non-null but empty list throws here and
						// goes to the catch.
						f = tmpLst.get(0);
						title.setText(f.getTitle());
						// Expects a timestamp of at least 16 characters, such as "yyyy-MM-dd
						// HH:mm:ss". Characters 0–9 and 11–15 are kept, which drops the separator
						// at index 10 and the seconds, and the two parts are joined with two
						// spaces. A shorter string throws, and the catch below shows the retry
						// toast.
						startTime.setText(f.getStartTime().substring(0, 10)
								+ "  "
								+ f.getStartTime().substring(11, 16));
						endTime.setText(f.getEndTime().substring(0, 10)
								+ "  "
								+ f.getEndTime().substring(11, 16));
						addr.setText(f.getAddress());
						zbUnit.setText(f.getZbUnit());
						cbUnit.setText(f.getCbUnit());
						fairCategory.setText(f.getCategoryName());
						// Each carriage return becomes a newline, character for character, so a
						// "\r\n" pair becomes two newlines.
						fairContent.setText(StringUtils.replaceChars(
								f.getConTent(), '\r', '\n'));
						fairContactor.setText(f.getContacter());

						// A null, empty or whitespace-only number hides the text view, so the call
						// handler never reads a blank number from it.
						if (f.getSellPhone() != null
								&& !"".equals(f.getSellPhone().trim())) {
							fairCel.setText(f.getSellPhone());
						} else {
							fairCel.setVisibility(View.GONE);
						}

						if (f.getTelphone() != null
								&& !"".equals(f.getTelphone().trim())) {
							fairTel.setText(f.getTelphone());
						} else {
							fairTel.setVisibility(View.GONE);
							telImage.setVisibility(View.GONE);
						}
					}

					// Also reached when the fair list is null, which shows the container with its
					// fields unfilled.
					progbar.setVisibility(View.GONE);
					detailContianer.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Bound to the title bar's left button through setListener, and it simply closes the
		// screen.
		finish();
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.fair_tel_phone:
				telNum = fairTel.getText().toString().trim();
				StringBuffer buffer = new StringBuffer();
				buffer.append("tel:");
				// Keeps only ASCII digits, so "010-1234 5678" becomes "tel:01012345678".
				// ACTION_CALL then starts dialling directly instead of opening the dialer.
				for (int i = 0; i < telNum.length(); i++) {
					if (telNum.charAt(i) <= '9' && telNum.charAt(i) >= '0') {
						buffer.append(telNum.charAt(i));
					}

				}
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse(buffer.toString()));
				startActivity(intent);
				break;
			case R.id.fair_cel_phone:
				celNum = fairCel.getText().toString().trim();
				StringBuffer celBuffer = new StringBuffer();
				celBuffer.append("tel:");
				for (int i = 0; i < celNum.length(); i++) {
					if (celNum.charAt(i) <= '9' && celNum.charAt(i) >= '0') {
						celBuffer.append(celNum.charAt(i));
					}

				}
				Intent intentCel = new Intent(Intent.ACTION_CALL,
						Uri.parse(celBuffer.toString()));
				startActivity(intentCel);
				break;
			case R.id.share_layout:

				// Shares whatever text the title view currently shows, which stays empty before
				// the detail reply fills it.
				shareAction(title.getText().toString());
				break;
			case R.id.collection_layout:
				// A user who is not logged in is sent to the user center, and no collect request
				// is made.
				if (!JalmetiaUtils.getInstance(FairDetailActivity.this)
						.checkIsUserLogin()) {
					startActivity(new Intent(FairDetailActivity.this,
							UserCenterFragmentActivity.class));
					break;
				}
				ArrayList<Paramater> Params = new ArrayList<Paramater>();
				Paramater titlePara = new Paramater("title", f.getTitle());
				Paramater publishTime = new Paramater("publishTime",
						f.getEndTime());
				Paramater startTime = new Paramater("startTime",
						f.getStartTime());
				Paramater endTime = new Paramater("endTime", f.getEndTime());
				Paramater contentType = new Paramater("contentType", "3");
				if (f.getImgUrl() != null && !"".equals(f.getImgUrl().trim())) {
					// Only a comma-separated list sends an imgUrl, namely its first entry. A
					// single URL without a comma adds no imgUrl parameter.
					if (f.getImgUrl().indexOf(",") > -1) {
						Paramater imgPara = new Paramater("imgUrl", f
								.getImgUrl().substring(0,
										f.getImgUrl().indexOf(",")));
						Params.add(imgPara);
					}
				}
				Paramater contentId = new Paramater("contentId",
						String.valueOf(f.getId()));
				Paramater memberId = new Paramater("memberId",
						String.valueOf(PrefHelper.getUserId(FairDetailActivity.this)));
				// When imgUrl was added, it sits first in the list and the other parameters follow
				// in this order.
				Params.add(titlePara);
				Params.add(startTime);
				Params.add(endTime);
				Params.add(publishTime);
				Params.add(contentType);
				Params.add(contentId);
				Params.add(memberId);
				String paramXml = JalmetiaUtils.buildXML("collect",Params);
				// Posts the collect XML as the request body. A new PostTaskHandler is made for
				// each tap.
				new HttpTask(buildUrl("/service/cllct/icllct.xml",null), paramXml,
						new PostTaskHandler(), 0).start();

				break;
			}
		}

	}

	class PostTaskHandler extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();

				Response response = serializer.read(Response.class,
						resource);
				// Code 1 and code -1 each show their own toast and any other code shows nothing. A
				// null or unparsable reply throws inside the try, so it is only logged.
				if(response.getCode() == 1){
					Toast.makeText(FairDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				}
				if(response.getCode() == -1){
					Toast.makeText(FairDetailActivity.this, "您已经收藏过这条信息了！", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
