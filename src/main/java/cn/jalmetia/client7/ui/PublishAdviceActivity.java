/*
 * Shows the consultation thread for one info item and posts new messages to it. process reads the
 * title, infoId, isAsk and memberId extras and requests the thread from qadvclstp.xml; TaskHandler
 * parses the XML reply with Simple XML into a Response, stores its advices and dataType, and fills
 * the list. A send builds parameter XML for iadvc.xml plus a local Advice, which PostHandler
 * appends to the shared list on code 1 instead of fetching the thread again. PostHandler relies on
 * the dataType and list left by TaskHandler, so before the thread reply arrives dataType is still
 * 0 and the list is the initial empty one.
 */
package cn.jalmetia.client7.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalmetia.client7.adapter.AdviceAdapter;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Advice;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PublishAdviceActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView adviceList;
	private Button sendAdvice;
	private EditText content;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may update views.
	 */
	private Handler mHandler = new TaskHandler();

	private ArrayList<Advice> advices = new ArrayList<Advice>();

	private AdviceAdapter adapter;

	/**
	 * Set from the int "data_type" extra in TaskHandler; 0 selects the logo passed in the
	 * "userLogo" extra, any other value the stored "user_logo" preference.
	 */
	private int dataType;

	String memberId;
	String title;
	String id;
	String isAsk;

	private Advice advice;

	@Override
	protected void findViewById() {
		adviceList = (ListView) findViewById(R.id.advice_list);
		sendAdvice = (Button) findViewById(R.id.send_advice);
		content = (EditText) findViewById(R.id.advice_input);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.publish_advice);
	}

	@Override
	protected void process() {
		title = getIntent().getStringExtra("title");
		id = getIntent().getStringExtra("infoId");
		isAsk = getIntent().getStringExtra("isAsk");
		memberId = getIntent().getStringExtra("memberId");

		setLeftButtonText(getString(R.string.back));

		setTitle(title);
		// The thread request passes null where a send passes the XML body; its reply goes to
		// TaskHandler.
		new HttpTask(buildUrl("/service/advc/qadvclstp.xml", "memberId="
				+ memberId + "&infoId=" + id + "&isAsk=" + isAsk), null,
				mHandler, 0).start();

	}

	@Override
	protected void setListener() {

		setLeftButtonListener(this);
		sendAdvice.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:

			finish();

			break;

		case R.id.send_advice:

			String contentDetial = content.getEditableText().toString();

			// Blank or whitespace-only input only shows a toast and sends nothing.
			if (contentDetial == null || "".equals(contentDetial.trim())) {
				showToast("请输入咨询的内容！");
			} else {
				ArrayList<Paramater> params = new ArrayList<Paramater>();

				Paramater memberIdPara = new Paramater("memberId",
						getIntent().getStringExtra("memberId"));
				// This parameter is read from the "dateType" string extra, which is separate from
				// the int "data_type" extra used by the handlers.
				Paramater typePara = new Paramater("dateType", getIntent()
						.getStringExtra("dateType"));
				Paramater titlePara = new Paramater("title", getIntent()
						.getStringExtra("title"));

				Paramater memberNamePara = new Paramater("memberName",
						PrefHelper.getUserName(this));
				Paramater contentParam = new Paramater("content",
						contentDetial);
				Paramater isAskPara = new Paramater("isAsk", getIntent()
						.getStringExtra("isAsk"));
				Paramater infoIdPara = new Paramater("infoId", getIntent()
						.getStringExtra("infoId"));

				params.add(memberIdPara);
				params.add(memberNamePara);
				params.add(contentParam);
				params.add(isAskPara);
				params.add(infoIdPara);
				params.add(typePara);
				params.add(titlePara);

				// 实时显示
				advice = new Advice();
				advice.setMemberId(PrefHelper.getUserId(this));
				advice.setMemberName(PrefHelper.getUserName(this));
				// parseInt needs the isAsk and infoId extras to be numeric strings, or the click
				// throws NumberFormatException.
				advice.setIsAsk(Integer.parseInt(getIntent().getStringExtra(
						"isAsk")));
				advice.setContent(contentDetial);
				advice.setAnswerLogo(PrefHelper.getPreference(this).getString(
						"user_logo", ""));
				advice.setInfoId(Integer.parseInt(getIntent().getStringExtra(
						"infoId")));

				// The local copy is stamped with the device's current date in yyyy-MM-dd form.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();
				String dateStr = sdf.format(date);

				advice.setPublishTime(dateStr);

				String paramXML = buildXML("advice", params);

				// The reply goes to a new PostHandler, which changes the list only on success.
				new HttpTask(buildUrl("/service/advc/iadvc.xml", null),
						paramXML, new PostHandler(), 0).start();
			}
			break;
		}
	}

	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			int what = msg.what;

			try {
				// A parse failure is caught and printed, leaving the previous list and adapter in
				// place.
				Response response = serializer.read(Response.class, resource);

				advices = response.getAdvices();
				dataType = getIntent().getIntExtra("data_type", -1);

				if (advices != null && advices.size() > 0) {
					adapter = new AdviceAdapter(PublishAdviceActivity.this);

					if (dataType == 0) {
						adapter.setUserLogo(getIntent().getStringExtra(
								"userLogo"));
					} else {
						SharedPrefHelper sharedPrefHelper = SharedPrefHelper
								.getSp(PublishAdviceActivity.this);
						adapter.setUserLogo(PrefHelper.getPreference(
								PublishAdviceActivity.this).getString(
								"user_logo", ""));
					}
					adapter.setDataType(dataType);
					adapter.setData(advices);
					adviceList.setAdapter(adapter);
					// Scrolls to the last entry so the end of the thread is visible.
					adviceList.setSelection(advices.size() - 1);

				} else {
					// An empty or null result becomes a fresh list, so a later successful send has
					// a list to append to.
					advices = new ArrayList<Advice>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public class PostHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			int what = msg.what;
			try {
				Response response = serializer.read(Response.class, resource);
				// Any code other than 1 leaves the list and the typed text unchanged.
				if (1 == response.getCode()) {
					advices.add(advice);
					adapter = new AdviceAdapter(PublishAdviceActivity.this);
					if (dataType == 0) {
						adapter.setUserLogo(getIntent().getStringExtra(
								"userLogo"));
					} else {
						SharedPrefHelper sharedPrefHelper = SharedPrefHelper
								.getSp(PublishAdviceActivity.this);
						adapter.setUserLogo(PrefHelper.getPreference(
								PublishAdviceActivity.this).getString(
								"user_logo", ""));
					}
					adapter.setDataType(dataType);
					adapter.setData(advices);
					adviceList.setAdapter(adapter);
					adviceList.setSelection(advices.size() - 1);
					// Clearing the input only after success keeps the text for another try when
					// the send fails.
					content.setText("");
					showToast("发送咨询成功");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
