/*
 * Shows the user-centre home screen: the signed-in user's company name, user name, member type,
 * registration time and avatar are read from SharedPrefHelper and fetched from the image server.
 * Clicks on the rows and buttons swap the matching child fragment into the
 * usercenter_parent_fragment container; the title-bar right button wipes the stored login and
 * profile and shows LoginFragment. Tapping the avatar opens MenuPop, whose camera or gallery
 * result comes back through onActivityResult. That result goes to the system crop screen, and the
 * cropped image is rounded, written to external storage and uploaded on a background task.
 * TaskHandler reports the upload result back on the UI thread.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.custom.MenuPop;
import cn.jalmetia.client7.ui.HomeActivity1;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.ImageDownloader;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7.utils.UploadFileTask;
import cn.jalmetia.client7_407.R;

import java.io.File;

/**
 * 用户中心首页
 */
public class UsercenterFirstFragment extends BaseFragment implements View.OnClickListener {
    private Button btnRight, btnModifyPaw, btnApplyUpdate;
    private LinearLayout menuList0, menuList1, menuList2, menuList3, menuList4, menuList5;
    private Context mContext;
    private TextView txtUserCenter;
    private TextView txtUserName;
    private TextView txtUserType;
    private TextView txtRegisterTime;
    private ImageView userLogo;
    private RelativeLayout layoutHead;
    /**
     * Loads the avatar from IMG_URL plus the stored relative logo path into userLogo.
     */
    private ImageDownloader imgDownLoader = new ImageDownloader();
    private FragmentTransaction ft;
    private SharedPrefHelper sp;
    /**
     * Host activity, captured in onCreateView; it is the Intent context for leaving to
     * HomeActivity1 and the context for SharedPrefHelper.getSp.
     */
    private FragmentActivity parentActivity;
    private Button leftButton;
    private View rootView;
    /**
     * Cropped avatar bitmap, set in saveCropImg and read again in TaskHandler once the upload
     * succeeds, so the two must run in that order.
     */
    Bitmap photo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = getActivity();
        // The application context, not the activity, is what MenuPop receives later.
        mContext = parentActivity.getApplicationContext();
        return loadLayout(inflater, container);
    }

    @Override
    protected void findViewById(View container) {
        btnRight = (Button) container.findViewById(R.id.title_bar_right);
        btnModifyPaw = (Button) container.findViewById(R.id.btn_go_modify_paw);
        btnApplyUpdate = (Button) container.findViewById(R.id.btn_go_apply_update);
        txtUserCenter = (TextView) container.findViewById(R.id.txt_user_center1);
        txtUserName = (TextView) container.findViewById(R.id.txt_user_center_user_name);
        txtUserType = (TextView) container.findViewById(R.id.txt_user_center_user_type);
        txtRegisterTime = (TextView) container.findViewById(R.id.txt_user_center_register_time);
        userLogo = (ImageView) container.findViewById(R.id.img_head_portrait);
        layoutHead = (RelativeLayout) container.findViewById(R.id.layout_head_portrait);
        // The inflated root is kept because MenuPop needs it as the view to show over.
        rootView = container;
        menuList0 = (LinearLayout) container.findViewById(R.id.user_center_lv0);
        menuList1 = (LinearLayout) container.findViewById(R.id.user_center_lv1);
        menuList2 = (LinearLayout) container.findViewById(R.id.user_center_lv2);
        menuList3 = (LinearLayout) container.findViewById(R.id.user_center_lv3);
        menuList4 = (LinearLayout) container.findViewById(R.id.user_center_lv4);
        menuList5 = (LinearLayout) container.findViewById(R.id.user_center_lv5);

    }

    @Override
    protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.usercenter_first_page, container, false);
    }

    @Override
    protected void loadLayout() {

    }

    @Override
    protected void process() {
        // Needs findViewById to have run first, since every view field is used here without a null
        // check.
        setTitle(getString(R.string.block_name6));
        btnRight.setVisibility(View.VISIBLE);
        setLeftButtonListener(this);
        sp = SharedPrefHelper.getSp(parentActivity);
        // With no stored type the default 1 keeps the apply-upgrade button visible; only type 2
        // hides it.
        int type = SharedPrefHelper.getInt(Constants.USER_TYPE, 1);
        if (type == 2)
            btnApplyUpdate.setVisibility(View.GONE);
        txtUserCenter.setText(SharedPrefHelper.getString(Constants.COMPANY.COMPANY_NAME, ""));
        txtUserName.setText(SharedPrefHelper.getString(Constants.USER_NAME, ""));
        // The second read uses default 0, so a missing type falls to the last branch and shows
        // blank spaces. A stored -1 after logout does the same.
        type = SharedPrefHelper.getInt(Constants.USER_TYPE, 0);
        if (type == 1)
            txtUserType.setText(R.string.normal_member);
        else if (type == 2)
            txtUserType.setText(R.string.vip_member);
        else
            txtUserType.setText("    ");
        txtRegisterTime.setText(SharedPrefHelper.getString(Constants.USER_REG_TIME, ""));
        String url = SharedPrefHelper.getString(Constants.COMPANY.USER_LOGO, "");
        // With no stored logo path the request goes to IMG_URL alone.
        imgDownLoader.download(Constants.IMG_URL + url, userLogo);
    }

    @Override
    protected void setListener() {
        btnRight.setOnClickListener(this);
        btnModifyPaw.setOnClickListener(this);
        btnApplyUpdate.setOnClickListener(this);
        layoutHead.setOnClickListener(this);
        menuList0.setOnClickListener(this);
        menuList1.setOnClickListener(this);
        menuList2.setOnClickListener(this);
        menuList3.setOnClickListener(this);
        menuList4.setOnClickListener(this);
        menuList5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This transaction is committed only by the user_center_lv4 and user_center_lv5 cases; the
        // other cases go through setFragment and leave it unused.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.user_center_lv0:
                // The back-stack name "usercenter" lets Back return to this page from each child
                // screen.
                setFragment(R.id.usercenter_parent_fragment, "usercenter", new EditUserFragment());
                break;
            case R.id.user_center_lv1:
                MySupplyBuyFragment supplyListFragment = new MySupplyBuyFragment();
                supplyListFragment.setFlag(Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG);
                setFragment(R.id.usercenter_parent_fragment, "usercenter", supplyListFragment);
                break;
            case R.id.user_center_lv2:
                MySupplyBuyFragment buyListFragment = new MySupplyBuyFragment();
                buyListFragment.setFlag(Constants.FRAGMENT.FRAGMENT_BUY_FLAG);
                setFragment(R.id.usercenter_parent_fragment, "usercenter", buyListFragment);
                break;
            case R.id.user_center_lv3:
                MyAdviceFragment adviceFragment = new MyAdviceFragment();
                setFragment(R.id.usercenter_parent_fragment, "usercenter", adviceFragment);
                break;
            case R.id.user_center_lv4:
                // Both replace calls go into one transaction, so MyCollectionFragment is what the
                // container holds after the commit.
                ft.replace(R.id.usercenter_parent_fragment, new HistoryMessageFragment());
                ft.replace(R.id.usercenter_parent_fragment, new MyCollectionFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack("usercenter");
                ft.commit();
                break;
            case R.id.user_center_lv5:
                ft.replace(R.id.usercenter_parent_fragment, new HistoryMessageFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack("usercenter");
                ft.commit();
                break;
            case R.id.layout_head_portrait:
                new MenuPop(mContext, this, rootView).show();
                break;
            case R.id.title_bar_right:
                // 用户退出
                SharedPrefHelper.setBoolean(Constants.IS_LOGIN, false);
                // Logout overwrites each stored login and profile value with an empty string,
                // false or -1. Code that reads these keys sees the defaults, not the old user.
                SharedPrefHelper.setBoolean(Constants.AUTO_LOGIN, false);
                SharedPrefHelper.setInt(Constants.USER_ID, -1);
                SharedPrefHelper.setString(Constants.USER_NAME, "");
                SharedPrefHelper.setString(Constants.USER_PASSWORD, "");
                SharedPrefHelper.setString(Constants.USER_REG_TIME, "");
                SharedPrefHelper.setString(Constants.COMPANY.USER_LOGO, "");
                SharedPrefHelper.setInt(Constants.USER_TYPE, -1);
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_PROVICE, "");
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_NAME, "");
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_CITY, "");
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_SCOPE, "");
                SharedPrefHelper.setInt(Constants.COMPANY.COMPANY_CLASS, -1);
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_INTRODUCE, "");
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_CONTACT_NAME, "");
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_PHONE, "");
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_EMAIL, "");
                SharedPrefHelper.setString(Constants.COMPANY.COMPANY_ADDRESS, "");
                SharedPrefHelper.setString(Constants.COMPANY.USER_LOGO, "");
                // A null back-stack name is passed here, unlike the other cases.
                setFragment(R.id.usercenter_parent_fragment, null, new LoginFragment());
                break;
            case R.id.btn_go_modify_paw:
                setFragment(R.id.usercenter_parent_fragment, "usercenter", new ModifyPawFragment());
                break;
            case R.id.btn_go_apply_update:
                setFragment(R.id.usercenter_parent_fragment, "usercenter", new ApplyUpdateFragment());
                break;
            // Reached through setLeftButtonListener(this) in process; it starts HomeActivity1 and
            // does not pop this fragment.
            case R.id.title_bar_left:
                Intent intent = new Intent(parentActivity, HomeActivity1.class);
                startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent, such as from a cancelled picker, camera or crop, is ignored for all three
        // request codes.
        if (data != null) {
            if (requestCode == Constants.GET_PIC_FROM_PHOTO_REQUEST) {// 相冊

                doCrop(data.getData());// 裁剪的时候就是调用了系统的裁剪器。
            } else if (requestCode == Constants.GET_PIC_FROM_CAMERA_REQUEST) {// 相机
                if (data.getExtras() != null) {
                    // The camera returns its picture as a Bitmap under "data"; it is written to a
                    // file so that doCrop can be given a file Uri.
                    Bitmap bit = (Bitmap) data.getExtras().get("data");
                    data.getBundleExtra("data");
                    // 该文件保存至外部存储的myImage目录下
                    String filePath = Environment.getExternalStorageDirectory().getPath() + "/myImage/";
                    // The fixed name means each camera shot overwrites the same file before it is
                    // cropped.
                    String filename = "111.obj";
                    JalmetiaUtils.writeToCard(bit, filePath, filename);
                    doCrop(Uri.fromFile(new File(filePath + filename)));
                } else {
                    // Without extras, the camera result is expected to carry a content Uri
                    // instead.
                    doCrop(data.getData());
                }

            } else if (requestCode == Constants.CROP_PIC_REQUEST) {// 裁剪完毕，之后保存图片，并且上传就是了。
                saveCropImg(data);
            }
        }
    }

    /**
     * Starts the system crop activity on the given image. The square aspect and return-data extras
     * make the result Bundle carry the cropped Bitmap itself under "data".
     */
    private void doCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        intent.putExtra("noFaceDetection", true);
        // 设置为true直接返回bitmap格式
        intent.putExtra("return-data", true);
        // The CROP_PIC_REQUEST code routes the crop result to saveCropImg in onActivityResult.
        startActivityForResult(intent, Constants.CROP_PIC_REQUEST);
    }

    /**
     * Keeps the cropped bitmap in photo, saves a rounded copy to external storage and uploads that
     * file. Without extras nothing is saved or uploaded.
     */
    private void saveCropImg(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");// photo就是客户想要的了，直接上传之。
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/myImage/";
            // The file is named after the stored user name, so user "abc" gives "abc.obj"; an
            // empty name gives ".obj".
            String filename = SharedPrefHelper.getString(Constants.USER_NAME, "") + ".obj";
            // The rounded copy made with 20 is what gets uploaded; TaskHandler rebuilds the same
            // rounding from photo for display.
            JalmetiaUtils.writeToCard(JalmetiaUtils.toRoundBitmap(photo, 20), filePath, filename);
            doUploadTask(filePath + filename);
        }
    }

    /**
     * The progress dialog is shown before the upload thread starts, and TaskHandler dismisses it
     * when the result arrives.
     */
    private void doUploadTask(String fromPath) {
        buildProgrssDialog("..", "正在联网操作，请稍后......");
        // The new TaskHandler binds to the looper of the thread running onActivityResult, so its
        // messages arrive on the UI thread, where views may be changed.
        new UploadFileTask(buildUploadUrl(Constants.USER.USER_LOGO_UPLOAD_URL, null), fromPath, new TaskHandler(),
                0).start();
    }

    /**
     * Takes the upload result string from msg.obj.
     */
    class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String s = (String) msg.obj;
                progress.dismiss();
                // A reply starting with "/" is taken as the new server-relative logo path. It is
                // stored under USER_LOGO so that process later prefixes it with IMG_URL; any other
                // reply counts as a failure.
                if (s.startsWith("/")) {
                    SharedPrefHelper.setString(Constants.COMPANY.USER_LOGO, s);
                    userLogo.setImageBitmap(JalmetiaUtils.toRoundBitmap(photo, 20));
                    showToast("图像更改成功");
                } else {
                    showToast("服务器繁忙，请稍候再试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
