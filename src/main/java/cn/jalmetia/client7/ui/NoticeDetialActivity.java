/*
 * Shows one notice passed in the "notice" intent extra, marking it read in the local notice table
 * when its isRead flag is 0, then fills the title, date and content views; the left title button
 * closes the screen.
 */
package cn.jalmetia.client7.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.database.NoticeDaoUtil;
import cn.jalmetia.client7.simplebean.Notice;
import cn.jalmetia.client7_407.R;

public class NoticeDetialActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private TextView time;
	private TextView content;

	private RelativeLayout progbar;

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.notice_title);
		time = (TextView) findViewById(R.id.notice_time);
		content = (TextView) findViewById(R.id.notice_content);
	}

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.notice_detail);
	}

	@Override
	protected void process() {
		this.setTitle("公告详情");
		setLeftButtonText(getString(R.string.back));
		Notice notice = (Notice) this.getIntent().getExtras()
				.getSerializable("notice");
		// Only unread notices trigger the database update, so opening an already read notice
		// writes nothing.
		if (notice.getIsRead() == 0) {
			NoticeDaoUtil helper = new NoticeDaoUtil(this);
			helper.updateNotice(notice.getId());
		}

		title.setText(notice.getTitle());
		// Keeps the first 10 characters of the publish time; a shorter string would throw
		// StringIndexOutOfBoundsException.
		time.setText(notice.getPublishTime().substring(0, 10));
		content.setText(notice.getContent());

	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			this.finish();
			break;
		}

	}

}
