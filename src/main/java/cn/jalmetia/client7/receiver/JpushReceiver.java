/*
 * Handles two JPush broadcast actions and ignores all others: a received notification is copied
 * into an ApnData with a local timestamp and saved through ApnDaoUtil, and an opened one launches
 * the detail activity carrying the broadcast's extras.
 */
package cn.jalmetia.client7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client7.database.ApnDaoUtil;
import cn.jalmetia.client7.simplebean.ApnData;
import cn.jalmetia.client7.ui.JpushNotificationDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives JPush's notification broadcasts: a received notification is stored in jalmetia_apn so
 * ApnListActivity lists it, an opened one is shown by JpushNotificationDetailActivity.
 */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// 保存推送消息，推送列表中显示
			ApnData data = new ApnData();
			data.setTitle(intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			data.setContent(intent.getStringExtra(JPushInterface.EXTRA_ALERT));
			// The time is formatted as year-month-day hour:minute:second in the device's default
			// time zone.
			data.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			new ApnDaoUtil(context).addApn(data);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 打开推送消息：详情页从JPush的extras中读取标题和内容
			Intent i = new Intent(context, JpushNotificationDetailActivity.class);
			i.putExtras(intent);
			// A receiver's context is not an activity, so starting one from here needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
