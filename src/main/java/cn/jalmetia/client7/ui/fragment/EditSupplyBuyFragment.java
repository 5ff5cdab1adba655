/*
 * Lets the user edit an existing supply or buy post: it loads the post and the category list from
 * XML services, fills a form with title, stock, price, category, details and up to five images,
 * and posts the changes back. process starts both requests; ItemTaskHandler fills the form from
 * the loaded post, and TaskHandler builds the category spinner and later handles image upload and
 * update replies. An image is picked through a MenuPop, comes back in onActivityResult (camera
 * shots are cropped first), is written to a file and uploaded, and the returned server path is
 * stored in imgPaths at the slot held in position. itemId must be set before process runs, and
 * category before the category reply arrives. Submit checks the fields, joins the non-empty
 * imgPaths into a comma list and sends everything as one XML request.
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
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jalmetia.client7.custom.MenuPop;
import cn.jalmetia.client7.custom.MyTextEditHView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.BuySupply;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 编辑供求文章相关信息的fragment
 */
public class EditSupplyBuyFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Filled from the load reply; only its first entry becomes the edited item.
	 */
	private ArrayList<BuySupply> supplyItem = new ArrayList<BuySupply>();

	public EditSupplyBuyFragment() {
	}

	/**
	 * The post being edited, set by ItemTaskHandler; initView reads it, so the form can only be
	 * filled after the load reply has arrived.
	 */
	private BuySupply item;
	private WebImageView uploadImg1, uploadImg2, uploadImg3, uploadImg4, uploadImg5;
	private View rootView;
	private EditText edtDetail;
	private Button submmit;
	private ImageButton uploadButton;
	private MyTextEditHView edtTittle, edtStock, edtPrice;
	private TextView imgLable;
	/**
	 * Field values captured at submit time, except categoryName, which the spinner's selection
	 * listener sets.
	 */
	private String title = "", categoryName = "", stock = "", price = "", content = "";
	/**
	 * -1 means no category chosen; submit refuses to send until the spinner listener stores a real
	 * id here.
	 */
	private int categoryID = -1;
	private Spinner spnCategoryName;
	private CheckBox chkMore, chkPrice;
	/**
	 * Camera and crop both write to this fixed file, and imageUri, parsed from it, is passed to
	 * MenuPop, doCrop and decodeUriAsBitmap.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp22.jpg";// 用于保存拍照图片的uri
	private Context mContext;
	/**
	 * 0 for supply and 1 for buy, chosen in process from getFlag and sent with both the image
	 * uploads and the update.
	 */
	private int dateType;
	private int imgCount = 0;
	private String imgurl = "";
	private ArrayList<Industry> industries = new ArrayList<Industry>();
	private ItemTaskHandler itmhandler = new ItemTaskHandler();
	private SharedPrefHelper sp;
	private String userId, category, itemId;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * Server-relative paths of the five image slots, index = slot number - 1, with "" marking an
	 * empty slot; written by initView, upload replies and long-press deletion, and read at submit.
	 */
	private String[] imgPaths = { "", "", "", "", "" };
	private Bitmap bmap;
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private FragmentActivity parentActivity;
	private int priceInt, stockInt;
	private UpLoadImgListener listener;
	/**
	 * 1-based slot of the image view last tapped; the upload reply is stored into this slot, so it
	 * must not change between choosing a picture and receiving the reply.
	 */
	private int position;

	@Override
	protected void findViewById(View container) {
		rootView = container;

		uploadButton = (ImageButton) container.findViewById(R.id.supply_upload_img);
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

	/**
	 * Sends the post id wrapped in buysupply XML to the query service; the reply reaches a new
	 * ItemTaskHandler with what 0.
	 */
	public void getItem() {
		/**
		 * 获取数据
		 */
		// 组装数据
		ArrayList<Paramater> idParams = new ArrayList<Paramater>();
		Paramater idPara = new Paramater("id", itemId);
		idParams.add(idPara);

		// 生成请求参数
		String idParamXml = buildXML("buysupply", idParams);
		new HttpTask(buildUrl("/service/buysup/qbuysup.xml", null), idParamXml, new ItemTaskHandler(), 0).start();
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.publish_buy_supply, container, false);
	}

	@Override
	protected void loadLayout() {

	}

	public void initView() {
		edtTittle.setEditText(item.getTitle());
		edtDetail.setText(item.getContent());

		// A stored stock of "大量" (a large quantity) is shown by ticking chkMore instead of filling
		// the number field.
		if ("大量".equals(item.getStock())) {
			chkMore.setChecked(true);
		} else {
			edtStock.setEditText(item.getStock());
		}
		// A price of -1 means negotiable, the same value submit sends when chkPrice is ticked.
		if (-1 == item.getPrice()) {
			chkPrice.setChecked(true);
		} else {
			edtPrice.setEditText(String.valueOf(item.getPrice()));
		}

		// With no stored image list the five image views keep their default look.
		if (item.getImgUrl() == null || "".equals(item.getImgUrl().trim())) {
			return;
		}
		// imgUrl is comma separated: "/a.jpg,/b.jpg" fills imgPaths[0] and imgPaths[1] and leaves
		// the other three "".
		String[] split = item.getImgUrl().split(",");
		BitmapFactory.decodeResource(getResources(), R.drawable.upload_img_bg);
		for (int i = 0; i < split.length; i++) {
			imgPaths[i] = split[i];
		}
		// All five views are given a URL, empty slots included, each built as the server host plus
		// the stored path.
		for (int i = 0; i < 5; i++) {
			String imageUrl = "http://app.example" + imgPaths[i];
			switch (i) {
			case 0:
				uploadImg1.setImageUrl(imageUrl);
				uploadImg1.loadImage();
				break;
			case 1:
				uploadImg2.setImageUrl(imageUrl);
				uploadImg2.loadImage();
				break;
			case 2:
				uploadImg3.setImageUrl(imageUrl);
				uploadImg3.loadImage();
				break;
			case 3:
				uploadImg4.setImageUrl(imageUrl);
				uploadImg4.loadImage();
				break;
			case 4:
				uploadImg5.setImageUrl(imageUrl);
				uploadImg5.loadImage();
				break;

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap photo = null;
			// A gallery pick is read from imageUri and uploaded without cropping.
			if (requestCode == Constants.GET_PIC_FROM_PHOTO_REQUEST) {
				if (imageUri != null) {
					photo = decodeUriAsBitmap(imageUri);
					saveCropImg(photo);
				}

			} else if (requestCode == Constants.GET_PIC_FROM_CAMERA_REQUEST) {

				doCrop(imageUri);

			} else if (requestCode == Constants.CROP_PIC_REQUEST) {

				if (imageUri != null) {
					photo = decodeUriAsBitmap(imageUri);
					saveCropImg(photo);
				}

			}
		}
	}

	/**
	 * Asks the system crop activity for a 55:35 crop scaled to 550x350, written back to the same
	 * uri rather than returned as data, so the next step decodes it from imageUri; 550x350 matches
	 * the size sent with the upload.
	 */
	private void doCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 55);
		intent.putExtra("aspectY", 35);
		intent.putExtra("outputX", 550);
		intent.putExtra("outputY", 350);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, Constants.CROP_PIC_REQUEST);
	}

	/**
	 * 保存图片
	 * 
	 * @param photo
	 */
	private void saveCropImg(Bitmap photo) {
		// Passes the photo through JalmetiaUtils.toRoundBitmap, writes it to
		// myImage/gongqiu_mini.obj on external storage and uploads that file; every image reuses
		// this name, so each new one overwrites the last.
		String path;
		if (photo != null) {
			path = Environment.getExternalStorageDirectory().getPath() + "/myImage/";
			String fileName = "gongqiu_mini.obj";
			JalmetiaUtils.writeToCard(JalmetiaUtils.toRoundBitmap(photo, 3), path, fileName);
			doUploadTask(path + fileName);
		} else {
			showToast("图片编辑不成功，请重试！");
		}
	}

	/**
	 * 上传到服务器
	 * 
	 * @param fromPath
	 */
	private void doUploadTask(String fromPath) {
		// Shows the progress dialog that TaskHandler dismisses when the upload reply arrives.
		buildProgrssDialog("..", "正在联网操作，请稍后......");
		// The file name sent is the slot and the time in whole seconds, e.g. slot 2 at
		// 1000000000500 ms gives "2_1000000000".
		String url = buildUploadFileUrl("/upload?", "detail", 550, 350, dateType, position + "_" + (int) (System.currentTimeMillis() / 1000));
		// what 3 tells TaskHandler that a reply not starting with "/" is a failed upload.
		new UploadFileTask(url, fromPath, new TaskHandler(), 3).start();
	}

	/**
	 * Downloads and decodes an image over HTTP on the calling thread; any I/O error yields null.
	 */
	public Bitmap getbitmap(String imageUri) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	protected void process() {

		bmap = BitmapFactory.decodeResource(getResources(), R.drawable.upload_img_bg);
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		// The post and the category list are requested together, so their replies can arrive in
		// either order.
		getItem();
		new HttpTask(buildUrl("/service/indst/qindstlst.xml", null), null, mHandler, 0).start();

		// Any flag other than supply or buy leaves dateType at 0.
		if (getFlag() == Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG) {// 供应
			dateType = 0;
		} else if (getFlag() == Constants.FRAGMENT.FRAGMENT_BUY_FLAG) {// 求购
			dateType = 1;
		}
		sp = SharedPrefHelper.getSp(parentActivity);
		if (getFlag() == Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG) {
			setTitle(parentActivity.getString(R.string.supply_publish_edit));
		} else {
			setTitle(parentActivity.getString(R.string.buy_publish_edit));
		}
		setLeftButtonText(parentActivity.getString(R.string.back));

	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		submmit.setOnClickListener(this);
		chkMore.setOnCheckedChangeListener(new MoreCheckListener());
		chkPrice.setOnCheckedChangeListener(new NegotiablePriceCheckListener());
		uploadImg1.setOnClickListener(this);
		uploadImg2.setOnClickListener(this);
		uploadImg3.setOnClickListener(this);
		uploadImg4.setOnClickListener(this);
		uploadImg5.setOnClickListener(this);

		// Each long-press listener carries the same 1-based slot number used by position and
		// imgPaths.
		uploadImg1.setOnLongClickListener(new MyOnLongClivkListener(1));
		uploadImg2.setOnLongClickListener(new MyOnLongClivkListener(2));
		uploadImg3.setOnLongClickListener(new MyOnLongClivkListener(3));
		uploadImg4.setOnLongClickListener(new MyOnLongClivkListener(4));
		uploadImg5.setOnLongClickListener(new MyOnLongClivkListener(5));

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back replaces this screen with the list of the user's posts, keeping the supply or buy
		// flag.
		case R.id.title_bar_left:
			MySupplyBuyFragment mySupplyBuyFragment = new MySupplyBuyFragment();
			mySupplyBuyFragment.setFlag(getFlag());
			setFragment(R.id.usercenter_parent_fragment, null, mySupplyBuyFragment);
			break;
		case R.id.upload_img1:
			// Every image tap opens the source chooser and records which slot the result belongs
			// to.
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
		case R.id.supply_submit:
			// Checks run in order; the first failure shows a toast and breaks out without sending
			// anything.
			title = edtTittle.getEditText().toString().trim();
			content = edtDetail.getText().toString().trim();
			if (title == "" || title.length() == 0) {
				showToast("请填写标题");
				break;
			}
			// Titles longer than 25 characters are refused.
			if (title.trim().length() > 25) {
				showToast("标题需在25字以内");
				break;
			}

			if (categoryID == -1) {
				showToast("请选择类别");
				break;
			}

			// A ticked chkMore sends the string resource more as the stock and skips the number
			// check.
			if (chkMore.isChecked()) {
				stock = getString(R.string.more);
			} else {
				stock = edtStock.getEditText().toString().trim();
				if (stock == "" || stock.length() == 0) {
					showToast("请填写数量");
					break;
				} else {
					// isNum accepts "120" but rejects "012" and "12a".
					if (!isNum(stock)) {
						showToast("数量填写格式错误");
						break;
					}
				}
			}

			if (chkPrice.isChecked()) {
				// Negotiable price is sent as "-1", the value initView reads back as ticked.
				price = "-1";
			} else {
				price = edtPrice.getEditText().toString().trim();
				if (price == "" || price.length() == 0) {
					showToast("length");
					break;
				} else {
					// isDNum accepts "12" and "12.5" but rejects "12.50" and "1.2.3".
					if (!isDNum(price)) {
						showToast("价格填写格式错误");
						break;
					}
				}
			}

			ArrayList<Paramater> params = new ArrayList<Paramater>();
			Paramater categoryIdPara = new Paramater("categoryId", categoryID + "");
			params.add(categoryIdPara);

			Paramater tittlePara = new Paramater("title", title.trim());
			params.add(tittlePara);
			Paramater pricePara = new Paramater("price", price.trim());
			params.add(pricePara);

			// 传递图片信息
			StringBuffer imgurlBuffer = new StringBuffer();
			imgCount = 0;
			for (int i = 0; i < 4; i++) {
				System.out.println(imgPaths[i]);
				if (!"".equals(imgPaths[i].trim())) {
					imgurlBuffer.append(imgPaths[i]).append(',');
					imgCount++;
				}
			}
			// The fifth slot is appended without a comma, so the trailing-comma cut below is only
			// needed when it is empty.
			if (!"".equals(imgPaths[4].trim())) {
				imgurlBuffer.append(imgPaths[4]);
				imgCount++;
			}
			String imgPahtStr = imgurlBuffer.toString();
			if (imgPahtStr.endsWith(",")) {
				imgPahtStr = imgPahtStr.substring(0, imgPahtStr.length() - 1);
			}
			Paramater imgCountPara = new Paramater("imgCount", imgCount + "");
			params.add(imgCountPara);

			// imgUrl is sent only when at least one slot is filled.
			if (imgCount > 0) {
				Paramater imgUrlPara = new Paramater("imgUrl", imgPahtStr);
				params.add(imgUrlPara);
			}
			// The content check comes after the earlier parameters are built; failing it still
			// stops the request.
			if (content == "" || content.length() == 0) {
				showToast("内容不能为空");
				break;
			}

			Paramater contentPara = new Paramater("content", content);
			Paramater idPara = new Paramater("id", itemId);
			params.add(idPara);
			params.add(contentPara);

			// Location and member values come from SharedPrefHelper, with 1 as the default ids, 0
			// as the default member id and "" as the default names.
			Paramater areaIdPara = new Paramater("areaId", SharedPrefHelper.getInt("city_id", 1) + "");
			params.add(areaIdPara);
			Paramater dataTypePara = new Paramater("dateType", dateType + "");
			params.add(dataTypePara);

			Paramater stockPara = new Paramater("stock", stock);
			params.add(stockPara);
			Paramater provinceIdPara = new Paramater("provinceId", SharedPrefHelper.getInt("provice_id", 1) + "");
			params.add(provinceIdPara);

			Paramater cityPara = new Paramater("areaName", SharedPrefHelper.getString("city", ""));
			params.add(cityPara);

			Paramater proPara = new Paramater("provinceName", SharedPrefHelper.getString("provice", ""));
			params.add(proPara);
			Paramater catNamePara = new Paramater("categoryName", categoryName);
			params.add(catNamePara);

			Paramater memberIdPara = new Paramater("memberId", SharedPrefHelper.getInt("user_id", 0) + "");
			params.add(memberIdPara);

			String paramXml = buildXML("buysupply", params);
			// The update reply reaches mHandler with what 1.
			new HttpTask(buildUrl("/service/buysup/ubuysup.xml", null), paramXml, mHandler, 1).start();

			break;

		default:
			break;
		}
	}

	/**
	 * 判断是否是数字，且不以0开头
	 */
	private boolean isNum(String s) {

		// Refuses a leading zero, then requires every character to be a digit.
		if (s.charAt(0) == '0') {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > '9' || s.charAt(i) < '0') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是否是数字，可含一个小数点，小数点后最多一位
	 */
	private boolean isDNum(String s) {
		// dsize stays true until the first dot; a dot passes only if at most one character follows
		// it: "3.5" gives 3 - 1 = 2, accepted, while "3.75" gives 4 - 1 = 3, refused, and a second
		// dot fails because dsize is false.
		boolean dsize = true;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > '9' || s.charAt(i) < '0') {
				if (s.charAt(i) == '.' && dsize) {
					if (s.length() - i > 2) {
						return false;
					}
					dsize = false;
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Ticking "more" locks and clears the stock field; unticking unlocks it without restoring the
	 * old text.
	 */
	public class MoreCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.getId();
			if (isChecked) {
				edtStock.setEditable(false);
				edtStock.clearContent();

			} else {
				edtStock.setEditable(true);
			}
		}
	}

	/**
	 * Ticking negotiable price locks and clears the price field; unticking unlocks it empty.
	 */
	public class NegotiablePriceCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.getId();
			if (isChecked) {
				edtPrice.setEditable(false);
				edtPrice.clearContent();

			} else {
				edtPrice.setEditable(true);
			}
		}
	}

	/**
	 * Loads the single record being edited. Only the first entry of the response list is used. On
	 * a failure the user is told and the form stays empty.
	 */
	class ItemTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				try {
					String resource = (String) msg.obj;
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);

					// Any parse error or an empty list falls into the catch and shows the network
					// toast.
					supplyItem = response.getBuysupplys();
					// 供求信息列表
					item = supplyItem.get(0);
					initView();
				} catch (Exception e) {

					e.printStackTrace();
					showToast("网络状态不佳，请重试");
				}

				break;
			default:
			}

		}
	}

	/**
	 * Handles both image upload results and XML service replies. A null reply is a failed request.
	 * A reply that starts with "/" is taken as the server path of an uploaded image, and any other
	 * upload reply (what 3) as a failed upload; anything else is parsed as a Response, where what 0
	 * is the category list and what 1 is the update result.
	 */
	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int what = msg.what;
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			// A null reply is a failed request of either kind; the dialog is dismissed only if one
			// exists.
			if (resource == null) {
				if (progress != null) {
					progress.dismiss();
				}
				showToast("网络请求失败，请重试");
			} else if (resource.startsWith("/")) {
				String imageUrl = "http://app.example" + resource;
				progress.dismiss();
				// The slot comes from position, the view last tapped, not from the message.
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
				progress.dismiss();
				showToast("服务器繁忙，请稍候再试");
			} else {
				try {
					Response response = serializer.read(Response.class, resource);
					switch (what) {
					case 0:
						industries = response.getIndustries();
						// 下拉选择器类别名称
						// 组装小分类下拉框
						ArrayList<String> tmp = new ArrayList<String>();
						// Spinner entries keep the order of industries, so a selected index maps
						// straight back to its Industry.
						for (Industry i : industries) {
							tmp.add(i.getCategory());
						}
						Object[] array = tmp.toArray();

						ArrayAdapter<Object> industryAdapter = new ArrayAdapter<Object>(mContext, R.layout.spinner_text, array);
						industryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spnCategoryName.setAdapter(industryAdapter);

						// This pre-selects the spinner entry whose name matches the category given
						// through setCategory. category must be set before this reply arrives, or
						// equals throws and the catch swallows it.
						for (int i = 0; i < tmp.size(); i++) {
							if (category.equals(tmp.get(i))) {
								spnCategoryName.setSelection(i);

							}
						}

						spnCategoryName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// The spinner index picks the matching Industry, giving the id and
								// name submit sends.
								categoryID = industries.get(position).getId();
								categoryName = industries.get(position).getCategory();

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});

						break;
					case 1:
						int code = response.getCode();

						// Only code 1 is acted on: the fragment removes itself and pops the back
						// stack; any other code does nothing visible.
						if (code == 1) {
							showToast("编辑成功");
							getFragmentManager().beginTransaction().remove(EditSupplyBuyFragment.this).commit();
							getFragmentManager().popBackStack();
						}
						break;
					default:
					}
				} catch (Exception e) {
					// Parse failures of category or update replies are only printed, with no
					// toast.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens a MenuPop built without the image uri; getPos returns the slot number given at
	 * construction.
	 */
	private class UpLoadImgListener implements View.OnClickListener {

		private int position;

		public UpLoadImgListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			new MenuPop(mContext, EditSupplyBuyFragment.this, rootView).show();
		}

		public int getPos() {
			return position;
		}

	}

	/**
	 * A long press on a filled slot asks for confirmation, then resets that view and clears its
	 * path so submit leaves it out.
	 */
	public class MyOnLongClivkListener implements View.OnLongClickListener {
		private int pos;

		public MyOnLongClivkListener(int pos) {
			this.pos = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			System.out.println("long click");
			if (!"".equals(imgPaths[pos - 1].trim())) {
				new AlertDialog.Builder(parentActivity).setTitle("删除").setMessage("是否删除？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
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
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
				return true;
			}

			// Returning false leaves the event unconsumed, so an empty slot's normal click
			// handling can still run.
			return false;
		}
	}

	/**
	 * Shared TaskHandler for the category list and update replies; upload replies use their own
	 * TaskHandler.
	 */
	private Handler mHandler = new TaskHandler();

	/**
	 * Reads the image through the content resolver; a missing file yields null, which saveCropImg
	 * reports with a toast.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

}
