/*
 * Shows the current member's consultation list. process() sets the title bar and starts a request
 * whose query carries the member id. TaskHandler turns the XML reply into either a filled list
 * with counters or a no-data image. The title bar's back button removes this fragment and pops the
 * back stack.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client7.adapter.MyAdviceAdapter;
import cn.jalmetia.client7.simplebean.Advice;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MyAdviceFragment extends BaseFragment implements View.OnClickListener {
	private ListView adviceList;
	private FragmentActivity parentActivity;
	private Context mContext;
	private ArrayList<Advice> advices = new ArrayList<Advice>();
	private Handler mHandler = new TaskHandler();
	private TextView totalCount;
	private TextView numCount;
	private LinearLayout countContainer;
	private ImageView noData;
	private ImageView adviceIcon;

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
		adviceList = (ListView) container.findViewById(R.id.my_advice_list);
		totalCount = (TextView) container.findViewById(R.id.total_count);
		numCount = (TextView) container.findViewById(R.id.my_advice_count);
		noData = (ImageView) container.findViewById(R.id.no_data);
		countContainer = (LinearLayout) container
				.findViewById(R.id.counter_container);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.my_advice, container, false);
	}

	@Override
	protected void loadLayout() {
		
	}

	@Override
	protected void process() {
		setTitle("我的咨询");
		setLeftButtonText(parentActivity.getString(R.string.back));
		// The member id is read through PrefHelper with the hosting activity and appended as the
		// only query parameter; the request body argument is null.
		new HttpTask(buildUrl("/service/advc/qadvcbuysuplst.xml",
				"memberId=" + PrefHelper.getUserId(parentActivity)), null,
				mHandler, 0).start();

	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			// Removal is committed in its own transaction, and then the back stack is popped to
			// return to the previous entry.
			getFragmentManager().beginTransaction().remove(this).commit();
			getFragmentManager().popBackStack();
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
				Response response = serializer.read(Response.class, resource);
				ArrayList<Advice> tempList = response.getAdvices();
				// Null and empty lists are treated alike: the no-data image is shown while the
				// list, the counter row and the total label are hidden.
				if (tempList == null || tempList.size() == 0) {
					noData.setVisibility(View.VISIBLE);
					countContainer.setVisibility(View.GONE);
					adviceList.setVisibility(View.GONE);
					// adviceIcon is never looked up in the layout
					if (adviceIcon != null) {
						adviceIcon.setVisibility(View.GONE);
					}
					totalCount.setVisibility(View.GONE);
				} else {
					// A new adapter is built for each reply, and both labels show the list size.
					// Example: 3 entries give "(共3条咨询信息)" and "3".
					MyAdviceAdapter adapter = new MyAdviceAdapter(parentActivity);
					adapter.setData(tempList);
					adviceList.setAdapter(adapter);
					// total count of info
					totalCount.setText("(共" + tempList.size() + "条咨询信息)");
					numCount.setText(String.valueOf(tempList.size()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
