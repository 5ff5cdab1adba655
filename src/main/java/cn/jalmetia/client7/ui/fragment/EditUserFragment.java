/*
 * Edits the logged-in user's company profile. process() takes the province, city and industry data
 * from the application object, fills the three spinners and restores the selections saved in
 * preferences, and initView() fills the text fields from the same preferences. Choosing a province
 * rebuilds the city spinner, and choosing an industry records typeId. The submit button validates
 * the form, sends it as XML through HttpTask, and SubmitTaskHandler writes the accepted values
 * back to preferences and closes the fragment. onStart() reloads the address field from
 * preferences each time the fragment starts.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.custom.MyTextEditHView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Industry;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.MyMapActivity;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class EditUserFragment extends BaseFragment implements View.OnClickListener {

	private FragmentActivity parentActivity;
	private SharedPreferences sp;
	private TextView txtEditLoc;
	private Context mContext;
	
	private Spinner proSpiner;
	private Spinner citySpiner;
	private Spinner comSpinner;
	private Button editSubmit;
	
	//含有省份和城市的数据
	private HashMap<String,ArrayList<String>> data = new HashMap<String, ArrayList<String>>();
	//省份集合
	private ArrayList<String> pros = new ArrayList<String>();
	//省份、城市名称所对应的ID
	private HashMap<String,Integer> proCityBean = new HashMap<String,Integer>();
	//行业分类信息
	private ArrayList<Industry> types = new ArrayList<Industry>();
	//用户点击的分类ID
	private int typeId;
	
	//省份名称
	private String proName;
	//省份id
	private int proId;
	//城市id
	private int cityId;
	
	private Animation shake;
	
	private MyTextEditHView nickName;
	private MyTextEditHView tradeScope;
	private MyTextEditHView contactName;
	private MyTextEditHView contactNum;
	private MyTextEditHView email;
	private MyTextEditHView address;
	private MyTextEditHView editUserLocation;
	private EditText comIntro;
	
	
	@Override
	protected void findViewById(View container) {
		// process() uses parentActivity and mContext, so this method has to run before it.
		parentActivity=getActivity();
		mContext=parentActivity.getApplicationContext();
		txtEditLoc=(TextView)container.findViewById(R.id.txt_edit_location);
		proSpiner=(Spinner)container.findViewById(R.id.spiner_provice);  
		citySpiner=(Spinner)container.findViewById(R.id.spiner_city);
		comSpinner=(Spinner)container.findViewById(R.id.com_type);
		editSubmit=(Button)container.findViewById(R.id.edit_submit);
		// Uses the same view id as address below, so both fields refer to one view, and the
		// location button reads the same text that submit sends as comAddress.
		editUserLocation=(MyTextEditHView)container.findViewById(R.id.edit_user_location);
		nickName=(MyTextEditHView)container.findViewById(R.id.edit_user_nick_name);
		tradeScope=(MyTextEditHView)container.findViewById(R.id.edit_business_scope);
		contactName=(MyTextEditHView)container.findViewById(R.id.edit_user_contact_name);
		contactNum=(MyTextEditHView)container.findViewById(R.id.edit_user_contact_telphone);
		email=(MyTextEditHView)container.findViewById(R.id.edit_user_email);
		address=(MyTextEditHView)container.findViewById(R.id.edit_user_location);
		comIntro=(EditText)container.findViewById(R.id.com_intro);
		
	}

	@Override
	protected void loadLayout() {
	
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.usercenter_edit_user,container,false);
	}

	/**
	 * Replaces the empty field collections with those held by the application object, then builds
	 * all spinners; sp must be set here before initView() reads it.
	 */
	@Override
	protected void process() {
		shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		sp=PrefHelper.getPreference(parentActivity);
		JalmetiaApplication application = (JalmetiaApplication) parentActivity.getApplication();
		data = application.getData();
		pros = application.getPros();
		proCityBean = application.getProCityBean();
		types = application.getIndustries();
		
		//行业分类下拉框
		if (types != null) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < types.size(); i++) {
				list.add(types.get(i).getCategory());
			}
			ArrayAdapter typeAdapter = new ArrayAdapter(parentActivity,
					R.layout.spinner_text, list.toArray());
			typeAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			comSpinner.setAdapter(typeAdapter);
			for (int i = 0; i < types.size(); i++) {
				// Selects the row whose id equals the saved "class" value; when that key is
				// missing the default 0 is compared instead.
				if (sp.getInt("class", 0) == types.get(i).getId() ) {
					comSpinner.setSelection(i);
				}
			}
			
			comSpinner.setOnItemSelectedListener(new IndustrySelectedListener());
		} else {
			// With no industry list the spinner has no adapter, and submit stops at the
			// child-count check.
			comSpinner.setEnabled(false);
		}
		
		initView();
		
		setTitle(parentActivity.getString(R.string.user_center_lv0));
		setLeftButtonText(parentActivity.getString(R.string.back));
		
		//选择省份下拉框!去掉第一项默认
		Object[] tmparray = pros.toArray();
		Object[] array = new Object[tmparray.length - 1];
		for (int i = 1; i < tmparray.length; i++) {
			array[i - 1] = tmparray[i];
		}
		@SuppressWarnings("rawtypes")
		ArrayAdapter proAdapter = new ArrayAdapter(parentActivity, R.layout.spinner_text, array);
		proAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		proSpiner.setAdapter(proAdapter);
		
		// 默认显示用户所在的省份 
		System.out.println(sp.getString("provice", "")+"sadasdasdasdas");
		// Maps a pros index to an adapter index. Example: saved "B" at index 2 in [p0, A, B]
		// selects position 1, which is B in [A, B].
		for (int i=0;i<pros.size();i++) {
			if (sp.getString("provice", "").equals(pros.get(i))) {
				proSpiner.setSelection(i-1);
			}
		}
		
		proSpiner.setOnItemSelectedListener(new ProvinceSelectedListener());
	}

	
	
	
	/**
	 * Reads the same preference keys that SubmitTaskHandler writes after a successful edit, and
	 * switches the email field to email-address input.
	 */
	public void initView() {
		nickName.setEditText(sp.getString("company_name", ""));
		comIntro.setText(sp.getString("introduce", ""));
		tradeScope.setEditText(sp.getString("scope", ""));
		contactName.setEditText(sp.getString("contacter", ""));
		contactNum.setEditText(sp.getString("phone", ""));
		email.setEditText(sp.getString("email", ""));
		email.getEditContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		address.setEditText(sp.getString("address", ""));
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Adds one item with id 1 to the context menu before the superclass adds its own items.
		menu.add(0, 1, 1, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	
	
	@Override
	protected void setListener() {
		txtEditLoc.setOnClickListener(this);
		editSubmit.setOnClickListener(this);
		setLeftButtonListener(this);
	}

	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_bar_left:
			// Removes this fragment, then pops the back stack to return to the previous screen.
			getFragmentManager().beginTransaction().remove(this).commit();   
			getFragmentManager().popBackStack();
			break;
		case R.id.txt_edit_location:         //定位
			// Opens the map only when the trimmed address is non-empty, passing that address and
			// the last chosen province name.
			if (editUserLocation.getEditText() != null) {
				String addr = editUserLocation.getEditText().toString().trim();
				if (!"".equals(addr)) {
					Intent i=new Intent(mContext, MyMapActivity.class);
					i.putExtra("addr", addr);
					i.putExtra("province", proName);
					startActivity(i);
				}else {
					Toast.makeText(mContext, "请先填入地址", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(mContext, "请先填入地址", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_submit:           //提交修改请求
			// Checks run in a fixed order: name, province and city, industry, phone, address,
			// email presence, then email format. The first failure shows a toast, shakes that
			// view, and nothing is sent.
			String name = nickName.getEditText().toString();
			if (name == null || "".equals(name.trim())) {
				showToast("请填写会员名称");
				nickName.startAnimation(shake);
			}else if (proSpiner.getSelectedItem().toString()==null || citySpiner.getSelectedItem().toString()==null) {
				showToast("请选择所在省份与城市");
				proSpiner.startAnimation(shake);
				citySpiner.startAnimation(shake);
			}else if (comSpinner.getChildCount()==0) {
				showToast("请到后台添加行业分类！");
				comSpinner.startAnimation(shake);
			}else if (contactNum.getEditText().toString()==null || "".equals(contactNum.getEditText().toString().trim())) {
				showToast("请填写电话号码");
				contactNum.startAnimation(shake);
			}else if (address.getEditText().toString()==null || "".equals(address.getEditText().toString().trim())) {
				showToast("请填写地址");
				address.startAnimation(shake);
			}else if(email.getEditText().toString()==null || "".equals(email.getEditText().toString().trim())) {
				showToast("请填写e-mail地址");
				email.startAnimation(shake);
			}else {
				String emailArrd=email.getEditText().toString();
				Pattern pattern=Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
				if(!pattern.matcher(emailArrd).matches()){
					showToast("e-mail地址格式有误");
					email.startAnimation(shake);
				}else {
					ArrayList<Paramater> params = new ArrayList<Paramater>();
					Paramater namePara=new Paramater("comName", nickName.getEditText().toString());          //企业名字
					Paramater userId = new Paramater("id",String.valueOf(PrefHelper.getUserId(parentActivity)));
					// The Integer from the map is unboxed into proId, which is kept so the handler
					// can save it after success.
					proId = proCityBean.get(proSpiner.getSelectedItem().toString());
					Paramater provId = new Paramater("provinceId", proId+"");              //省份ID
					Paramater provName = new Paramater("provinceName", proSpiner.getSelectedItem().toString());            //省份名字
					cityId = proCityBean.get(citySpiner.getSelectedItem().toString());
					Paramater areaId = new Paramater("areaId", cityId+"");                     //城市ID
					// typeId is whatever the industry listener last recorded.
					Paramater hyType = new Paramater("hyType", String.valueOf(typeId).trim());         //行业分类ID
					Paramater comScope = new Paramater("comScope", tradeScope.getEditText().toString());   //经营范围
					// The company address is the address field; the map address sent here comes
					// from the saved "address" preference. The address is written back to
					// preferences only after the server accepts the edit.
					Paramater comAdd = new Paramater("comAddress", address.getEditText().toString());          //企业地址
					Paramater contacter = new Paramater("contacter", contactName.getEditText().toString());    //联系人
					Paramater comPhone = new Paramater("comPhone", contactNum.getEditText().toString());     //联系电话
					Paramater comEmail = new Paramater("comEmail", email.getEditText().toString());       //Email
					Paramater comIntroduction = new Paramater("comIntroduction", comIntro.getText().toString());   //企业简介
					Paramater areaName = new Paramater("areaName", citySpiner.getSelectedItem().toString());   //城市名字
					// The map address and coordinates come from the "address", "longitudeE6" and
					// "latitudeE6" preferences, not from the form, and are sent empty when those
					// keys are missing.
					Paramater mapAddressPara = new Paramater("mapAddress", sp.getString("address", ""));  //定位的地址
					Paramater longitudePara = new Paramater("longitude", sp.getString("longitudeE6", ""));  //经度
					Paramater latitudePara = new Paramater("latitude", sp.getString("latitudeE6", ""));    //纬度
					
					params.add(namePara);
					params.add(provId);
					params.add(userId);
					params.add(provName);
					params.add(areaId);
					params.add(hyType);
					params.add(comScope);
					params.add(comAdd);
					params.add(contacter);
					params.add(comPhone);
					params.add(comEmail);
					params.add(comIntroduction);
					params.add(areaName);
					params.add(mapAddressPara);
					params.add(longitudePara);
					params.add(latitudePara);
					
					// The whole list is passed to buildXML under the name "user"; the order of
					// params is the order added above.
					String paramXml=buildXML("user", params);
					
					buildProgrssDialog("企业信息编辑", "正在发送请求请稍候...");
					// The progress dialog opened just before is dismissed by SubmitTaskHandler
					// once the reply arrives.
					new HttpTask(buildUrl("/service/usr/ucom.xml", null), paramXml,
							new SubmitTaskHandler(), 0).start();
				}
			}
			break;
		default:
			break;
		}
	}
	

	
	
	
	
	/**
	 * Created in onClick on the UI thread, so handleMessage runs on that thread and can touch the
	 * views and the fragment manager.
	 */
	class SubmitTaskHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				// Only code 1 saves the edited values, each with its own commit, using the keys
				// that initView and process read back.
				if (response.getCode()==1) {
					sp.edit().putString("company_name", nickName.getEditText().toString()).commit();
					sp.edit().putString("provice", proSpiner.getSelectedItem().toString()).commit();
					sp.edit().putInt("provice_id", proId).commit();
					sp.edit().putString("city", citySpiner.getSelectedItem().toString()).commit();
					sp.edit().putInt("city_id", cityId).commit();
					sp.edit().putString("scope", tradeScope.getEditText().toString()).commit();
					sp.edit().putInt("class", typeId).commit();
					sp.edit().putString("introduce", comIntro.getText().toString()).commit();
					sp.edit().putString("contacter", contactName.getEditText().toString()).commit();
					sp.edit().putString("phone", contactNum.getEditText().toString()).commit();
					sp.edit().putString("email", email.getEditText().toString()).commit();
					sp.edit().putString("address", address.getEditText().toString()).commit();
					//编辑了企业信息！
					sp.edit().putBoolean("finish_edit", true).commit();
					showToast("企业信息修改成功!");
					getFragmentManager().beginTransaction().remove(EditUserFragment.this).commit();
					getFragmentManager().popBackStack();
				}else if(response.getCode()==-1){
					showToast("您的邮箱已经被占用");
				}
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}
		}
	}

	
	
	/**
	 * 省份选择器
	 */
	public class ProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Stored for the location button as well as used to find this province's cities.
			proName = (String) parent.getItemAtPosition(position);
			//城市集合
			Object[] tmparray = data.get(proName).toArray();
			Object[] array = new Object[tmparray.length - 1];
			for (int i = 1; i < tmparray.length; i++) {
				array[i - 1] = tmparray[i];
			}
			@SuppressWarnings("rawtypes")
			ArrayAdapter cityAdapter = new ArrayAdapter(parentActivity, R.layout.spinner_text, array);
			cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			citySpiner.setAdapter(cityAdapter);
			// Restores the saved city with the same one-position offset. It runs on every province
			// change, so the saved city is selected only when it belongs to the new province.
			for (int i=0;i<data.get(proName).size();i++) {
				if (sp.getString("city", "").equals(data.get(proName).get(i))) {
					citySpiner.setSelection(i-1);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	
	
	
	/**
	 * 行业分类-选择器
	 */
	public class IndustrySelectedListener implements AdapterView.OnItemSelectedListener {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes types directly because the spinner labels were built in the same
			// order.
			typeId = types.get(position).getId();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	
	
	
	
	
	/* 
	 * 从偏好设置中刷新地址
	 */
	@Override
	public void onStart() {
		super.onStart();
		address.setEditText(sp.getString("address", address.getEditText().toString()));
	}
}
