/*
 * Lists the ApnData records stored through ApnDaoUtil and reacts to row gestures through one
 * shared GestureDetector. Each row's touch listener stores its position in flingIndex and
 * longIndex before passing the event on. The detector's callbacks then set hasFling or
 * hasLongTouch and refresh the adapter, and getView redraws the affected row. A left fling reveals
 * a delete button, while a right fling or a tap hides it. A long press opens a confirm dialog, and
 * a tap on a row without a shown button opens JpushNotificationDetailActivity and finishes this
 * screen.
 */
package cn.jalmetia.client7.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.custom.CustomDialog;
import cn.jalmetia.client7.custom.JalmetiaGestureListener;
import cn.jalmetia.client7.database.ApnDaoUtil;
import cn.jalmetia.client7.simplebean.ApnData;
import cn.jalmetia.client7_407.R;

import java.util.List;

public class ApnListActivity extends BaseActivity  {

	private ApnDaoUtil daoUtil;
	private ListView listView;
	private ApnAdapter adapter;
	private List<ApnData> apns;
	private GestureDetector mGestureDetector;
	/**
	 * True while one row, the one at flingIndex, shows its delete button.
	 */
	private boolean hasFling;
	/**
	 * True while the long-press dialog is open; the row at longIndex is drawn with the darker
	 * background meanwhile.
	 */
	private boolean hasLongTouch;
	/**
	 * -1 means no row. The row touch listener overwrites it on every touch, so the callbacks read
	 * the row that was just touched.
	 */
	private int flingIndex =-1;
	private int longIndex =-1;
	private CustomDialog dialog;
	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_apnlist);
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.listview_apnlist);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void process() {

		daoUtil = new ApnDaoUtil(this);
		adapter = new ApnAdapter();
		setTitle(getResources().getString(R.string.apns_title));
		apns = daoUtil.getAllData();
		listView.setAdapter(adapter);

		// The callbacks below take no row argument and rely on flingIndex and longIndex being set
		// by the row's touch listener before the event reaches the detector.
		mGestureDetector = new GestureDetector(
				new JalmetiaGestureListener(new JalmetiaGestureListener.GestureCallBack() {

					@Override
					public void flingLeft() {
						hasFling = true;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void flingRight() {
						hasFling = false;
						flingIndex = -1;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void longPress() {
						dialog();
						hasLongTouch = true;
						adapter.notifyDataSetChanged();
					}

					@Override
					public void singleTap() {
						// The first tap after a fling only hides the delete button. Only a tap
						// with no button showing opens the record, passing its database id as
						// "apn_id".
						if (hasFling) {
							hasFling = false;
							flingIndex = -1;
							adapter.notifyDataSetChanged();
						} else {
							ApnData apn = apns.get(flingIndex);
							Intent i = new Intent(ApnListActivity.this,
									JpushNotificationDetailActivity.class);
							i.putExtra("apn_id", apn.getId());
							startActivity(i);
							finish();
						}
					}
				}));

	}

	/**
	 * Builds a new CustomDialog on every long press. Its yes callback deletes the row at
	 * flingIndex, which equals longIndex because the same touch set both.
	 */
	protected void dialog() {
		dialog = new CustomDialog(this);
		dialog.setCallBack(new CustomDialog.DialogCallBack() {
			@Override
			public void yesCallBack() {
				dialog.dismiss();
				deleteApnItem();
				hasLongTouch = false;
			}

			@Override
			public void noCallBack() {
				dialog.dismiss();
				hasLongTouch = false;
				adapter.notifyDataSetChanged();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Clears the highlight if the dialog closes while hasLongTouch is still set. The
				// yes and no paths clear that flag themselves.
				if (dialogInterface != null) {
					if (hasLongTouch) {
						dialogInterface.dismiss();
						hasLongTouch = false;
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Deletes by database id and then re-reads the whole list, so adapter positions match the
	 * stored order again. For example, deleting position 1 of three rows leaves two rows, numbered
	 * 0 and 1.
	 */
	private void deleteApnItem() {
		ApnData data = apns.get(flingIndex);
		daoUtil.deleteApnById(data.getId());
		apns = daoUtil.getAllData();
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		adapter = null;
		super.onDestroy();
	}

	/**
	 * Reads the activity's apns field on every call, so the list reassigned in deleteApnItem is
	 * used on the next refresh.
	 */
	public class ApnAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return apns.size();
		}

		@Override
		public Object getItem(int position) {
			return apns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			Holder holder;
			// Row views are recycled. The Holder keeps the looked-up children in the view's tag so
			// that findViewById runs only when a row is first inflated.
			if (view == null) {
				view = View.inflate(ApnListActivity.this,
						R.layout.item_apn_list, null);
				holder = new Holder();
				holder.title = (TextView) view.findViewById(R.id.apnlist_title);
				holder.content = (TextView) view
						.findViewById(R.id.apnlist_content);
				holder.time = (TextView) view.findViewById(R.id.apnlist_time);
				holder.layout = (RelativeLayout) view
						.findViewById(R.id.apnlist_layout);
				holder.delete = (Button) view.findViewById(R.id.apnlist_delete);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			ApnData apn = apns.get(position);
			holder.title.setText(apn.getTitle());
			holder.content.setText(apn.getContent());
			holder.time.setText(apn.getTime());
			holder.layout.setLongClickable(true);
			// A new listener is set on each bind, because the captured position must follow the
			// row a recycled view now shows.
			holder.layout.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// remember the touched row before the gesture callbacks use it
					flingIndex = position;
					longIndex = position;
					return mGestureDetector.onTouchEvent(event);
				}
			});
			// The fling state is checked before the long-press state, so a row that is both flung
			// and long-pressed shows the delete button. For example, with flingIndex 2 and
			// hasFling true, only row 2 shows the button.
			if (position == flingIndex && hasFling) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteApnItem();
						hasFling = false;
					}
				});
			} else if (position == longIndex && hasLongTouch) {
				holder.layout
						.setBackgroundResource(R.drawable.gray_dark_bg);
			} else {
				// All other rows lose the button and return to the normal background, which also
				// resets views recycled from a highlighted row.
				holder.delete.setVisibility(View.INVISIBLE);

				holder.layout.setBackgroundResource(R.drawable.gray_bg);
			}
			return view;
		}
	}

	public class Holder {
		TextView title;
		TextView content;
		TextView time;
		RelativeLayout layout;
		Button delete;
	}

}
