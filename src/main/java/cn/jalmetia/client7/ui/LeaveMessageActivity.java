/*
 * Collects a required message plus optional contact name and contact details and posts them as XML
 * to the publish service on an HttpTask. The reply comes back to TaskHandler, which clears the
 * form when the response code is 1. sendMessage opens the progress dialog before starting the task
 * because the handler is what dismisses it. The flag extra from the launching intent decides
 * whether the back key and left button close only this page or ask, through dialog(), whether to
 * exit the application.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.custom.MyTextEditHView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LeaveMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText suggestEt;
	private MyTextEditHView linkManEt, phoneEt;
	private Button subBtn;
	private int flag;// -1:返回时关闭本页面;其他:返回时弹出退出提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Defaults to 0 when the extra is absent, so such a launch shows the exit prompt on back.
		flag = this.getIntent().getIntExtra("flag", 0);
		setContentView(R.layout.leave_message);
		linkManEt = (MyTextEditHView) findViewById(R.id.leave_message_editText2);
		phoneEt = (MyTextEditHView) findViewById(R.id.leave_message_editText3);
		setTitle(getString(R.string.block_name8));
		linkManEt.setTextText("联系人：");
		phoneEt.setTextText("联系方式：");
		suggestEt = (EditText) findViewById(R.id.leave_message_editText1);
		subBtn = (Button) findViewById(R.id.leave_message_submitBtn);
		subBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes a whitespace-only message fail the empty check; contacter and
				// contact are not checked and are sent even when empty.
				String content = suggestEt.getText().toString().trim();
				String contacter = linkManEt.getEditText().toString().trim();
				String contact = phoneEt.getEditText().toString().trim();
				if ("".equals(content)) {
					showToast("对不起，留言内容不能为空！");
				} else {
					sendMessage(content, contacter, contact);
				}

			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Shows the progress dialog before the request starts; TaskHandler dismisses it once the reply
	 * comes, and a reply that fails to parse also shows the retry hint.
	 */
	private void sendMessage(String content, String contacter, String contact) {
		buildProgrssDialog("留  言", "正在发送留言请稍候...");
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		// With no stored id the default 0 becomes the string "0" sent as memberId.
		String userId = SharedPrefHelper.getInt("user_id", 0) + "";
		String userName = SharedPrefHelper.getString("user_name", "");
		Paramater userIdPara = new Paramater("memberId", userId);
		Paramater userNamePara = new Paramater("userName", userName);
		Paramater contentPara = new Paramater("content", content);
		Paramater contacterPara = new Paramater("contacter", contacter);
		Paramater contactPara = new Paramater("contact", contact);
		params.add(userIdPara);
		params.add(userNamePara);
		params.add(contentPara);
		params.add(contacterPara);
		params.add(contactPara);
		// The parameters reach buildXML in the order they were added, under the name "msg".
		String paramXml = buildXML("msg", params);
		// The handler is created here on the UI thread, so the reply is processed on that thread
		// and may touch the views.
		HttpTask task = new HttpTask(buildUrl("/service/msg/publish.xml",
				null), paramXml, new TaskHandler(),
				0);
		task.start();
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				// Simple XML maps the reply string onto Response; a null or malformed reply throws
				// and ends in the catch below.
				Response response = serializer.read(Response.class, resource);
				// Only code 1 counts as success; any other code just closes the progress dialog
				// with no message.
				if (response.getCode() == 1) {
					showToast("留言提交成功！");
					suggestEt.setText("");
					linkManEt.setEditText("");
					phoneEt.setEditText("");

				}
				// When reading the reply throws, the catch dismisses it instead.
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}
		}
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		this.setLeftButtonText(getString(R.string.back));
	}

	@Override
	protected void setListener() {
		this.setLeftButtonListener(this);
	}

	public void onClick(View v) {
		if (flag == -1) {
			finish();
		} else {
			dialog();
		}
	}

	// 创建退出对话框
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirm dismisses the dialog and calls the application-wide exit();
						// Cancel only dismisses.
						JalmetiaApplication.getInstance().exit();
					}

				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (flag == -1) {
				finish();
			} else {
				dialog();
			}
			return true;
		}
		// Returning false leaves any other key unconsumed.
		return false;
	}
}
