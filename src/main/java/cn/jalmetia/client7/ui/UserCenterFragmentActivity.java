/*
 * Hosts the user center in a single fragment container: on start it shows the user center fragment
 * when "auto_login" or "is_login" is saved as true, and otherwise the login fragment. The static
 * isRegister flag, set through setRegister, makes Back swap the container back to the login
 * fragment instead of leaving. When the activity runs as a child with an empty fragment back
 * stack, Back asks for confirmation and exits the whole application through JalmetiaApplication.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.ui.fragment.LoginFragment;
import cn.jalmetia.client7.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

public class UserCenterFragmentActivity extends FragmentActivity {
	String backFlag;
	private Button btnRight;
	private String flag;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * Static, so it is shared by all instances; set through setRegister and cleared once Back
	 * returns to the login fragment.
	 */
	public static boolean isRegister = false;
	private FragmentManager fm;
	private SharedPrefHelper sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_1);
		fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// getSp(this) runs before the static getBoolean calls, which take no context of their own.
		sp =SharedPrefHelper.getSp(this);
		boolean autoLogin=SharedPrefHelper.getBoolean("auto_login", false);
		if(autoLogin||SharedPrefHelper.getBoolean("is_login", false)){
		
			ft.replace(R.id.usercenter_parent_fragment, new UsercenterFirstFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}else{
			ft.replace(R.id.usercenter_parent_fragment, new LoginFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true when the registration case handles Back, so the key event counts as consumed.
		boolean result = true;
		// A transaction is begun on every key press but committed only in the registration branch.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isRegister && keyCode == KeyEvent.KEYCODE_BACK) {
			ft.replace(R.id.usercenter_parent_fragment, new LoginFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.commit();
			isRegister = false;
		} else {
			// In the main tabs, with an empty back stack, Back only asks before exiting; opened on
			// its own (e.g. to log in before collecting), Back goes back as usual.
			if(isChild() && getSupportFragmentManager().getBackStackEntryCount()==0){
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog();
					return true;
				}
			}
			
			// Other keys, and Back outside the tab or with fragments on the back stack, get the
			// default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void setRegister(boolean isRegister) {
		UserCenterFragmentActivity.isRegister = isRegister;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(UserCenterFragmentActivity.this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirm dismisses and exits the application; Cancel only dismisses the dialog.
				JalmetiaApplication.getInstance().exit();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
