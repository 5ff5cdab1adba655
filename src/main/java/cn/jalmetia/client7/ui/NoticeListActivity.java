/*
 * Lists notices from the local database and opens NoticeDetialActivity for a tapped row, handing
 * over the Notice as a serializable extra. The list is loaded in onStart rather than once, so the
 * read state written by the detail screen shows after returning to this screen. The left title
 * button opens HomeActivity1 and finishes this one.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalmetia.client7.adapter.NoticeAdapter;
import cn.jalmetia.client7.database.NoticeDaoUtil;
import cn.jalmetia.client7.simplebean.Notice;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

public class NoticeListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView noticeList;
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private NoticeAdapter adapter;

	@Override
	protected void loadLayout() {
		this.setContentView(R.layout.notice_list);
	}

	@Override
	protected void process() {
		this.setTitle(this.getString(R.string.notice_title));
		setLeftButtonText(getString(R.string.back));
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		noticeList.setOnItemClickListener(this);
	}

	@Override
	protected void findViewById() {
		noticeList = (ListView) findViewById(R.id.notice_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			this.startActivity(new Intent(this, HomeActivity1.class));
			// Finishing after starting HomeActivity1 takes this screen off the back stack.
			this.finish();
			break;
		}

	}

	@Override
	protected void onStart() {
		NoticeDaoUtil helper = new NoticeDaoUtil(this);
		// The field holds the same list given to the adapter, so a clicked position indexes the
		// matching Notice in onItemClick.
		notices = helper.queryNotice();
		NoticeAdapter adapter = new NoticeAdapter(this);
		adapter.setData(notices);
		noticeList.setAdapter(adapter);
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Notice item = notices.get(position);
		Intent intent = new Intent(this, NoticeDetialActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("notice", item);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

}
