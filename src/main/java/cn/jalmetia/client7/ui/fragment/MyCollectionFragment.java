/*
 * Lists the current member's collection entries and lets the user open or delete one. process()
 * registers the list for a context menu and requests the entries; TaskHandler stores the parsed
 * list in collections and binds it to an adapter. A long press records the row's position and id,
 * and the context menu's delete entry sends that id to the server. DeleteTaskHandler then removes
 * the row at the recorded position when the reply code is 1. A plain tap opens a detail activity
 * chosen by the item's content type.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalmetia.client7.adapter.MyCollectionAdapter;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Collection;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.FairDetailActivity;
import cn.jalmetia.client7.ui.InfoDetailActivity;
import cn.jalmetia.client7.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client7.ui.UserDetailActivity;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MyCollectionFragment extends BaseFragment implements
		View.OnClickListener, View.OnCreateContextMenuListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener {

	private ListView collectionList;
	private FragmentActivity parentActivity;
	private Context mContext;
	private ArrayList<Collection> collections = new ArrayList<Collection>();
	private Handler mHandler = new TaskHandler();
	private SharedPrefHelper sp;
	private MyCollectionAdapter adapter;
	private ImageView noData;
	/**
	 * Both fields are set by onItemLongClick and read later by the delete request and its reply
	 * handler, so they always describe the row that was last long-pressed.
	 */
	private int itemId;
	private int itemPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	@Override
	protected void findViewById(View container) {
		collectionList = (ListView) container
				.findViewById(R.id.collection_list);
		noData = (ImageView) container.findViewById(R.id.no_data);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.mycollection, container, false);
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		registerForContextMenu(collectionList);
		setTitle(parentActivity.getString(R.string.user_center_lv4));
		setLeftButtonText(parentActivity.getString(R.string.back));
		// The member id falls back to 0 when preferences hold none.
		new HttpTask(buildUrl("/service/cllct/qcllctlst.xml",
				"memberId=" + SharedPrefHelper.getInt("user_id", 0)), null,
				mHandler, 0).start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("删除操作");
		// The single entry uses Menu.FIRST as its item id, which is the id onContextItemSelected
		// matches.
		menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "删除本条");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		setRightButtonListener(this);
		collectionList.setOnCreateContextMenuListener(this);
		collectionList.setOnItemLongClickListener(this);
		collectionList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			getFragmentManager().beginTransaction().remove(this).commit();
			getFragmentManager().popBackStack();
			break;
		}
	}

	class DeleteTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				// Only code 1 counts as success: the entry at itemPosition is taken out of
				// collections and the adapter is told to redraw. Other codes and parse failures
				// change nothing on screen.
				if (response.getCode() == 1) {
					showToast("数据删除成功!");
					collections.remove(itemPosition);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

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
				Response response = serializer.read(Response.class, resource);
				// The field is replaced by the reply's list, so later taps and long presses index
				// into this list.
				collections = response.getCollections();
				// Null lists, empty lists and unparsable replies all end with the no-data image
				// shown.
				if (collections == null || collections.size() <= 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					adapter = new MyCollectionAdapter(parentActivity);
					adapter.setData(collections);
					collectionList.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
				noData.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			ArrayList<Paramater> params = new ArrayList<Paramater>();
			Paramater idParam = new Paramater("id", String.valueOf(itemId));
			params.add(idParam);
			// The body holds one id parameter under a root named collect; the id is the one saved
			// by the most recent long press.
			String paramXml = buildXML("collect", params);
			new HttpTask(buildUrl("/service/cllct/dcllct.xml", null),
					paramXml, new DeleteTaskHandler(), 0).start();
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Collection item = collections.get(position);
		itemPosition = position;
		itemId = item.getId();
		// Returning false leaves the long press unconsumed, so the list goes on to open the
		// context menu built in onCreateContextMenu.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Collection item = collections.get(position);
		Intent intent = new Intent();
		// Types 1 and 2 both open SupplyBuyDetialActivity, told apart by flag 0 or 1, with the
		// content id passed as a string. Types 3, 4 and 5 pass the id as an int under fairId,
		// infoId or userID. Example: type 4 with content id 57 opens InfoDetailActivity with
		// infoId 57.
		int contentType = item.getContentType();
		if (contentType == 1) {
			intent.putExtra("flag", 0);
			intent.putExtra("id", String.valueOf(item.getContentId()));
			intent.setClass(parentActivity, SupplyBuyDetialActivity.class);
		}
		if (contentType == 2) {
			intent.putExtra("flag", 1);
			intent.putExtra("id", String.valueOf(item.getContentId()));
			intent.setClass(parentActivity, SupplyBuyDetialActivity.class);
		}
		if (contentType == 3) {
			intent.putExtra("fairId", item.getContentId());
			intent.setClass(parentActivity, FairDetailActivity.class);
		}
		if (contentType == 4) {
			intent.putExtra("infoId", item.getContentId());
			intent.setClass(parentActivity, InfoDetailActivity.class);
		}
		if (contentType == 5) {
			intent.putExtra("userID", item.getContentId());
			intent.setClass(parentActivity, UserDetailActivity.class);
		}
		// memberId "-100" is added for every type, alongside the type-specific extras.
		intent.putExtra("memberId", "-100");
		startActivity(intent);
	}
}
