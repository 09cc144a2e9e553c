/*
 * Form for publishing a second-hand goods listing, or editing one when opened with the intent from
 * editIntent. onCreate binds the views, fills fields from saved preferences and the intent, and
 * starts a location client. Up to three pictures are chosen, cropped into fixed files under
 * saveDir, and shown in their slots. The ok or publish button runs validateAndSubmit, which
 * uploads the form fields and the existing picture files as an add (code 1) or an update (code 3),
 * and goods types are fetched with code 2. All replies go to ReleaseGoodsResponseHandler, and the
 * picture files are deleted when the screen is destroyed.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.talnorix.android.R;
import com.talnorix.android.model.KeyValue;
import com.talnorix.android.network.PostRequestTask;
import com.talnorix.android.network.UploadTask;
import com.talnorix.android.util.CommonUtils;
import com.talnorix.android.util.PhoneNumberHelper;
import com.talnorix.android.util.SharedPrefs;
import com.talnorix.android.util.StoragePaths;
import com.talnorix.android.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseGoods extends BaseActivity implements View.OnClickListener {
	ImageView indexImage, pic2Image, pic3Image;
	EditText priceEdit,describeEdit,mobileEdit,addressEdit;
	private Button okButton;
	String lastMobile;
	private String lastLocation;
	private Uri indexPicUri, pic2Uri, pic3Uri;
	TextView resetIndex,resetPic2,resetPic3;
	String typeId,fromPage,goodsId;
	CategoryButtonAdapter typeAdapter;
	private ImageView backButton;
	/**
	 * Fixed working folder. picFiles and the Uris built in initData point into it, so a slot holds
	 * a picture exactly when its file exists.
	 */
	String saveDir = StoragePaths.appDir + "/mylaunch";
	/**
	 * Download targets for loadPictures, indexed by slot: 0 is the index picture, 1 the second and
	 * 2 the third.
	 */
	private File[] picFiles = { new File(saveDir + "/indexpic.jpg"),
			new File(saveDir + "/pic2.jpg"), new File(saveDir + "/pic3.jpg") };
	
	/**
	 * Set when a slot holds a picture; showPickDialog offers a delete choice only for a slot whose
	 * flag is set.
	 */
	boolean hasIndexPic = false, hasPic2 = false, hasPic3 = false;
	
	ArrayList<KeyValue> categories = new ArrayList();
	
	/**
	 * Start at 0 and are sent unchanged with both add and update requests.
	 */
	double latitude = 0, longitude = 0;
	
	/**
	 * Filled only in edit mode with the type the goods had before editing; update requests send it
	 * as oldTypeId.
	 */
	String oldTypeId = "";
	
	List<Button> typeList = new ArrayList();
	
	/**
	 * Builds the add request from the given fields plus phoneNo, the parsed price, typeId and the
	 * coordinates. A failure while filling params is only printed, and the upload still runs with
	 * whatever was put.
	 */
	private void submitGoods(String address, String brief,String mobile,String price) {
		JSONObject params = new JSONObject();
		try{
			params.put("serviceFunction", "addShGoods");
			params.put("address", address);
			params.put("brief", brief);
			params.put("mobile", mobile);
			params.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
			params.put("price", CommonUtils.parsePrice(price));
			params.put("systemType", "ANDROID");
			params.put("typeId", typeId);
			params.put("latitude", latitude);
			params.put("longitude", longitude);
		}catch(Exception e){
			e.printStackTrace();
		}
		UploadTask task = new UploadTask(this, 1, new ReleaseGoodsResponseHandler(this));
		
		// The index path is always sent because validateAndSubmit already required that file. pic2
		// and pic3 are added only if their files exist, so the list holds one to three paths in
		// slot order.
		ArrayList urls = new ArrayList();
		urls.add(this.saveDir + "/indexpic.jpg");
		String pic2 = this.saveDir + "/pic2.jpg";
		String pic3 = this.saveDir + "/pic3.jpg";

		if (new File(pic2).exists()) {
			urls.add(pic2);
		}
		if (new File(pic3).exists()) {
			urls.add(pic3);
		}
		
		final String uploadUrl = getString(R.string.url) + "/preprocess/mobile/mobileUploadMutiService";
		final String serviceName = "secondhandService";
		
		// Request code 1 tells the shared response handler that this reply is for an add.
		task.execute(uploadUrl, serviceName, params, urls);
	}
	
	/**
	 * Pairs urls[i] with views[i] and picFiles[i], so each download fills its own slot's view and
	 * file; urls must not be longer than views or picFiles.
	 */
	private void loadPictures(List views, String[] urls){
		for (int i=0; i<urls.length; i++) {
			String url = urls[i];
			ImageView view = (ImageView)views.get(i);
			new GoodsImageDownloadTask(this, view).execute(url, picFiles[i]);
		}
	}
	
	/**
	 * Request code 2 marks the type-list reply for the shared response handler.
	 */
	private void loadGoodsTypes(){
		JSONObject params = new JSONObject();
		try {
			params.put("serviceFunction", "findNormalShGoodsTypeList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PostRequestTask task = new PostRequestTask(this,2, new ReleaseGoodsResponseHandler(this));
		task.execute("secondhandService", params, null);
	}
	
	/**
	 * The first two choices are always present, and a third is added only when the chosen slot
	 * already holds a picture. Example: destination 2 with hasPic2 true gives three choices. The
	 * listener receives the slot's Uri and number.
	 */
	public void showPickDialog(Uri uri, int destination) {
		List items = new ArrayList();
		items.add("拍照");
		items.add("从手机相册选择");
		if (1 == destination && hasIndexPic) {
			items.add("删除");
		}

		if (2 == destination && hasPic2) {
			items.add("删除");
		}

		if (3 == destination && hasPic3) {
			items.add("删除");
		}

		int size = items.size();
		String[] choices = (String[]) items.toArray(new String[size]);

		new AlertDialog.Builder(ReleaseGoods.this).setItems(choices,
				new PicSourceDialogListener(this, uri, destination)).show();

	}
	
	/**
	 * Must run after setContentView and before initData, which writes into the edit texts and
	 * reset labels looked up here.
	 */
	void initViews(){
		TextView v = (TextView)findViewById(R.id.home_title);
		v.setText("发布交易信息");
		backButton = (ImageView)findViewById(R.id.home_bt_back);
		backButton.setOnClickListener(this);
		v = (TextView)findViewById(R.id.home_bt_publish);
		v.setText("发布");
		v.setOnClickListener(this);
		resetIndex = (TextView)findViewById(R.id.index_reset);
		resetPic2 = (TextView)findViewById(R.id.goods_reset2);
		resetPic3 = (TextView)findViewById(R.id.goods_reset3);
		indexImage = (ImageView) findViewById(R.id.index_picture);
		indexImage.setOnClickListener(this);
		pic2Image = (ImageView) findViewById(R.id.goods_picture2);
		pic2Image.setOnClickListener(this);
		pic3Image = (ImageView) findViewById(R.id.goods_picture3);
		pic3Image.setOnClickListener(this);
		priceEdit = (EditText)findViewById(R.id.good_price);
		describeEdit = (EditText)findViewById(R.id.goods_describe);
		mobileEdit = (EditText)findViewById(R.id.mobile);
		addressEdit = (EditText)findViewById(R.id.address);
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		MyGridView typeGrid = (MyGridView)findViewById(R.id.type);
		typeAdapter = new CategoryButtonAdapter(this);
		typeGrid.setAdapter(typeAdapter);
	}
	
	void initData() {
		// The folder must exist before any picture is written into the slot files.
		File file = new File(saveDir);
		if (!file.exists()){
			file.mkdirs();
		}
		
		// file: Uris for the same three paths as picFiles, passed on to the crop screen.
		indexPicUri = Uri.parse("file://" + saveDir + "/indexpic.jpg");
		pic2Uri = Uri.parse("file://" + saveDir + "/pic2.jpg");
		pic3Uri = Uri.parse("file://" + saveDir + "/pic3.jpg");
		
		// The last used mobile and location prefill the form; the location has a fixed default
		// when none was saved.
		lastMobile = SharedPrefs.getString(this, "last_mobile", "");
		mobileEdit.setText(lastMobile);
		lastLocation = SharedPrefs.getString(this, "last_location", "龙华厂区及周边");
		addressEdit.setText(lastLocation);
		
		// The cached categories are a JSON array of objects with id and name. An empty cache skips
		// parsing, and a malformed one is only printed.
		String categoryString = SharedPrefs.getString(this, "realse_goods_category", "");
		if(!categoryString.equals("")){
			try {
				JSONArray jsonArray = new JSONArray(categoryString);
				categories.clear();
				int length = jsonArray.length();
				for (int i=0; i<length; i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					KeyValue keyValue = new KeyValue();
					keyValue.key = object.getString("id");
					keyValue.value = object.getString("name");
					categories.add(keyValue);
				}
				// The second cached entry, at index 1, becomes the default typeId, when there is one.
				if (categories.size() > 1) typeId = categories.get(1).key;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A fresh type list is requested only when the network flag is set; otherwise only the
		// cached list is used.
		if(networkReady){
			loadGoodsTypes();
		}
		
		Intent intent = getIntent();
		fromPage = intent.getStringExtra("from");
		// Edit mode is chosen when the from extra equals MySellBuy's simple name, the value
		// editIntent sets.
		if(fromPage != null && fromPage.equals(MySellBuy.class.getSimpleName())){
			goodsId = intent.getStringExtra("goodsId");
			String price = intent.getStringExtra("price");
			String brief = intent.getStringExtra("brief");
			// typeId and oldTypeId both start as the goods' current type, so an unchanged type
			// sends equal values.
			typeId = oldTypeId = intent.getStringExtra("type");
			String mobile = intent.getStringExtra("mobile");
			String address = intent.getStringExtra("address");
			String[] urls = intent.getStringArrayExtra("imagePaths");
			
			priceEdit.setText(price);
			describeEdit.setText(brief);
			mobileEdit.setText(mobile);
			addressEdit.setText(address);
			
			ArrayList views = new ArrayList();
			views.add(indexImage);
			views.add(pic2Image);
			views.add(pic3Image);
			// The picture count marks the first N slots as filled and shows their reset labels.
			// Example: two urls set hasIndexPic and hasPic2 and leave the third slot empty.
			if(urls.length == 1){
				hasIndexPic = true;
				
				resetIndex.setVisibility(View.VISIBLE);
			}
			if(urls.length == 2){
				hasIndexPic = true;
				hasPic2 = true;
				resetIndex.setVisibility(View.VISIBLE);
				resetPic2.setVisibility(View.VISIBLE);
			}
			if(urls.length == 3){
				hasIndexPic = true;
				hasPic2 = true;
				hasPic3 = true;
				resetIndex.setVisibility(View.VISIBLE);
				resetPic2.setVisibility(View.VISIBLE);
				resetPic3.setVisibility(View.VISIBLE);
			}
			loadPictures(views, urls);
		}
	}

	public LocationClient locClient = null;
	public BDLocationListener locListener = new LocationReceiverListener(this);
	
	/**
	 * The listener is registered before start so that it receives the first fix. High accuracy is
	 * requested, with address and device direction, and a location is requested only if the client
	 * reports that it has started.
	 */
	void initLocation(){
		locClient = new LocationClient(getApplicationContext()); 
		locClient.registerLocationListener(locListener); 
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locClient.setLocOption(option);
		locClient.start();
		if (locClient != null && locClient.isStarted()) {
			locClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}
	
	/**
	 * Checks run in order: index picture file, price, empty typeId, description, mobile present,
	 * mobile valid, address, and null typeId. The first failure shows an alert and stops. When
	 * every check passes but the network flag is false, nothing is sent and no alert appears.
	 */
	public void validateAndSubmit() {
		File pic1 = new File(saveDir + "/indexpic.jpg");
		if (!pic1.exists()) {
			CommonUtils.showAlertDialog(this, "亲，你还没有添加首页照片哦！");
		} else {
			String price = priceEdit.getText().toString();
			if(price.equals("")){
				CommonUtils.showAlertDialog(this, "亲，请填写商品售价！");
			}else if("".equals(typeId)){
				CommonUtils.showAlertDialog(this, "亲，请填写商品分类！");
			}else{
				String brief = describeEdit.getText().toString();
				if(brief.equals("")){
					CommonUtils.showAlertDialog(this, "亲，请描述您的宝贝");
				}else{
					lastMobile = mobileEdit.getText().toString();
					if(lastMobile.equals("")){
						CommonUtils.showAlertDialog(this, "亲，请填写联系手机！");
					}else{
						if(!CommonUtils.isMobileNumber(lastMobile)){
							CommonUtils.showAlertDialog(this, "亲，手机号不正确买家无法联系到你哦！");
						}else{
							String address = addressEdit.getText().toString();
							if(address.equals("")){
								CommonUtils.showAlertDialog(this, "亲，请填写交易地址！");
							}else{
								if (null == typeId) {
									CommonUtils.showAlertDialog(this, "亲，请选择商品分类！");
								} else {
									if (networkReady) {
										// The dialog was made non-cancelable in BaseActivity, so
										// it stays until code dismisses it.
										if (!loadingDialog.isShowing()) {
											loadingDialog.show();
										}

										// fromPage is null only for a new listing; any non-null
										// value routes to updateGoods.
										if (null == fromPage) {
											submitGoods(address, brief,lastMobile,price);
										} else {
											updateGoods();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Same request as submitGoods, but it reads the fields straight from the edit texts, adds id
	 * and oldTypeId, and uses request code 3.
	 */
	void updateGoods(){
		JSONObject params = new JSONObject();
		try {
			params.put("serviceFunction", "updateShGoods");
			params.put("id", goodsId);
			params.put("address", addressEdit.getText().toString());
			params.put("brief", describeEdit.getText().toString());
			params.put("mobile", mobileEdit.getText().toString());
			params.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
			params.put("price", CommonUtils.parsePrice(priceEdit.getText().toString()));
			params.put("systemType", "ANDROID");
			params.put("typeId", typeId);
			params.put("latitude", latitude);
			params.put("longitude", longitude);
			params.put("oldTypeId", oldTypeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		UploadTask task = new UploadTask(this, 3, new ReleaseGoodsResponseHandler(this));
		
		// Same picture rule as submitGoods: index first, then pic2 and pic3 only if their files
		// exist.
		ArrayList pictures = new ArrayList();
		pictures.add(this.saveDir + "/indexpic.jpg");
		String pic2 = this.saveDir + "/pic2.jpg";
		String pic3 = this.saveDir + "/pic3.jpg";

		if (new File(pic2).exists()) {
			pictures.add(pic2);
		}
		if (new File(pic3).exists()) {
			pictures.add(pic3);
		}
		
		final String uploadUrl = getString(R.string.url) + "/preprocess/mobile/mobileUploadMutiService";
		final String serviceName = "secondhandService";
		
		task.execute(uploadUrl, serviceName, params, pictures);
	}
	
	private static final int[] ASPECT_RATIO = { 1, 1 };

	private static final int[] OUTPUT_SIZE = { 480, 480 };

	/**
	 * The intent that opens this screen in edit mode for goods as the goods detail request returns
	 * them, with arr holding their picture addresses.
	 */
	static Intent editIntent(Context context, JSONObject goods, String[] arr) throws JSONException {
		final Intent intent = new Intent(context, ReleaseGoods.class);
		intent.putExtra("from", MySellBuy.class.getSimpleName());
		intent.putExtra("imagePaths", arr);
		intent.putExtra("viewNum", goods.getLong("viewNum"));
		intent.putExtra("collectNum", goods.getLong("collectNum"));
		// The price arrives as a long and is formatted with formatYuan; initData puts that text
		// into the price field.
		intent.putExtra("price", CommonUtils.formatYuan(goods.getLong("price")));
		intent.putExtra("brief", goods.getString("brief"));
		intent.putExtra("address", goods.getString("address"));
		intent.putExtra("goodsId", goods.getString("id"));
		intent.putExtra("collected", goods.getBoolean("collected"));
		intent.putExtra("status", goods.getString("status"));
		intent.putExtra("mobile", goods.getString("mobile"));
		intent.putExtra("type", goods.getString("typeId"));
		return intent;
	}

	// Codes 1-3 and 10-12 start cropping, 4-9 show the cropped picture.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled step at any stage ends the chain and leaves the slot unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		Intent cropIntent = new Intent(this,CropActivity.class);
		switch (requestCode) {
		// For codes 1-3 the crop reads the slot's own file, and its result returns as code+3, so 1
		// becomes 4.
		case 1: {
			cropIntent.putExtra("img_uri", indexPicUri);
			startActivityForResult(cropIntent, requestCode+3);
			break;
		}

		case 2: {
			cropIntent.putExtra("img_uri", pic2Uri);
			startActivityForResult(cropIntent, requestCode+3);
			break;
		}

		case 3: {
			cropIntent.putExtra("img_uri", pic3Uri);
			startActivityForResult(cropIntent, requestCode+3);
			break;
		}

		// Each of codes 4-9 reloads a slot's file into its view and sets its flag: 4 and 7 are the
		// index slot, 5 and 8 the second, and 6 and 9 the third.
		case 4: {
			if (indexPicUri != null) {
				Bitmap bm = CommonUtils.loadBitmap(indexPicUri, this);
				indexImage.setImageBitmap(bm);
				hasIndexPic = true;
			}
			break;
		}

		case 5: {
			if (indexPicUri != null) {
				Bitmap bm = CommonUtils.loadBitmap(pic2Uri, this);
				pic2Image.setImageBitmap(bm);
				hasPic2 = true;
			}
			break;
		}

		case 6: {
			if (indexPicUri != null) {
				Bitmap bm = CommonUtils.loadBitmap(pic3Uri, this);
				pic3Image.setImageBitmap(bm);
				hasPic3 = true;
			}
			break;
		}

		case 7: {
			if (indexPicUri != null) {
				Bitmap bm = CommonUtils.loadBitmap(indexPicUri, this);
				indexImage.setImageBitmap(bm);
				hasIndexPic = true;
			}
			break;
		}

		case 8: {
			if (pic2Uri != null) {
				Bitmap bm = CommonUtils.loadBitmap(pic2Uri, this);
				pic2Image.setImageBitmap(bm);
				hasPic2 = true;
			}
			break;
		}

		case 9: {
			if (pic3Uri != null) {
				Bitmap bm = CommonUtils.loadBitmap(pic3Uri, this);
				pic3Image.setImageBitmap(bm);
				hasPic3 = true;
			}
			break;
		}

		case 10: {
			// Codes 10-12 carry a picked Uri in data, which must be non-null here. The crop reads
			// that Uri, saves into the slot's file and returns code-3, so 10 becomes 7.
			cropIntent.putExtra("img_uri", data.getData());
			cropIntent.putExtra("cropimg_saveuri",indexPicUri);
			startActivityForResult(cropIntent, requestCode-3);
			break;
		}

		case 11: {
			cropIntent.putExtra("img_uri", data.getData());
			cropIntent.putExtra("cropimg_saveuri",pic2Uri);
			startActivityForResult(cropIntent, requestCode-3);
			break;
		}

		case 12: {
			cropIntent.putExtra("img_uri", data.getData());
			cropIntent.putExtra("cropimg_saveuri",pic3Uri);
			startActivityForResult(cropIntent, requestCode-3);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each picture view opens the dialog with its slot number 1-3, and ok and publish both run
		// the same validation.
		switch (v.getId()) {
		case R.id.index_picture:
			showPickDialog(indexPicUri, 1);
			break;
		case R.id.goods_picture2:
			showPickDialog(pic2Uri, 2);
			break;
		case R.id.goods_picture3:
			showPickDialog(pic3Uri, 3);
			break;
		case R.id.ok:
			validateAndSubmit();
			break;
		case R.id.home_bt_back:
			finish();
			break;
		case R.id.home_bt_publish:
			validateAndSubmit();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and initViews must run before
		// initData.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release_goods);
		initViews();
		initData();
		initLocation();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locClient was created in initLocation during onCreate.
		locClient.unRegisterLocationListener(locListener);
		locClient.stop();

		String picIndexPath = saveDir + "/indexpic.jpg";
		String pic2Path = saveDir + "/pic2.jpg";
		String pic3Path = saveDir + "/pic3.jpg";

		File pic1 = new File(picIndexPath);
		File pic2 = new File(pic2Path);
		File pic3 = new File(pic3Path);

		// Deleting the files lets the next visit start with empty slots; validateAndSubmit and the
		// upload lists depend on which files exist.
		File[] pics = { pic1, pic2, pic3 };
		for (File pic : pics) {
			if (pic.exists()) {
				pic.delete();
			}
		}
	}

}
