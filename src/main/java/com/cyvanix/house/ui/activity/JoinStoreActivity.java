/*
 * Collects a merchant application form, uploads the shop's head image and business license image,
 * and posts the finished form to the server. The shop type, map location and detail text pages are
 * started for a result, and onActivityResult copies what they return into fields and views, mostly
 * telling them apart by result code. An image goes from the picker to a cache copy, then to a
 * square crop for the head image only, then to a re-saved file that is uploaded, and the URL the
 * server returns is kept for submission. validateForm must pass before submitJoinRequest runs, and
 * canSubmit blocks a second submit until the request fails or the server rejects it.
 */
package com.cyvanix.house.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.cyvanix.house.ui.view.bounced.BouncedDiscount;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.CacheDirManager;
import unnamed.FileManager;
import unnamed.FileProviderHelper;
import unnamed.ImagePickUtils;
import unnamed.JsonUtils;
import unnamed.OnActionListener;
import unnamed.StringUtils;

/**
 * 申请商家(店铺)页面  实现  OnActionListener  接口回调  显示所选折扣
 *
 */
public class JoinStoreActivity extends BaseActivity implements OnActionListener {

    @ViewInject(R.id.joinstore_head)            SimpleDraweeView headView;
    @ViewInject(R.id.storeuser_zheng)           SimpleDraweeView licenseView;

    @ViewInject(R.id.joinstore_name)            EditText nameInput;
    @ViewInject(R.id.joinstore_typename)        TextView typeText;
    @ViewInject(R.id.joinstore_jieshao)         EditText introInput;
    @ViewInject(R.id.joinstore_add_latlong)     TextView latLongText;
    @ViewInject(R.id.joinstore_address)         EditText addressInput;

    @ViewInject(R.id.joinstore_discount_memtxt)     TextView memberDiscountText;
    @ViewInject(R.id.joinstore_discount_storetxt)   TextView diamondDiscountText;
    @ViewInject(R.id.joinstore_callname)            EditText contactNameInput;
    @ViewInject(R.id.joinstore_callphone)           EditText contactPhoneInput;
    @ViewInject(R.id.joinstore_detail_txt)          TextView detailText;

    /**
     * Set only from the type page's result (result code 12), and validateForm rejects the form
     * while it is empty or null.
     */
    private String shopTypeId;
    private BouncedDiscount discount;
    /**
     * Re-saved local images that are uploaded and then shown in the two views, and both are
     * deleted after a successful submission.
     */
    private File headImageFile;
    private File licenseImageFile;
    /**
     * URLs returned by uploadImage, and validateForm needs both of them before a submit can go
     * out.
     */
    private String headImageUrl;
    private String licenseImageUrl;
    // 标识打开相册的目标图像
    private int pickTarget = 0;

    /**
     * Both stay 0 until the map page returns result code 13, and they are sent to the map page as
     * its starting point.
     */
    private double latitude  = 0;
    private double longitude = 0;

    /**
     * Cleared just before a request is sent and set again on error, cancel or a non-success
     * status, so a second tap cannot send a duplicate.
     */
    boolean canSubmit = true;

    /**
     * Optional text from the detail edit page, and validateForm does not check it.
     */
    private String detailContent = "";


    @Override
    public void initViews() {
        setContentView(R.layout.activity_join_store);
    }

    @Override
    public void initData() {
        // Created with this activity, and onFinish later reads the chosen member and diamond
        // discounts back from it.
        discount = new BouncedDiscount(JoinStoreActivity.this);
    }

    @Override
    public void initListeners() {
    }


