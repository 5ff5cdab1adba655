/*
 * Gives screens that have a title bar a shared lifecycle and set of helpers. onCreateView inflates
 * the subclass layout through loadLayout(inflater, container). onViewCreated binds the left
 * button, right button and title text by fixed ids, then calls the subclass's findViewById,
 * setListener and process in that order. The other methods wrap JalmetiaUtils URL and XML
 * building, toasts, a progress dialog, title bar setup and fragment replacement.
 */
package cn.jalmetia.client7.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {

	protected abstract View loadLayout(LayoutInflater inflater,
			ViewGroup container);

	protected abstract void loadLayout();

	protected abstract void findViewById(View v);

	protected abstract void setListener();

	protected abstract void process();

	private Button leftButton;
	private Button rightButton;
	private TextView title;
	private Integer flag;

	/**
	 * Null until buildProgrssDialog runs; subclasses dismiss it when their request finishes.
	 */
	public ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return loadLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Every subclass layout needs these three ids; if one is missing, its field stays null and
		// the matching title bar setter throws a NullPointerException.
		leftButton = (Button) view.findViewById(R.id.title_bar_left);
		rightButton = (Button) view.findViewById(R.id.title_bar_right);
		title = (TextView) view.findViewById(R.id.title_bar_text);

		// The hooks run in this order so that listeners attach to views that are already bound.
		findViewById(view);
		setListener();
		process();
	}

	public void showToast(String msg) {
		// Only the application context is used, but getActivity must still be non-null, so this
		// works only while the fragment is attached.
		Toast.makeText(getActivity().getApplicationContext(), msg,
				Toast.LENGTH_SHORT).show();
	}

	public String buildXML(String parent, ArrayList<Paramater> list) {
		JalmetiaUtils.getInstance(getActivity().getApplicationContext());
		return JalmetiaUtils.buildXML(parent, list);
	}

	/**
	 * Delegates to the JalmetiaUtils instance; uri is a service path such as
	 * "/service/usr/applyupgrade.xml".
	 */
	public String buildUrl(String uri, String key) {
		return JalmetiaUtils.getInstance(getActivity().getApplicationContext())
				.buildUrl(uri, key);
	}

	public String buildUploadUrl(String uri, String key) {
		// Adds the appid, userid and uuidNo string resources to the uri and key.
		return JalmetiaUtils.getInstance(getActivity().getApplicationContext())
				.buildUploadUrl(uri, key, getString(R.string.appid),
						getString(R.string.userid), getString(R.string.uuidNo));
	}

	public String buildUploadFileUrl(String uri, String bigClass, int width,
			int height, int contentType, String picId) {
		return JalmetiaUtils.getInstance(getActivity().getApplicationContext())
				.buildUploadFileUrl(uri, bigClass, width, height, contentType,
						picId);
	}

	public void buildProgrssDialog(String title, String msg) {
		progress = ProgressDialog.show(getActivity(), title, msg);
	}

	public void setLeftButtonText(String text) {
		// Each button setter also makes the button visible, so a button hidden in the layout
		// appears once it is given text or a background.
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(text);
	}

	public void setRightButtonText(String text) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(text);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setLeftButtonBackground(int resId) {
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(resId);
	}

	public void setRightButtonBackground(int resId) {
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(resId);
	}

	public void setLeftButtonListener(View.OnClickListener listener) {

		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public FragmentTransaction setFragment(int resId, String tag, Fragment fragment) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(resId, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Only a non-empty tag puts the replacement on the back stack; with null or "", a back
		// press does not restore the previous fragment.
		if (tag != null && !"".equals(tag)) {
			ft.addToBackStack(tag);
		}
		ft.commit();
		// The returned transaction has already been committed.
		return ft;
	}

	public Integer getFlag() {
		// A caller-defined marker that stays null until setFlag is called.
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}
}
