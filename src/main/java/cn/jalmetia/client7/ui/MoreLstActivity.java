/*
 * Builds a fixed menu screen of eleven rows and handles each tap by the row's position. menuNames
 * and menuDrawableIds are parallel lists filled in process(), so index n of each describes row n,
 * and the click switch must follow the same order. Most rows start MainTabActivity with a
 * different toFlag extra. One row opens the scanner, one starts an HttpTask whose reply goes to
 * TaskHandler, and one flips the "advert" preference and relabels its own row. Pressing back asks
 * for confirmation before calling the application's exit().
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import java.util.ArrayList;

public class MoreLstActivity extends BaseActivity{
    private ListView menuLst;
    private ImageView columnImg;
    private TextView columnName;

    /**
     * Row labels in display order; index 9 is the advert row, which is rewritten in place each
     * time it is toggled.
     */
    private ArrayList<String> menuNames=new ArrayList<String>();
    /**
     * Icon resource ids in the same order as menuNames; both lists get eleven entries, and getView
     * reads this list at any position counted by menuNames.size().
     */
    private ArrayList<Integer> menuDrawableIds=new ArrayList<Integer>();

    private LayoutInflater inflater;
    private BaseAdapter adapter;
    /**
     * Created with the activity, so its messages are handled on the thread that built it; it
     * receives the HttpTask reply started from row 5.
     */
    private TaskHandler mHandler=new TaskHandler();
    private SharedPrefHelper sp;
    private TextView title;
    private RelativeLayout progbar;


    @Override
    protected void findViewById() {
        title=(TextView)findViewById(R.id.title_bar_text);
        menuLst=(ListView)findViewById(R.id.supply_list);
        progbar=(RelativeLayout)findViewById(R.id.progbar);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.buy_supply);
    }

    @Override
    protected void process() {
        // The progress overlay from the layout is hidden at once; nothing here loads before the
        // list is shown.
        progbar.setVisibility(View.GONE);
        sp=SharedPrefHelper.getSp(this);
        title.setText(R.string.block_name11);
        menuNames.add(getString(R.string.block_name6));
        menuNames.add(getString(R.string.block_name7));
        menuNames.add(getString(R.string.block_name8));
        menuNames.add(getString(R.string.tdcode));
        menuNames.add(getString(R.string.block_name9));
        menuNames.add(getString(R.string.shangquan));
        menuNames.add(getString(R.string.block_name10));
        menuNames.add(getString(R.string.aboutus_tip));
        menuNames.add(getString(R.string.check_update));
        // The advert row's first label depends on the stored flag: true gives "打开广告", while false
        // or missing gives "关闭广告". Case 9 keeps this same pairing when it flips the flag.
        if(SharedPrefHelper.getBoolean("advert", false)==true){
            menuNames.add("打开广告");
        }else{
            menuNames.add("关闭广告");
        }
        menuNames.add(getString(R.string.apns_title));

        menuDrawableIds.add(R.drawable.user_center);
        menuDrawableIds.add(R.drawable.search);
        menuDrawableIds.add(R.drawable.msg);
        menuDrawableIds.add(R.drawable.tdcode);
        menuDrawableIds.add(R.drawable.make_tdcode);
        menuDrawableIds.add(R.drawable.shangquan);
        menuDrawableIds.add(R.drawable.yilianservice);
        menuDrawableIds.add(R.drawable.aboutus_tip);
        menuDrawableIds.add(R.drawable.check_update);
        // The advert row keeps this one icon whichever label it shows.
        menuDrawableIds.add(R.drawable.advert_open);
        menuDrawableIds.add(R.drawable.more_apn_list);

        // Anonymous adapter over the two parallel lists; its count comes from menuNames alone.
        adapter=new BaseAdapter(){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as it is, and a new row is inflated only when the list
                // has none to hand back. Both child views are looked up again on every call, so
                // the columnName and columnImg fields end up holding the views of whichever row
                // was bound last.
                if(convertView==null){
                    inflater=LayoutInflater.from(MoreLstActivity.this);
                    convertView=inflater.inflate(R.layout.more_lst_item, null);
                }
                columnName=(TextView)convertView.findViewById(R.id.column_name);
                columnImg=(ImageView)convertView.findViewById(R.id.img);
                columnImg.setImageResource(menuDrawableIds.get(position));//设置栏目前面的图片
                columnName.setText(menuNames.get(position));//设置栏目名
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return menuNames.size();
            }
        };
        menuLst.setAdapter(adapter);
        menuLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent i=null;
                Intent cameraIntent=null;
                // Positions follow the order of menuNames. Positions 0 to 2, 4, 6, 7 and 10 open
                // MainTabActivity with toFlag 1, 2, 3, 11, 10, 12 and 14 respectively, and what
                // those values select is decided there.
                switch(position){
                    case 0:
                        i=new Intent(MoreLstActivity.this,MainTabActivity.class);
                        i.putExtra("toFlag", 1);
                        startActivity(i);
                        break;
                    case 1:
                        i=new Intent(MoreLstActivity.this,MainTabActivity.class);
                        i.putExtra("toFlag", 2);
                        startActivity(i);
                        break;
                    case 2:
                        i=new Intent(MoreLstActivity.this,MainTabActivity.class);
                        i.putExtra("toFlag", 3);
                        startActivity(i);
                        break;
                    case 3:
                    	 cameraIntent=new Intent(MoreLstActivity.this,CaptureActivity.class);
                         startActivity(cameraIntent);
                        break;
                    case 4:
                        i=new Intent(MoreLstActivity.this,MainTabActivity.class);
                        i.putExtra("toFlag", 11);
                        startActivity(i);
                        break;
                    case 5:
                        // No query parameters are passed. The reply comes back through mHandler,
                        // and TaskHandler, not this click, starts the next screen.
                        String syncUrl=buildUrl("/service/usr/qusrpositionlst.xml", null);
                        new HttpTask(syncUrl, null, mHandler, 0).start();
                        break;
                    case 6:
                        i=new Intent(MoreLstActivity.this,MainTabActivity.class);
                        i.putExtra("toFlag", 10);
                        startActivity(i);
                        break;
                    case 7:
                        i=new Intent(MoreLstActivity.this,MainTabActivity.class);
                        i.putExtra("toFlag", 12);
                        startActivity(i);
                        break;
                    case 8:
                        buildProgrssDialog(null, "正在检测新版本......");
                        // A fixed 1000 ms delay, then the progress dialog is closed (if it is
                        // still showing) and the result dialog is shown, unless the screen is
                        // finishing by then.
                        new TaskHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing()){
                                    return;
                                }
                                if(progress.isShowing()){
                                    progress.dismiss();
                                }
                                // The result dialog always shows the same fixed text, and its
                                // single button only cancels it.
                                new AlertDialog.Builder(MoreLstActivity.this).setTitle("版本检测").setMessage("当前为最新版本").setPositiveButton("确定",new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                            }
                        }, 1000);

                        break;
                    case 9:
                        //获取关闭广告的标志
                        if(SharedPrefHelper.getBoolean("advert", false)==true){
                            SharedPrefHelper.setBoolean("advert", false);
                            menuNames.set(9, "关闭广告");
                            adapter.notifyDataSetChanged();
                            System.out.println(SharedPrefHelper.getBoolean("advert", false));
                            showToast("广告已经打开");
                        }else{
                            SharedPrefHelper.setBoolean("advert", true);
                            System.out.println(SharedPrefHelper.getBoolean("advert", false));
                            menuNames.set(9, "打开广告");
                            adapter.notifyDataSetChanged();
                            showToast("广告已经关闭");
                        }
                        break;

                    case 10:
                        i=new Intent(MoreLstActivity.this,MainTabActivity.class);
                        i.putExtra("toFlag", 14);
                        startActivity(i);
                        break;
                }
            }

        });
    }

    /**
     * Left empty; the list's click listener is attached at the end of process().
     */
    @Override
    protected void setListener() {

    }

    /**
     * Confirm dismisses the dialog and hands off to the application's exit(); cancel only
     * dismisses it.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("退出提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          JalmetiaApplication.getInstance().exit();

         }
        });
        builder.setNegativeButton("取消",
          new android.content.DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
           }
          });
        builder.create().show();
    }
    /**
     * The exit prompt opens only on the first back event, not on key repeats, and consumes it. Other
     * keys return false, so they are not reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
          && event.getRepeatCount() == 0) {
         dialog();
         return true;
        }
        return false;
    }
    /**
     * Every message is handled the same way: msg.what is ignored, and msg.obj must be a String or
     * null because it is cast directly. The text is passed on as "vip_position" together with
     * toFlag 13.
     */
    class TaskHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent i=null;
            String resource=(String)msg.obj;
            System.out.println("resource:"+"   "+resource);
            i=new Intent(MoreLstActivity.this,MainTabActivity.class);
            i.putExtra("vip_position", resource);
            i.putExtra("toFlag", 13);
            startActivity(i);
        }
    }


}