    @Event(value = { R.id.joinstore_back, R.id.joinstore_type, R.id.joinstore_detail,R.id.joinstore_mapaddress_ll,
            R.id.joinstore_discount, R.id.joinstore_head_ll,R.id.joinstore_zheng_ll,R.id.joinstore_commit_rl })
    private void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.joinstore_back: // 返回按钮
                closeActivity(JoinStoreActivity.this);
                break;
            case R.id.joinstore_commit_rl: // 点击提交
                // The flag is cleared only after validation passes, so a form that fails
                // validation can be submitted again right away.
                if(canSubmit) {
                    if (checkNetworkAvailable()) {
                        if (validateForm()) {
                            canSubmit = false;
                            submitJoinRequest();
                        }
                    }
                }
                break;
            case R.id.joinstore_type: // 选择分类
                intent = new Intent(JoinStoreActivity.this,TypeMoreActivity.class);
                intent.putExtra("pagetype","1"); // 1：店铺分类
                // onActivityResult handles this page by its result code 12, not by request code
                // 2001.
                startActivityForResult(intent,2001);
                break;
            case R.id.joinstore_detail: // 合作详情
                if(checkNetworkAvailable()) {
                    intent = new Intent(JoinStoreActivity.this, StoreDetailEditActivity.class);
                    // The current text is sent along so the edit page opens with what was already
                    // written.
                    intent.putExtra("pagetype", "0"); // 0：店铺详情
                    intent.putExtra("detail_content", detailContent);
                    startActivityForResult(intent, 1111);
                }
                break;
            case R.id.joinstore_mapaddress_ll: // 选取地图地址
                if(checkNetworkAvailable()) {
                    intent = new Intent(JoinStoreActivity.this, MapViewActivity.class);
                    intent.putExtra("pagetype", "1"); // 0:获取当前位置；1：选择地址
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    // The map and detail pages share request code 1111, and their results are told
                    // apart by result codes 13 and 14.
                    startActivityForResult(intent, 1111);
                }
                break;
            case R.id.joinstore_discount: // 点击选择折扣
                // The dialog opens with the currently chosen values.
                discount.showDiscountDialog(discount.getMemberDiscount(), discount.getDiamondDiscount());
                break;
            case R.id.joinstore_head_ll: // 头像选择
                if(checkNetworkAvailable()) {
                    // The target is stored before the permission check, so a picker opened later
                    // from onRequestPermissionsResult still updates the right image.
                    pickTarget = 1;
                    if(checkPermissions()) {
                        openPhotoPicker();
                    }
                }
                break;
            case R.id.joinstore_zheng_ll: // 营业执照选择
                if(checkNetworkAvailable()) {
                    pickTarget = 2;
                    if(checkPermissions()) {
                        openPhotoPicker();
                    }
                }
                break;
        }
    }


    /**
     * 接口的方法   将两个折扣的内容显示出来
     */
    @Override
    public void onFinish() {
        // Runs as the OnActionListener callback and writes both discounts into the labels.
        memberDiscountText.setText("大众会员享"+discount.getMemberDiscount()+"折");
        diamondDiscountText.setText("钻石会员享"+discount.getDiamondDiscount()+"折");
    }

    /**
     * 打开图库选取单张图片
     */
    public void openPhotoPicker() {
        // 打开图库选取单张图片
        MyApplication.getInstance().openImagePicker(this,1,1001);
    }

    /**
     * 提交申请
     */
    public void submitJoinRequest()
    {
        RequestParams params = new RequestParams("https://api.example:8080/estates/merchants");

        params.addParameter("id",        AppConfig.userId);
        params.addParameter("name",      nameInput.getText().toString().trim());
        params.addParameter("shopclass",      shopTypeId);
        params.addParameter("image",       headImageUrl);
        params.addParameter("introduce",      introInput.getText().toString().trim());
        params.addParameter("phone",    contactPhoneInput.getText().toString().trim());
        params.addParameter("phone_name",     contactNameInput.getText().toString().trim());
        // Read from shared preferences, and an empty string is sent when no signature is stored.
        params.addParameter("shopsignature",   SharedPreferencesMgr.getString(AppConfig.keyUserSignature,""));
        params.addParameter("license",    licenseImageUrl);
        params.addParameter("discount_members",       discount.getMemberDiscount());
        params.addParameter("disount_boss",     discount.getDiamondDiscount());
        params.addParameter("longintude",   longitude);
        params.addParameter("latitude",     latitude);
        params.addParameter("shopaddress",   addressInput.getText().toString().trim());
        params.addParameter("detail", detailContent);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            // Set by onSuccess and read in onFinished, which xUtils runs after the success, error
            // or cancel callback, so it stays null after an error or a cancel.
            private JSONObject result;

            @Override
            public void onSuccess(String re_) {
                Log.e("返回_",re_);
                result = (JSONObject) JSON.parse(re_);
            }

            @Override
            public void onError(Throwable arg0, boolean transferFailure) {
                Log.e("re__1Error打印___",arg0.toString());
                // onFinished returns early when no response was parsed, so submitting must be
                // re-enabled here.
                canSubmit = true;
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
                Log.e("re__2Cancelled打印___",arg0.toString());
                canSubmit = true;
            }

            @Override
            public void onFinished() {
                // 请求失败或取消时没有返回数据
                if(result == null){
                    return;
                }
                // Status "1" means accepted: the local image copies are removed and the page
                // closes, leaving canSubmit false.
                if(result.getString("status").equals("1")){
                    if(headImageFile != null) deleteImageFile(headImageFile);
                    if(licenseImageFile != null) deleteImageFile(licenseImageFile);
                    showToast("申请提交成功");
                    closeActivity(JoinStoreActivity.this);
                }else{
                    String m = result.getString("message");

                    showToast(m);
                    // A rejected form re-enables submitting so the user can correct it and try
                    // again.
                    canSubmit = true;
                }
            }
        });
    }

    /**
     * 上传图片文件
     */
    public void uploadImage(File file, final int target)
    {
        RequestParams params = new RequestParams("https://api.example:8080/estates/accounts/image");

        // The image is sent as a multipart form field named "image".
        params.setMultipart(true);
        params.addBodyParameter("id", "", "multipart/form-data");
        params.addBodyParameter("image", file, "multipart/form-data");

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            private JSONObject result;

            @Override
            public void onSuccess(String re_) {
                Log.e("返回_",re_);
                result = (JSONObject) JSON.parse(re_);
            }

            @Override
            public void onError(Throwable arg0, boolean transferFailure) {
                Log.e("re__1Error打印___",arg0.toString());
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
                Log.e("re__2Cancelled打印___",arg0.toString());
            }

            @Override
            public void onFinished() {
                // 请求失败或取消时没有返回数据
                if(result == null){
                    return;
                }
                if(result.getString("status").equals("1")){
                    // The "data" field holds JSON whose "image" key is the uploaded image's URL.
                    String imgurl = JsonUtils.getJsonValue(result.getString("data"),"image");
                    // Here target 0 is the head image and any other value is the license, which
                    // differs from pickTarget, where they are 1 and 2.
                    if(target == 0) {
                        headImageUrl = imgurl;
                        // The view shows the local file, not the returned URL, and it is updated
                        // only after the upload succeeds.
                        headView.setImageURI(Uri.parse("file:///"+headImageFile.getAbsolutePath()));
                    }else{
                        licenseImageUrl = imgurl;
                        licenseView.setImageURI(Uri.parse("file:///"+licenseImageFile.getAbsolutePath()));
                    }
                }else{
                    String m = result.getString("message");

                    showToast(m);
                }
            }
        });
    }


    private boolean validateForm()
    {
        // Checks run in order and only the first failure shows a toast, so an empty name together
        // with a missing license reports only the name.
        boolean re = false;

        String sName = nameInput.getText().toString().trim();
        String sIntroduce = introInput.getText().toString().trim();
        // The coordinates are checked through their label, which is filled only by the map result.
        String sLatLong = latLongText.getText().toString().trim();
        String sAddress = addressInput.getText().toString().trim();
        String sCName = contactNameInput.getText().toString().trim();
        String sCPhone = contactPhoneInput.getText().toString().trim();

        if(TextUtils.isEmpty(headImageUrl)){
            showToast("请设置店铺头像");
        }else if(TextUtils.isEmpty(sName)){
            showToast("店铺名称不能为空");
        }else if(TextUtils.isEmpty(shopTypeId)){
            showToast("请选择店铺分类");
        }else if(TextUtils.isEmpty(licenseImageUrl)){
            showToast("请设置营业执照");
        }else if(TextUtils.isEmpty(sIntroduce)){
            showToast("店铺介绍不能为空");
        }else if(discount.getMemberDiscount().equals("") || discount.getDiamondDiscount().equals("")){
            showToast("请设置大众会员和钻石会员的折扣");
        }else if(TextUtils.isEmpty(sCName)){
            showToast("店铺联系人不能为空");
        }else if(TextUtils.isEmpty(sCPhone)){
            showToast("店铺联系电话不能为空");
        }else if(TextUtils.isEmpty(sLatLong)){
            showToast("请选择店铺地理坐标");
        }else if(TextUtils.isEmpty(sAddress)){
            showToast("请选择或编辑店铺详细地址");
        }else{
            re = true;
        }

        return re;
    }


    /**
     * 在 StartActivityForResult 方式启动的Activity 被关闭时  返回结果编码和数据
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1001 is the picker started by openPhotoPicker, and only the first selected
        // path is used.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            ArrayList<String> imagePaths = ImagePickUtils.getSelectedPaths(intent);

            // A pattern of the form "/Pictures/JPEG_yyyyMMdd_" with today's date, used to
            // recognise a temporary photo taken with the camera.
            String datefolder = "/Pictures/JPEG_"+new SimpleDateFormat("yyyyMMdd_").format(new Date());
            File tmpFile = new File(imagePaths.get(0));
            // Every pick, for head or license, is copied to this one cache file before any further
            // step.
            headCacheFile = new File(CacheDirManager.getInstance().getCachePath()+"myheadcache.jpg");

            FileManager.copyFile(tmpFile, headCacheFile); // 复制到缓存目录下

            // 判断如果为照相方式获取文件则删除本地临时图片文件
            if(tmpFile.getAbsolutePath().contains(datefolder)){
                deleteImageFile(tmpFile); // 删除在拍照时候生成的临时原文件
            }

            if(pickTarget == 1){  // 裁剪图像
                // The crop page returns with request code 2, where the cropped head image is saved
                // and uploaded.
                cropImage(Uri.fromFile(headCacheFile));
            }else if(pickTarget == 2){  // 不裁剪、重新保存后直接上传服务器
                // The license is not cropped: it is decoded, saved under a timestamp name, and the
                // cache copy is removed before the upload.
                Bitmap bitmap = BitmapUtils.loadBitmap(headCacheFile.getAbsolutePath());
                licenseImageFile = CacheDirManager.getInstance().saveBitmap(BitmapUtils.getTimeStamp(), bitmap);

                deleteImageFile(headCacheFile);
                uploadImage(licenseImageFile, 1);
            }
        }else if (requestCode == 2 && resultCode == RESULT_OK){
            try {
                // The crop writes to a separate file, headcache.jpg, so the pick copy can be
                // deleted before that output is read.
                deleteImageFile(headCacheFile);

                InputStream cropStream = getContentResolver().openInputStream(cropOutputUri);
                Bitmap bitmap = BitmapFactory.decodeStream(cropStream);
                cropStream.close();
                headImageFile = CacheDirManager.getInstance().saveBitmap(BitmapUtils.getTimeStamp(),bitmap);

                uploadImage(headImageFile, 0);
            } catch (IOException e) {
                e.printStackTrace();
                showToast("头像读取失败，请重试");
            }
        }else if(resultCode == 12){ // 回调数据返回  店铺分类
            shopTypeId = intent.getStringExtra("typeid");
            typeText.setText(""+intent.getStringExtra("typename"));
        }else if(resultCode == 13){ // 回调数据返回 导航地址
            // Coordinates fall back to 0 when the extras are missing.
            latitude = intent.getDoubleExtra("Latitude", 0);
            longitude = intent.getDoubleExtra("Longitude", 0);

            // The label font is made smaller to fit the coordinate text once it is filled.
            latLongText.setTextSize(12);
            latLongText.setText("("+latitude+","+longitude+")");
            addressInput.setText(intent.getStringExtra("AddresInfo"));
        }else if(resultCode == 14){  // 回调数据返回   店铺详情的编辑
            detailContent = intent.getStringExtra("detail");
            // An empty return leaves the label as it was, although detailContent is still
            // replaced.
            if(!StringUtils.isEmpty(detailContent)) {
                detailText.setText("已填写(点击可编辑)");
            }
        }
    }

    File headCacheFile; // 头像图片缓存文件
    Uri cropOutputUri;  // 裁剪后指定文件 Uri

    /**
     * Starts the system crop page with a 1:1 ratio on headCacheFile and sends the JPEG result to
     * cropOutputUri.
     */
    public void cropImage(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProviderHelper.getUriForFile(this, headCacheFile), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        intent.putExtra("crop","true");//可裁剪
        //宽高的比例
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);

        // The crop page writes to EXTRA_OUTPUT instead of putting the bitmap into the result
        // intent, and the code above reads it back through the content resolver.
        intent.putExtra("return-data",false);

        cropOutputUri = Uri.parse("file:///"+CacheDirManager.getInstance().getCachePath()+"headcache.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT,cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent,2);
    }

    /**
     * 删除指定的图片文件
     * @param file
     */
    public void deleteImageFile(File file){
        // A null file is ignored, and a delete failure is only logged, so cleanup never stops the
        // flow that calls it.
        if(file != null) {
            try {
                FileManager.deleteFile(file);
            } catch(IOException e) {
                Log.i("文件报错","--删除图片-文件报错--");
                e.printStackTrace();
            }
        }
    }

    /**
     * Below Android 6.0 permissions are granted at install, so this returns true without checking.
     */
    private boolean checkPermissions() {
        boolean granted = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            if(ActivityCompat.checkSelfPermission(JoinStoreActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if(ActivityCompat.checkSelfPermission(JoinStoreActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(ActivityCompat.checkSelfPermission(JoinStoreActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                permissionList.add(Manifest.permission.CAMERA);
            }
            if(ActivityCompat.checkSelfPermission(JoinStoreActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            // If any of the four permissions is missing, they are requested with code 100 and
            // false is returned, so the caller does not open the picker yet.
            if(permissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]),100);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 100:
                // The picker opens only when every requested permission was granted, and one
                // denial returns with no message shown.
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED){
                        return;
                    }
                }
                openPhotoPicker();
                break;
        }
    }

}
