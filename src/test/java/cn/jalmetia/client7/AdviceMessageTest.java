/*
 * Robolectric tests of asking and answering about a published post, leaving a message, and a
 * message that cannot be sent. They set up members, posts and logins through Portal, start screens
 * with intents, type and click, then use Wait.until to wait for the toast the screen shows before
 * checking lists, fields and records read back from the service. send clears the toasts before
 * each click, so its wait can match only the new message.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.Portal.start;
import static cn.jalmetia.client7.Portal.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalmetia.client7.adapter.MyAdviceAdapter;
import cn.jalmetia.client7.custom.MyTextEditHView;
import cn.jalmetia.client7.ui.LeaveMessageActivity;
import cn.jalmetia.client7.ui.PublishAdviceActivity;
import cn.jalmetia.client7_407.R;

@RunWith(RobolectricTestRunner.class)
public class AdviceMessageTest {

	/**
	 * A member asks about a buy post (an empty question is refused), the owner sees the question and answers it, and
	 * the asker's "my advice" row opens the conversation again with the post's date type.
	 */
	@Test
	public void askAndAnswer() throws Exception {
		int owner = Portal.member("owner");
		int asker = Portal.member("asker");
		String id = Portal.publish(owner, 1, "求购咨询测试", "");
		Portal.logIn(asker);
		// The extras name the post and the side: isAsk "1" and data_type 1 for the asker; the
		// answer intent below copies them and switches to isAsk "0" and data_type 0.
		Intent ask = new Intent().putExtra("infoId", id).putExtra("dateType", "1").putExtra("data_type", 1)
				.putExtra("isAsk", "1").putExtra("memberId", "" + asker).putExtra("title", "求购咨询测试");
		Activity a = start(PublishAdviceActivity.class, ask);
		// A single space counts as empty content and is refused with the prompt message.
		send(a, " ", "请输入咨询的内容！");
		send(a, "有现货吗？", "发送咨询成功");
		assertEquals("", ((EditText) a.findViewById(R.id.advice_input)).getText().toString());
		// A successful send clears the input and lists the one question.
		assertEquals(1, ((ListView) a.findViewById(R.id.advice_list)).getCount());

		Portal.logIn(owner);
		Intent answer = new Intent(ask).putExtra("isAsk", "0").putExtra("data_type", 0).putExtra("userLogo", "");
		Activity b = start(PublishAdviceActivity.class, answer);
		ListView talk = b.findViewById(R.id.advice_list);
		// The owner's screen fills the conversation asynchronously, so the test waits for the
		// asker's question before replying.
		Wait.until(() -> talk.getCount() == 1);
		send(b, "有，欢迎来电", "发送咨询成功");
		assertEquals(2, talk.getCount());

		// The adapter gets the asker's advice list straight from the service; the first row's
		// button must start the conversation again with the post id and date type "1".
		MyAdviceAdapter mine = new MyAdviceAdapter(a);
		mine.setData(Portal.post("/service/advc/qadvcbuysuplst.xml", "advice", "memberId", "" + asker).getAdvices());
		mine.getView(0, null, talk).findViewById(R.id.advice_btn).performClick();
		Intent again = started(a);
		assertEquals(List.of(id, "1"), List.of(again.getStringExtra("infoId"), again.getStringExtra("dateType")));
	}

	/** A message with its contact data is sent from the message tab; an empty message is refused. */
	@Test
	public void leaveMessage() throws Exception {
		int member = Portal.member("writer");
		Portal.logIn(member);
		Activity a = start(LeaveMessageActivity.class, new Intent());
		a.findViewById(R.id.leave_message_submitBtn).performClick();
		assertEquals("对不起，留言内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.leave_message_editText1)).setText("请寄一份产品目录");
		MyTextEditHView contacter = a.findViewById(R.id.leave_message_editText2);
		// Contact name and phone go into the two custom fields; the name field must be empty again
		// after the success toast.
		contacter.setEditText("张先生");
		((MyTextEditHView) a.findViewById(R.id.leave_message_editText3)).setEditText("13900000000");
		a.findViewById(R.id.leave_message_submitBtn).performClick();
		Wait.until(() -> "留言提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", contacter.getEditText().toString());
		assertTrue(Portal.post("/service/msg/msglist.xml", "msg", "memberId", "" + member).getMsgs().stream()
				.anyMatch(m -> "请寄一份产品目录".equals(m.getContent())));
	}

	/** Without the service a message is not left hanging: the sending dialog closes and says so; Back asks to exit. */
	@Test
	public void messageFailsAndBackAsks() throws Exception {
		Activity a = start(LeaveMessageActivity.class, new Intent());
		((EditText) a.findViewById(R.id.leave_message_editText1)).setText("请寄一份产品目录");
		// replies(null) leaves the request without a reply until the block closes.
		try (AutoCloseable none = Portal.replies(null)) {
			a.findViewById(R.id.leave_message_submitBtn).performClick();
			Wait.until(() -> "网络状态不佳，请重试".equals(ShadowToast.getTextOfLatestToast()));
		}
		// The sending dialog must be closed once the failure toast has appeared.
		assertFalse(((LeaveMessageActivity) a).progress.isShowing());
		// dispatchKeyEvent returns true because Back is handled by asking, and the shown dialog
		// must hold the exit question.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确认退出吗？", shadowOf(Portal.dialog()).getMessage());
	}

	private static void send(Activity a, String text, String message) {
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.advice_input)).setText(text);
		a.findViewById(R.id.send_advice).performClick();
		Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}
}
