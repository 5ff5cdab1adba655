/*
 * Lists the QR images saved in a per-user folder on external storage and lets the user delete
 * them. A background thread reads every file in the folder into qrList, then sends message 1 to
 * TDCodeHandler. The handler builds the adapter on the UI thread, or shows a toast if nothing was
 * found. A long press asks for confirmation, then removes the entry and its .png file. The four
 * BaseActivity hooks are left empty, and all setup happens in onCreate.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jalmetia.client7.adapter.MyQRListViewAdapter;
import cn.jalmetia.client7.localbean.QrBean;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MyQRActivity extends BaseActivity {
	public MyQRListViewAdapter adapter;
	private TDCodeHandler mHandler = new TDCodeHandler();
	private String userName;
	private ListView listView;
	private ArrayList<QrBean> qrList = new ArrayList<QrBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_qr);
		setTitle("我的二维码");
		//get data from SharePreference and file
		new Thread(new Runnable() {

			@Override
			public void run() {
				userName = SharedPrefHelper.getString("user_name", "default");
				readBitmapFromFile("/sdcard/my2dCode/" + userName + "/");
				mHandler.sendEmptyMessage(1);
			}
		}).start();

		listView = (ListView) findViewById(R.id.my_qr_listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						new AlertDialog.Builder(MyQRActivity.this)
								.setTitle("删除")
								.setMessage(
										qrList.get(position).getName()
												+ "  " + "将被删除")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												deleteBitmapFromFile(position);
											}
										}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
											}
										}).show();
						// Returning true consumes the long press, so no ordinary click follows;
						// the dialog closes itself on either button.
						return true;
					}
				});

		super.onCreate(savedInstanceState);
	}

	// 显示指定路径下的所有二维码
	public ArrayList<QrBean> readBitmapFromFile(String path) {
		Bitmap bitmap;
		FileInputStream inputStream;
		File file = new File(path);
		// listFiles returns null when the folder is missing, and then the list is returned
		// unchanged.
		File[] childFiles = file.listFiles();
		if (childFiles != null) {
			for (int i = 0; i < childFiles.length; i++) {
				try {
					inputStream = new FileInputStream(childFiles[i]);
					bitmap = BitmapFactory.decodeStream(inputStream);
					QrBean qrBean = new QrBean();
					qrBean.setBitmap(bitmap);
					// The last four characters are dropped as the extension, so "shop.png" gets
					// the name "shop"; deleteBitmapFromFile adds ".png" back to find the file.
					qrBean.setName(childFiles[i].getName().substring(0,
							childFiles[i].getName().length() - 4));
					qrList.add(qrBean);
					inputStream.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return qrList;
	}

	public void deleteBitmapFromFile(int position) {
		// The entry is removed from the list before the file is deleted. adapter must already
		// exist, which holds because this is only reached from a long press on a row the adapter
		// shows.
		String fileName = qrList.remove(position).getName();
		File f = new File("/sdcard/my2dCode/" + userName + "/" + fileName
				+ ".png");
		f.delete();
		adapter.notifyDataSetChanged();
	}

	public class TDCodeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (qrList.size() > 0) {
					adapter = new MyQRListViewAdapter(MyQRActivity.this, qrList);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				} else {
					showToast("您还没有已生成的二维码");
				}
				break;
			// Message 2 only refreshes the existing adapter; nothing in this file sends it.
			case 2:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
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

	}

	@Override
	protected void setListener() {

	}

}
