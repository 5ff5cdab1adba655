/*
 * Lists the advice entries posted on one supply or buy item. The setters supply itemTitle, itemId
 * and type. process shows the title and requests the list with infoId=itemId, and TaskHandler
 * either fills the ListView or shows a no-data image. Tapping an entry opens PublishAdviceActivity
 * for that item and the entry's member. The back button replaces this fragment with
 * MySupplyBuyFragment carrying the same flag. The data field links the handler's result to
 * onItemClick.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalmetia.client7.adapter.SupplyBuyAdviceAdapter;
import cn.jalmetia.client7.simplebean.Advice;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.PublishAdviceActivity;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SupplyBuyAdviceFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private FragmentActivity parentActivity;

	/**
	 * Created at field initialization, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler mHandler = new TaskHandler();
	private ListView adviceList;
	private ImageView noData;

	private ArrayList<Advice> data;
	private SupplyBuyAdviceAdapter adapter;

	private int itemPosition;
	private String itemTitle;
	private String itemId;
	/**
	 * Forwarded unchanged as the "dateType" extra when an entry is opened.
	 */
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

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
		adviceList = (ListView) container
				.findViewById(R.id.supply_buy_advice_list);
		noData = (ImageView) container.findViewById(R.id.no_data);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.supply_buy_advice, container, false);
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		// itemId is joined into the query as text; a null id is sent as "infoId=null".
		setTitle(this.getItemTitle());
		setLeftButtonText(parentActivity.getString(R.string.back));
		new HttpTask(buildUrl("/service/advc/qadvcuserlst.xml", "infoId="
				+ itemId), null, mHandler, 0).start();
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			MySupplyBuyFragment supplyBuyFragment = new MySupplyBuyFragment();
			supplyBuyFragment.setFlag(getFlag());
			
			// The new fragment is given this fragment's flag, so the list it shows matches the one
			// the user came from.
			setFragment(
					R.id.usercenter_parent_fragment, null, supplyBuyFragment);
			
			break;
		default:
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
				// A parse failure is only printed; the list and the no-data image keep their
				// previous state.
				Response response = serializer.read(Response.class,
						resource);
				data = response.getAdvices();
				// A null or empty advice list hides the ListView and shows the no-data image;
				// otherwise the list gets an adapter, item clicks route to this fragment, and the
				// image is hidden.
				if (data != null && data.size() != 0) {
					SupplyBuyAdviceAdapter adapter = new SupplyBuyAdviceAdapter(parentActivity);
					adapter.setData(data);
					adviceList.setAdapter(adapter);
					adviceList.setOnItemClickListener(SupplyBuyAdviceFragment.this);
					noData.setVisibility(View.GONE);
				}else{
					noData.setVisibility(View.VISIBLE);
					adviceList.setVisibility(View.GONE);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(parentActivity, PublishAdviceActivity.class);
		intent.putExtra("title", getItemTitle());
		intent.putExtra("infoId", itemId);
		intent.putExtra("isAsk", "0");
		intent.putExtra("data_type", 0);
		intent.putExtra("memberId", String.valueOf(data.get(position).getMemberId()).trim());
		intent.putExtra("userLogo", data.get(position).getUserLogo());
		intent.putExtra("dateType", type);
		startActivity(intent);
	}
}
