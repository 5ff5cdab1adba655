/*
 * Lets a user publish a supply or buy listing: a form with title, category, quantity, price,
 * details and up to five photos that is posted to the server as XML. process() loads the category
 * list, the photo slots go through a picker, crop, local save and upload chain, and submit checks
 * the form and sends it. Every network reply comes back through TaskHandler, keyed by a request
 * code: 0 for the category list, 1 for publishing and 3 for an upload. The shared position field
 * records which photo slot a picker, upload and reply belong to.
 */
package cn.jalmetia.client7.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import cn.jalmetia.client7.custom.MenuPop;
import cn.jalmetia.client7.custom.MyTextEditHView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Industry;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7.utils.UploadFileTask;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class PublishSupplyBuyFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp22.jpg";// 用于保存调用相机拍照后所生成的文件

	private Button submmit;
	private MyTextEditHView edtTittle;
	private MyTextEditHView edtStock;
	private MyTextEditHView edtPrice;
	private Spinner spnCategoryName;
	private View rootView;

	private CheckBox chkMore;
	private CheckBox chkPrice;
	private EditText edtDetail;

	private WebImageView uploadImg1;
	private WebImageView uploadImg2;
	private WebImageView uploadImg3;
	private WebImageView uploadImg4;
	private WebImageView uploadImg5;

	/**
	 * Decoded in process() from the empty upload-slot background drawable.
	 */
	private Bitmap bmap;

	private String title = "";// 标题
	/**
	 * -1 until the spinner reports a selection, and submit refuses to send while it is still -1.
	 */
	private int categoryID = -1; // 类别ID
	private String categoryName = "";
	private String stock = ""; // 数量
	private String price = "";// 价格
	private String content = "";// 内容
	/**
	 * Recounted from imgPaths on each submit, so it always matches the slots that are filled at
	 * that moment.
	 */
	private int imgCount = 0;// 0-5 有几张上传的图片
	private String imgurl = "";// 图片url
	/**
	 * Sent to the server as "dateType" and also passed to the upload URL; it keeps its default of
	 * 0 unless the fragment's flag is the supply or buy flag.
	 */
	private int dateType;// 0 supply 1 buy
	private Context mContext;
	private FragmentActivity parentActivity;
	private ArrayList<Industry> industries = new ArrayList<Industry>();
	private String userId;
	private SharedPrefHelper sp;
	/**
	 * One server path per photo slot, indexed by slot number minus one; an empty string marks a
	 * free slot.
	 */
	private String[] imgPaths = { "", "", "", "", "" }; // 用于保存图片路径

	/**
	 * Slot number from 1 to 5, set by the last tapped photo. TaskHandler and doUploadTask read it
	 * later, after the picker returns, to know which slot the upload fills.
	 */
	private int position; // 标记点击的是哪个图片点击事件

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	/**
	 * Caches the form's views. The container is kept as rootView because the photo picker menu is
	 * anchored to it.
	 */
	protected void findViewById(View container) {
		rootView = container;
		submmit = (Button) container.findViewById(R.id.supply_submit);
		edtTittle = (MyTextEditHView) container.findViewById(R.id.supply_title);
		edtStock = (MyTextEditHView) container.findViewById(R.id.supply_num);
		edtPrice = (MyTextEditHView) container.findViewById(R.id.supply_price);
		spnCategoryName = (Spinner) container.findViewById(R.id.supply_cate);
		chkMore = (CheckBox) container.findViewById(R.id.more_check);
		chkPrice = (CheckBox) container.findViewById(R.id.person_price);
		edtDetail = (EditText) container.findViewById(R.id.supply_detial);

		uploadImg1 = (WebImageView) container.findViewById(R.id.upload_img1);
		uploadImg2 = (WebImageView) container.findViewById(R.id.upload_img2);
		uploadImg3 = (WebImageView) container.findViewById(R.id.upload_img3);
		uploadImg4 = (WebImageView) container.findViewById(R.id.upload_img4);
		uploadImg5 = (WebImageView) container.findViewById(R.id.upload_img5);

	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.publish_buy_supply, container, false);
	}

	@Override
	protected void loadLayout() {
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void process() {
		// Request code 0: TaskHandler fills the category spinner from this reply.
		new HttpTask(buildUrl("/service/indst/qindstlst.xml", null), null,
				mHandler, 0).start();
		if (getFlag() == Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG) {
			dateType = 0;
		} else if (getFlag() == Constants.FRAGMENT.FRAGMENT_BUY_FLAG) { // 否则是求购
			dateType = 1;
		}
		sp = SharedPrefHelper.getSp(mContext);

		// Any flag other than the supply flag gets the buy title.
		if (getFlag() == Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG) {
			this.setTitle(parentActivity.getString(R.string.supply_publish_info));
		} else {
			this.setTitle(parentActivity.getString(R.string.buy_publish_info));
		}
		this.setLeftButtonText(parentActivity.getString(R.string.back));
		bmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.upload_img_bg);

	}

	@Override
	protected void setListener() {
		this.setLeftButtonListener(this);
		submmit.setOnClickListener(this);
		chkMore.setOnCheckedChangeListener(new MoreCheckListener());
		chkPrice.setOnCheckedChangeListener(new NegotiablePriceCheckListener());
		uploadImg1.setOnClickListener(this);
		uploadImg2.setOnClickListener(this);
		uploadImg3.setOnClickListener(this);
		uploadImg4.setOnClickListener(this);
		uploadImg5.setOnClickListener(this);

		// The long-click listeners take 1-based slot numbers, the same numbering that onClick
		// stores in position.
		uploadImg1.setOnLongClickListener(new MyOnLongClivkListener(1));
		uploadImg2.setOnLongClickListener(new MyOnLongClivkListener(2));
		uploadImg3.setOnLongClickListener(new MyOnLongClivkListener(3));
		uploadImg4.setOnLongClickListener(new MyOnLongClivkListener(4));
		uploadImg5.setOnLongClickListener(new MyOnLongClivkListener(5));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left: {
			MySupplyBuyFragment supplyBuyFragment = new MySupplyBuyFragment();
			supplyBuyFragment.setFlag(getFlag());
			setFragment(R.id.usercenter_parent_fragment, null,
					supplyBuyFragment);
			break;

		}

		case R.id.upload_img1:
			// position is stored next; the picker only returns later through onActivityResult, so
			// the slot is known by then.
			new MenuPop(mContext, this, rootView, imageUri).show();
			position = 1;
			break;
		case R.id.upload_img2:
			new MenuPop(mContext, this, rootView, imageUri).show();
			position = 2;
			break;
		case R.id.upload_img3:
			new MenuPop(mContext, this, rootView, imageUri).show();
			position = 3;
			break;
		case R.id.upload_img4:
			new MenuPop(mContext, this, rootView, imageUri).show();
			position = 4;
			break;
		case R.id.upload_img5:
			new MenuPop(mContext, this, rootView, imageUri).show();
			position = 5;
			break;
		// Checks run in form order and stop at the first failure with a toast, so nothing is sent
		// unless every check passes.
		case R.id.supply_submit: {
			title = edtTittle.getEditText().toString().trim();
			content = edtDetail.getText().toString().trim();
			if (title == "" || title.length() == 0) {
				showToast("请填写标题");
				break;
			}

			// The limit applies to the trimmed title, so surrounding spaces do not count toward
			// the 25 characters.
			if (title.trim().length() > 25) {
				showToast("标题需在25字以内");
				break;
			}
			if (categoryID == -1) {
				showToast("请选择类别");
				break;
			}

			// When "more" is ticked the stock field is disabled and cleared, and a localized word
			// is sent in place of a number.
			if (chkMore.isChecked()) {
				stock = this.getString(R.string.more);
			} else {
				stock = edtStock.getEditText().toString().trim();
				if (stock == "" || stock.length() == 0) {
					showToast("请填写数量");
					break;
				}

				if (!isNum(stock)) {
					showToast("数量填写格式错误");
					break;
				}
			}

			if (chkPrice.isChecked()) {
				// "-1" is the price sent for a negotiable price.
				price = "-1";
			} else {
				price = edtPrice.getEditText().toString().trim();
				if (price == "" || price.length() == 0) {
					showToast("请填写价格");
					break;
				}
				if (!isDNum(price)) {
					showToast("价格填写格式错误");
					break;
				}
			}

			ArrayList<Paramater> params = new ArrayList<Paramater>();
			Paramater categoryIdPara = new Paramater("categoryId", categoryID
					+ "");
			params.add(categoryIdPara);
			Paramater tittlePara = new Paramater("title", title.trim());
			params.add(tittlePara);
			Paramater pricePara = new Paramater("price", price.trim());
			params.add(pricePara);

			// Joins the filled slots in slot order with commas. Example: the paths "/a", "", "/c",
			// "", "" give "/a,/c," from the loop, then "/a,/c" after the trailing comma is cut,
			// with imgCount 2.
			StringBuffer imgurlBuffer = new StringBuffer();
			imgCount = 0;
			for (int i=0;i<4;i++){
				System.out.println(imgPaths[i]);
				if (!"".equals(imgPaths[i].trim())){
					imgurlBuffer.append(imgPaths[i]).append(',');
					imgCount++;
				}
			}
			// The fifth slot is appended with no comma, so the string only ends in a comma when
			// slot five is empty.
			if (!"".equals(imgPaths[4].trim())){
				imgurlBuffer.append(imgPaths[4]);
				imgCount++;
			}
			String imgPahtStr = imgurlBuffer.toString();
			if (imgPahtStr.endsWith(","))
				imgPahtStr = imgPahtStr.substring(0,
						imgPahtStr.length() - 1);
			Paramater imgCountPara = new Paramater("imgCount", imgCount + "");
			params.add(imgCountPara);
			// imgUrl is only sent when at least one photo is attached.
			if (imgCount > 0) {
				Paramater imgUrlPara = new Paramater("imgUrl", imgPahtStr);
				params.add(imgUrlPara);
			}
			// Content is checked after the other parameters are built, but an empty detail still
			// stops the submit before anything is sent.
			if (content == "" || content.length() == 0) {
				showToast("内容不能为空");
				break;
			} else {
				Paramater contentPara = new Paramater("content", content);
				params.add(contentPara);
			}
			// Location and member ids come from shared preferences. The defaults are 1 for the
			// area and province and 0 for the member when nothing is stored.
			Paramater areaIdPara = new Paramater("areaId", SharedPrefHelper
					.getInt("city_id", 1)
					+ "");
			params.add(areaIdPara);
			Paramater dataTypePara = new Paramater("dateType", dateType + "");
			params.add(dataTypePara);
			Paramater stockPara = new Paramater("stock", stock);
			params.add(stockPara);
			Paramater provinceIdPara = new Paramater("provinceId",
					SharedPrefHelper.getInt("provice_id", 1) + "");
			params.add(provinceIdPara);
			Paramater cityPara = new Paramater("areaName", SharedPrefHelper.getString("city",
					""));
			params.add(cityPara);
			Paramater proPara = new Paramater("provinceName", SharedPrefHelper.getString(
					"provice", ""));
			params.add(proPara);
			Paramater catNamePara = new Paramater("categoryName", categoryName);
			params.add(catNamePara);
			Paramater memberIdPara = new Paramater("memberId", SharedPrefHelper
					.getInt("user_id", 0)
					+ "");
			params.add(memberIdPara);

			// The parameters go into an XML body with the root "buysupply". Request code 1 makes
			// TaskHandler treat the reply as the publish result.
			String paramXml = this.buildXML("buysupply", params);
			this.buildProgrssDialog("发  布", "正在发布信息请稍候...");
			new HttpTask(buildUrl("/service/buysup/ibuysup.xml", null),
					paramXml, mHandler, 1).start();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Accepts whole numbers with no leading zero, so "12" passes while "0" and "05" fail. s must
	 * not be empty, because charAt(0) is read first; the caller checks the length before calling.
	 */
	private boolean isNum(String s) {
		boolean flag = true;
		if (s.charAt(0) == '0') // 0开头非法
			return !flag;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > '9' || s.charAt(i) < '0') {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Accepts digits with at most one '.', and the dot must have at most one character after it.
	 * "12.5" passes, because the dot is at index 2 of 4. "12.50" fails, and so does "1.2.3".
	 * Leading zeros are allowed.
	 */
	private boolean isDNum(String s) {
		boolean flag = true;
		boolean dsize = true;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > '9' || s.charAt(i) < '0') {
				// s.length()-i<=2 holds only when the dot is the last or second-to-last character.
				// dsize turns false at the first dot, so a second dot fails.
				if (s.charAt(i) == '.'&&dsize&&s.length()-i<=2)
					dsize = false;
				else {
					flag = false;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Ticking "more" disables the stock field and clears it. Unticking only makes it editable
	 * again.
	 */
	public class MoreCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				edtStock.setEditable(false);
				edtStock.clearContent();
			} else {
				edtStock.setEditable(true);
			}
		}
	}

	/**
	 * Works like MoreCheckListener for the price field. Submit then sends "-1" as the price.
	 */
	public class NegotiablePriceCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				edtPrice.setEditable(false);
				edtPrice.clearContent();
			} else {
				edtPrice.setEditable(true);
			}
		}
	}

	/**
	 * A fixed temp file that serves as the camera output, the gallery crop target and doCrop's
	 * input and output, so every photo pass overwrites it.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private Handler mHandler = new TaskHandler();

	/**
	 * Handles the replies for codes 0, 1 and 3. msg.obj is the raw reply string, or null when the
	 * request failed.
	 */
	public class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			// A null reply means the request failed. The progress dialog, if one is open, is closed
			// either way.
			if (resource == null) {
				if (progress != null) {
					progress.dismiss();
				}
				showToast("网络请求失败，请重试");
			} else {
				// a leading slash marks the server path of an uploaded image
				if (resource.startsWith("/")) {
					// The host prefix is only used to show the image. imgPaths keeps the bare
					// server path that submit sends.
					String imageUrl = "http://images.example" + resource;
					progress.dismiss();
					switch (position) {
					case 1:
						uploadImg1.setImageUrl(imageUrl);
						uploadImg1.loadImage();
						imgPaths[0] = resource;
						break;
					case 2:
						uploadImg2.setImageUrl(imageUrl);
						uploadImg2.loadImage();
						imgPaths[1] = resource;
						break;
					case 3:
						uploadImg3.setImageUrl(imageUrl);
						uploadImg3.loadImage();
						imgPaths[2] = resource;
						break;
					case 4:
						uploadImg4.setImageUrl(imageUrl);
						uploadImg4.loadImage();
						imgPaths[3] = resource;
						break;
					case 5:
						uploadImg5.setImageUrl(imageUrl);
						uploadImg5.loadImage();
						imgPaths[4] = resource;
						break;
					}
					showToast("上传图像成功");
				} else if (what == 3) {
					// any other upload reply is a failed upload
					progress.dismiss();
					showToast("服务器繁忙，请稍候再试");
				} else {
					try {
						Response response = serializer.read(Response.class,
								resource);
						// Each reply is parsed into a Response by the Simple XML Persister. A
						// parse failure only shows a toast for the publish request.
						switch (what) {
						case 0:
							industries = response.getIndustries();
							// Category names are added in the same order as industries, so the
							// spinner index used in onItemSelected points at the matching
							// Industry.
							ArrayList<String> tmp = new ArrayList<String>();
							for (Industry i : industries) {
								tmp.add(i.getCategory());
							}
							Object[] array = tmp.toArray();
							ArrayAdapter<Object> industryAdapter = new ArrayAdapter<Object>(
									mContext,
									R.layout.spinner_text,
									array);
							industryAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

							spnCategoryName.setAdapter(industryAdapter);
							spnCategoryName
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											categoryID = industries
													.get(position).getId();
											categoryName = industries.get(
													position).getCategory();
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
										}
									});
							break;
						case 1:
							int code = response.getCode();
							// Code 1 means the listing was published. The fragment then removes
							// itself and pops the back stack.
							if (code == 1) {
								showToast("发布成功");
								getFragmentManager().beginTransaction()
										.remove(PublishSupplyBuyFragment.this)
										.commit();
								getFragmentManager().popBackStack();
							} else if (code == Constants.CODE.USER_PUBLISH_LIMIT) {
								showToast("您最多只能发布五条信息，想要发布更多，请升级！");
							} else {
								showToast("发布失败");
							}
							break;
						}
						progress.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						if (what == 1) {
							progress.dismiss();
							showToast("发布失败");
						}
					}
				}
			}
		}
	}

	/**
	 * Offers to delete the photo in slot pos (1 to 5), but only when that slot already holds an
	 * uploaded path.
	 */
	public class MyOnLongClivkListener implements View.OnLongClickListener {

	private int pos;

	public MyOnLongClivkListener(int pos) {
		this.pos = pos;
	}

	public boolean onLongClick(View v) {
		System.out.println("long click");
		// For an empty slot it returns false, so the long press is not consumed and the ordinary
		// click, which opens the picker menu, can still fire.
		if (!"".equals(imgPaths[pos - 1].trim())) {
			new AlertDialog.Builder(parentActivity).setTitle("删除").setMessage(
					"是否删除？").setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Confirming resets the image view and clears the path, so the next
							// submit leaves this slot out.
							switch (pos) {
							case 1:
								uploadImg1.reset();
								imgPaths[0] = "";
								break;
							case 2:
								uploadImg2.reset();
								imgPaths[1] = "";
								break;
							case 3:
								uploadImg3.reset();
								imgPaths[2] = "";
								break;
							case 4:
								uploadImg4.reset();
								imgPaths[3] = "";
								break;
							case 5:
								uploadImg5.reset();
								imgPaths[4] = "";
								break;
							}
						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			return true;
		}
		return false;
	}
	}
	
	/**
	 * Only RESULT_OK is handled; a cancelled pick or crop leaves the slots unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// A gallery pick comes back already cropped into imageUri. A camera shot goes through
			// doCrop, whose result comes back as CROP_PIC_REQUEST.
			if (requestCode == Constants.GET_PIC_FROM_PHOTO_REQUEST) {// 从相册选择后返回
				if (imageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(imageUri);
					saveCropImg(bitmap);
				}
			}else if (requestCode == Constants.GET_PIC_FROM_CAMERA_REQUEST) {// 拍照后返回
				doCrop(imageUri);
			} else {
				if (requestCode == Constants.CROP_PIC_REQUEST) {// 编辑图片后返回
					if (imageUri != null) {
						 Bitmap bitmap = decodeUriAsBitmap(imageUri);
						 saveCropImg(bitmap);
					}
				}
			}
		}
	}

	/**
	 * Asks a crop activity to crop the picture in place at uri, at a 55:35 ratio and 550 by 350
	 * pixels. Those sizes match the ones doUploadTask puts in the upload URL.
	 */
	private void doCrop(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Enable crop mechanism
		intent.putExtra("crop", "true");
		// Specify aspect ratio, 55:35
		intent.putExtra("aspectX", 55);
		intent.putExtra("aspectY", 35);
		// Specify resolution, 550*350
		intent.putExtra("outputX", 550);
		intent.putExtra("outputY", 350);
		
		intent.putExtra("scale", true);
		
		// Specify output
		intent.putExtra("output", uri);

		// With return-data off, the crop result is not put into the intent; the result handler
		// reads it back from imageUri.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // disable face detection
		startActivityForResult(intent, Constants.CROP_PIC_REQUEST);
	}
	
	/**
	 * Writes the processed bitmap to one fixed file on external storage and uploads it from there.
	 * A null bitmap, which comes from a failed decode, only shows a toast.
	 */
	private void saveCropImg(Bitmap photo){
		if (photo != null) {
			String path = Environment.getExternalStorageDirectory().getPath() + "/myImage/";
			String fileName = "gongqiu_mini.obj";
			  JalmetiaUtils.writeToCard(JalmetiaUtils.toRoundBitmap(photo,3), path,fileName);
			  doUploadTask(path+fileName);
		} else {
			showToast("图片编辑不成功，请重试！");
		}
	}
	
	/**
	 * Names the upload after the slot and the time in seconds. Slot 2 at 1700000000 seconds gives
	 * "2_1700000000".
	 */
	private void doUploadTask(final String fromPath) {
		buildProgrssDialog("..", "正在联网操作，请稍后......");
		String url = buildUploadFileUrl("/upload?", "detail", 550, 350, dateType,
				position + "_" + (int)(System.currentTimeMillis() / 1000));
		// Request code 3 lets TaskHandler tell a failed upload reply apart from the other replies.
		new UploadFileTask(url, fromPath,
				new TaskHandler(), 3).start();

	}
	
	/**
	 * 通过URI来获取图片
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {

			bitmap = BitmapFactory.decodeStream(getActivity()
					.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
}
