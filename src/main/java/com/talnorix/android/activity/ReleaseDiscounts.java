/*
 * Runs the screen for publishing a new discount post or editing one opened from MySellBuy, with up
 * to three pictures, a description, hidden content and two category choices. Each picture slot
 * maps to one fixed JPEG under picDir. Camera or gallery results are passed to CropActivity and
 * the cropped file is shown in the slot. publish checks the inputs, then either uploadGoods or
 * updateGoods sends the JSON fields and the existing slot files through UploadTask. Category lists
 * come from a SharedPrefs cache or a PostRequestTask, and onDestroy deletes the slot files.
 */
package com.talnorix.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class ReleaseDiscounts extends BaseActivity implements View.OnClickListener {
    private final static int[] ASPECT_RATIO = {1, 1};
    private final static int[] OUTPUT_SIZE = {480, 480};

    ImageView indexPicture;
    ImageView goodsPicture2, goodsPicture3;
    EditText describeInput, hideContentInput;

    private MyGridView goodsTypeGrid, lineTypeGrid;
    private Button okButton;

    /**
     * These URIs name the same three files as picFiles; camera, crop and display steps in
     * onActivityResult all read or write them.
     */
    private Uri indexPicUri, goodsPicUri2, goodsPicUri3;

    String picDir = StoragePaths.appDir + "/mylaunch";    // 拍摄的图片存放目录
    /**
     * The order is index, second, third, matching the imageViews order built in initData, so
     * loadImages saves download i into slot i's file.
     */
    private File[] picFiles = new File[]{
            new File(picDir + "/indexpic.jpg"),
            new File(picDir + "/pic2.jpg"),
            new File(picDir + "/pic3.jpg")
    };

    String goodsId;
    /**
     * A flag becomes true only when a crop result is shown in onActivityResult; showPickDialog
     * reads it to decide whether to offer deletion.
     */
    boolean indexPicSet = false;
    boolean goodsPicSet2 = false, goodsPicSet3 = false;

    /**
     * Set only on the new-post path of publish; in edit mode the hidden-content box is filled from
     * this field's starting empty string.
     */
    private String hideContent = "";
    /**
     * publish needs typeId and o2oTypeId to be non-null; oldTypeId is set only in edit mode and is
     * sent only by updateGoods.
     */
    String typeId, o2oTypeId, oldTypeId;

    private ImageView backButton;

    String from;
    /**
     * Raw lists of KeyValue entries; the adapters created in initViews hold these same list
     * objects, which initData fills afterwards.
     */
    ArrayList goodsTypes = new ArrayList();
    ArrayList lineTypes = new ArrayList();

    CategoryAdapter goodsTypeAdapter, lineTypeAdapter;

    /**
     * 上传优惠券
     */
    private void uploadGoods(String brief, String hideContent) {
        // A JSON failure is only printed, so the upload still goes out with whichever fields were
        // added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serviceFunction", "addShGoodsFavorable");
            jsonObject.put("brief", brief);
            jsonObject.put("hideContent", hideContent);
            jsonObject.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
            jsonObject.put("systemType", "ANDROID");
            jsonObject.put("typeId", typeId);
            jsonObject.put("o2oTypeId", o2oTypeId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each task gets its own number: 1 here, 2 for line types, 3 for updates and 4 for goods
        // types, all sharing one handler type.
        UploadTask task = new UploadTask(this, 1,
                new ReleaseDiscountsResponseHandler(this));
        // The index picture always comes first; publish has already checked that it exists.
        // Example: if pic2.jpg is missing but pic3.jpg exists, the list is indexpic.jpg then
        // pic3.jpg.
        ArrayList list = new ArrayList();
        list.add(picDir + "/indexpic.jpg");

        String path1 = picDir + "/pic2.jpg", path2 = picDir + "/pic3.jpg";
        File file = new File(path1);
        if (file.exists()) {
            list.add(path1);
        }
        file = new File(path2);
        if (file.exists()) {
            list.add(path2);
        }
        task.execute(getString(R.string.url) + "/preprocess/mobile/mobileUploadMutiService", "secondhandService",
                jsonObject, list);
    }

    /**
     * 加载以前发布的图片
     */
    private void loadImages(List imageViews, String[] paths) {
        ImageView imageView;
        String path;
        // paths may hold at most three entries, because imageViews and picFiles both have three
        // slots. Each download is saved to the slot file so a later update can upload it again.
        for (int i = 0; i < paths.length; i++) {
            path = paths[i];
            imageView = (ImageView) imageViews.get(i);
            DiscountImageDownloadTask task = new DiscountImageDownloadTask(this, imageView);
            task.execute(path, picFiles[i]);
        }
    }

    //加载类型
    private void loadGoodsTypes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serviceFunction", "findShFavorableTypeListNormal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike loadLineTypes, this request is sent without checking networkReady; it runs only
        // when no cached category JSON exists.
        PostRequestTask task = new PostRequestTask(this, 4, new ReleaseDiscountsResponseHandler(this));
        task.execute("secondhandService", jsonObject, null);
    }

    private void loadLineTypes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serviceFunction", "findShLineTypeList");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequestTask task = new PostRequestTask(this, 2,
                new ReleaseDiscountsResponseHandler(this));
        task.execute("secondhandService", jsonObject, null);
    }

    /**
     * 点击后调出相机或相册选项
     *
     * @param imageUri 拍照或裁剪的图片存放路径
     */
    public void showPickDialog(final Uri imageUri, final int which) {
        List items = new ArrayList();
        items.add("拍照");
        items.add("从手机相册选择");

        // A third "删除" entry appears only for a slot whose picture is already set, so the list
        // holds two or three items and the listener receives which slot was tapped.
        if (1 == which) {
            if (indexPicSet) {
                items.add("删除");
            }
        }
        if (2 == which) {
            if (goodsPicSet2) {
                items.add("删除");
            }
        }
        if (3 == which) {
            if (goodsPicSet3) {
                items.add("删除");
            }
        }
        int length = items.size();

        new AlertDialog.Builder(this)
                .setItems(
                        (CharSequence[]) items.toArray(new String[length]),
                        new ImagePickerClickListener(this, imageUri, which)
                )
                .show();
    }

    void initViews() {
        ((TextView) findViewById(R.id.home_title)).setText("发布优惠信息");
        backButton = (ImageView) findViewById(R.id.home_bt_back);
        backButton.setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.home_bt_publish);
        textView.setText("发布");
        textView.setOnClickListener(this);

        indexPicture = (ImageView) findViewById(R.id.index_picture);
        indexPicture.setOnClickListener(this);
        goodsPicture2 = (ImageView) findViewById(R.id.goods_picture2);
        goodsPicture2.setOnClickListener(this);
        goodsPicture3 = (ImageView) findViewById(R.id.goods_picture3);
        goodsPicture3.setOnClickListener(this);
        describeInput = (EditText) findViewById(R.id.goods_describe);
        hideContentInput = (EditText) findViewById(R.id.goods_hidecontent);
        okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        goodsTypeGrid = (MyGridView) findViewById(R.id.goods_type);
        // initViews must run before initData, because initData writes into describeInput and
        // hideContentInput and fills the lists these adapters hold.
        goodsTypeAdapter = new CategoryAdapter(this, this, goodsTypes);
        goodsTypeGrid.setAdapter(goodsTypeAdapter);
        lineTypeGrid = (MyGridView) findViewById(R.id.line_type);
        lineTypeAdapter = new CategoryAdapter(this, this, lineTypes);
        lineTypeGrid.setAdapter(lineTypeAdapter);
    }

    void initData() {
        File file = new File(picDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        indexPicUri = Uri.parse("file://" + picDir + "/"
                + "indexpic.jpg");
        goodsPicUri2 = Uri.parse("file://" + picDir + "/"
                + "pic2.jpg");
        goodsPicUri3 = Uri.parse("file://" + picDir + "/"
                + "pic3.jpg");

        // The cache holds a JSON array of objects with "id" and "name"; the key is read exactly as
        // stored.
        String categoryStr = SharedPrefs.getString(this, "realse_discounts_category", "");

        if (!categoryStr.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(categoryStr);
                goodsTypes.clear();
                JSONObject jsonObject;
                KeyValue entity;
                // getString throws when "id" or "name" is missing, and the catch leaves only the
                // entries read so far, with typeId not set from the cache.
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    entity = new KeyValue();
                    entity.key = jsonObject.getString("id");
                    entity.value = jsonObject.getString("name");
                    goodsTypes.add(entity);
                }

                // The first category is preselected so that publish() passes its typeId check
                // without a user choice; an empty cache preselects none.
                if (goodsTypes.size() > 0) typeId = ((KeyValue) goodsTypes.get(0)).key;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadGoodsTypes();
        }

        // Line types are fetched only when the network is ready, while goods types are fetched
        // whenever the cache is empty.
        if (networkReady) {
            loadLineTypes();
        }

        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // Only a start from MySellBuy enters edit mode, filling the form from the intent extras
        // and downloading the earlier images.
        if (from != null && from.equals(MySellBuy.class.getSimpleName())) {
            goodsId = intent.getStringExtra("goodsId");
            String describe = intent.getStringExtra("brief");
            String typeId = intent.getStringExtra("type");
            String[] paths = intent.getStringArrayExtra("imagePaths");

            // The local typeId hides the field, so this. is needed; setting both fields lets
            // updateGoods send the current and the original type.
            this.oldTypeId = this.typeId = typeId;
            describeInput.setText(describe);
            hideContentInput.setText(hideContent);

            List imageViews = new ArrayList();
            imageViews.add(indexPicture);
            imageViews.add(goodsPicture2);
            imageViews.add(goodsPicture3);
            loadImages(imageViews, paths);
        }
    }

    /**
     * 发布优惠券
     */
    public void publish() {
        File file = new File(picDir + "/indexpic.jpg");
        String describe;
        // Checks run in a fixed order and stop at the first failure: index picture file, non-empty
        // description, o2oTypeId, then typeId. If the network is not ready, no dialog is shown and
        // nothing is sent.
        if (!file.exists()) {
            CommonUtils.showAlertDialog(this, "亲，你还没有添加首页照片哦！");
        } else {
            describe = describeInput.getText().toString();
            if (describe.equals("")) {
                CommonUtils.showAlertDialog(this, "亲，请描述您的优惠信息");
            } else if (o2oTypeId == null) {
                CommonUtils.showAlertDialog(this, "亲，请选择优惠分类！");
            } else if (typeId == null) {
                CommonUtils.showAlertDialog(this, "亲，请选择优惠类型！");
            } else if (networkReady) {
                // The isShowing check keeps a second tap from calling show on a dialog that is
                // already visible.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

                // Any non-null from, not only MySellBuy, leads to updateGoods.
                if (from == null) {
                    hideContent = hideContentInput.getText().toString();
                    // Only plain spaces are removed, so "a b c" becomes "abc" while tabs and line
                    // breaks stay.
                    uploadGoods(describe, hideContent.replace(" ", ""));
                } else {
                    updateGoods();
                }
            }
        }
    }

    /**
     * 更新二手信息
     */
    void updateGoods() {
        // Uses the same serviceFunction as uploadGoods but adds id and oldTypeId; the brief is
        // read straight from the input, which publish has already checked is non-empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject
                    .put("serviceFunction", "addShGoodsFavorable");
            jsonObject.put("id", goodsId);
            jsonObject.put("brief", describeInput.getText().toString());
            jsonObject.put("phoneNo", new PhoneNumberHelper(this).getPhoneNumber().toString());
            jsonObject.put("systemType", "ANDROID");
            jsonObject.put("typeId", typeId);
            jsonObject.put("oldTypeId", oldTypeId);
            jsonObject.put("o2oTypeId", o2oTypeId);
            jsonObject.put("hideContent", hideContentInput.getText().toString().replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        UploadTask task = new UploadTask(this, 3,
                new ReleaseDiscountsResponseHandler(this));
        ArrayList list = new ArrayList();
        list.add(picDir + "/indexpic.jpg");

        String path1 = picDir + "/pic2.jpg", path2 = picDir + "/pic3.jpg";
        File file = new File(path1);
        if (file.exists()) {
            list.add(path1);
        }
        file = new File(path2);
        if (file.exists()) {
            list.add(path2);
        }
        task.execute(getString(R.string.url) + "/preprocess/mobile/mobileUploadMutiService", "secondhandService",
                jsonObject, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled camera, gallery or crop step returns before any crop starts and leaves the
        // slot's flag and image unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The routing follows the comment below. Example: a gallery pick for slot 2 returns 11,
        // which starts a crop with code 8, and case 8 then loads goodsPicUri2 and sets
        // goodsPicSet2.
        Intent cropIntent = new Intent(this, CropActivity.class);
        Bitmap bitmap = null;
        // 1-3：拍照返回后裁剪；4-9：裁剪完成后显示图片；10-12：相册选择返回后裁剪
        switch (requestCode) {
            // The camera has written the photo into the slot file, so the crop reads that same
            // URI; no save URI is passed here.
            case 1:
                cropIntent.putExtra("img_uri", indexPicUri);
                startActivityForResult(cropIntent, 4);
                break;
            case 2:
                cropIntent.putExtra("img_uri", goodsPicUri2);
                startActivityForResult(cropIntent, 5);
                break;
            case 3:
                cropIntent.putExtra("img_uri", goodsPicUri3);
                startActivityForResult(cropIntent, 6);
                break;
            // Codes 4 to 6 follow a crop of a camera photo; codes 7 to 9 follow a crop of a
            // gallery image, and both groups show the slot file.
            case 4:
                if (indexPicUri != null) {
                    bitmap = CommonUtils.loadBitmap(indexPicUri, this);
                    indexPicture.setImageBitmap(bitmap);
                    indexPicSet = true;
                }
                break;
            case 5:
                if (indexPicUri != null) {
                    bitmap = CommonUtils.loadBitmap(goodsPicUri2, this);
                    goodsPicture2.setImageBitmap(bitmap);
                    goodsPicSet2 = true;
                }
                break;
            case 6:
                if (indexPicUri != null) {
                    bitmap = CommonUtils.loadBitmap(goodsPicUri3, this);
                    goodsPicture3.setImageBitmap(bitmap);
                    goodsPicSet3 = true;
                }
                break;
            case 7:
                if (indexPicUri != null) {
                    bitmap = CommonUtils.loadBitmap(indexPicUri, this);
                    indexPicture.setImageBitmap(bitmap);
                    indexPicSet = true;
                }
                break;
            case 8:
                if (goodsPicUri2 != null) {
                    bitmap = CommonUtils.loadBitmap(goodsPicUri2, this);
                    goodsPicture2.setImageBitmap(bitmap);
                    goodsPicSet2 = true;
                }
                break;
            case 9:
                if (goodsPicUri3 != null) {
                    bitmap = CommonUtils.loadBitmap(goodsPicUri3, this);
                    goodsPicture3.setImageBitmap(bitmap);
                    goodsPicSet3 = true;
                }
                break;
            case 10:
                // The picked image is the crop source and the slot file is the crop target, so the
                // gallery original is not overwritten.
                Uri uri1 = intent.getData();
                cropIntent.putExtra("img_uri", uri1);
                cropIntent.putExtra("cropimg_saveuri", indexPicUri);
                startActivityForResult(cropIntent, 7);
                break;
            case 11:
                Uri uri2 = intent.getData();
                cropIntent.putExtra("img_uri", uri2);
                cropIntent.putExtra("cropimg_saveuri", goodsPicUri2);
                startActivityForResult(cropIntent, 8);
                break;
            case 12:
                Uri uri3 = intent.getData();
                cropIntent.putExtra("img_uri", uri3);
                cropIntent.putExtra("cropimg_saveuri", goodsPicUri3);
                startActivityForResult(cropIntent, 9);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The bottom ok button and the title-bar publish text both call publish, so they run the
        // same checks.
        switch (view.getId()) {
            case R.id.index_picture:
                showPickDialog(indexPicUri, 1);
                break;
            case R.id.goods_picture2:
                showPickDialog(goodsPicUri2, 2);
                break;
            case R.id.goods_picture3:
                showPickDialog(goodsPicUri3, 3);
                break;
            case R.id.ok:
                publish();
                break;
            case R.id.home_bt_back:
                finish();
                break;
            case R.id.home_bt_publish:
                publish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_release_discounts);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Deleting the slot files means a later launch starts with no pictures, since publish and
        // the upload lists decide what exists only by checking these files.
        super.onDestroy();
        File file;
        String path1 = picDir + "/indexpic.jpg", path2 = picDir + "/pic2.jpg", path3 = picDir + "/pic3.jpg";
        File[] files = new File[]{new File(path1), new File(path2), new File(path3)};
        for (int i = 0; i < files.length; i++) {
            file = files[i];
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
