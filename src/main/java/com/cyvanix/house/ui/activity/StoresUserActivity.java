/*
 * Shows and edits a merchant's store profile. Cached values from SharedPreferences appear at once,
 * then loadStoreInfo replaces them with the server's copy and refreshes the cache. Each editable
 * row either opens another screen for a result, which onActivityResult writes back into the views,
 * or opens the BouncedDiscount dialog, whose onFinish callback decides whether to submit.
 * submitStoreInfo posts one kind of change per call, chosen by edit type 1 (image), 2 (discounts)
 * or 3 (location and address), and updates the views only when the server answers with status 1. A
 * new head image goes through pick, copy to cache, crop, re-encode, upload, then
 * submitStoreInfo(1, ...).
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
import android.util.Log;
import android.view.View;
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

import org.xutils.common.Callback;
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
import unnamed.ActivityInjector;

public class StoresUserActivity extends BaseActivity implements OnActionListener {

    /**
     * Discount dialog holding the currently chosen rates. It is created in initData before
     * loadStoreInfo, because the load callback writes the server's rates into it.
     */
    private BouncedDiscount discount;
    /**
     * Server-side image name, appended to the image base URL. It starts from the cached value and
     * is compared with each loaded value so the image is reloaded only when the name changes.
     */
    private String imagePath;
    /**
     * Last discount rates the server confirmed. onFinish compares the dialog's rates against these
     * two fields to decide whether anything must be sent; both stay empty until a load or submit
     * succeeds.
     */
    private String memberDiscountRate = "";
    private String diamondDiscountRate = "";
    /**
     * Store coordinates, passed to the map screen and sent by submitStoreInfo(3). They stay 0
     * until a load succeeds, and a map result with a 0 coordinate is not submitted.
     */
    private double latitude = 0, longitude = 0;

    @ViewInject(R.id.storeuser_head)
    SimpleDraweeView headImage;
    @ViewInject(R.id.storeuser_mobile_txt)
    TextView mobileText;
    @ViewInject(R.id.storeuser_mingcheng_txt)
    TextView nameText;
    @ViewInject(R.id.storeuser_qianming_txt)
    TextView signatureText;

    @ViewInject(R.id.storeuser_jieshao_txt)
    TextView introText;
    @ViewInject(R.id.storeuser_lxcall_txt)
    TextView contactText;

    @ViewInject(R.id.storeuser_member_txt)
    TextView memberDiscountText;
    @ViewInject(R.id.storeuser_store_txt)
    TextView diamondDiscountText;

    @ViewInject(R.id.storeuser_tv_latlong)
    TextView latLongText;
    @ViewInject(R.id.storeuser_tv_address)
    TextView addressText;

    /**
     * Cache copy of the picked image. The crop step reads it, and it is deleted once the crop
     * returns.
     */
    File headFile;
    /**
     * File URI the crop activity writes its output to. It is set in cropImage, so it is only valid
     * when the request-2 result arrives.
     */
    Uri cropUri;

    @Override
    public void initViews() {
        ActivityInjector.inject(this);
        setContentView(R.layout.activity_storeuser);
    }

    @Override
    public void initData() {

        // Cached values are shown first so the screen is filled while the network load is still
        // running.
        mobileText.setText(SharedPreferencesMgr.getString(AppConfig.keyLoginName,""));
        nameText.setText(SharedPreferencesMgr.getString(AppConfig.keyUserName,""));
        signatureText.setText(SharedPreferencesMgr.getString(AppConfig.keyUserSignature,""));
        imagePath = SharedPreferencesMgr.getString(AppConfig.keyUserImage,"");
        // An empty cached name skips the image, so the base URL is never loaded on its own.
        if(!StringUtils.isEmpty(imagePath)){
            headImage.setImageURI("http://shop.example/image/"+imagePath);
        }
        discount = new BouncedDiscount(this);
        loadStoreInfo();
    }

    @Override
    public void initListeners() {

    }

    /**
     * Most rows open an edit screen with request code 1 and a pagetype, title and current value.
     * Their results are told apart in onActivityResult by result code, not by request code.
     */
    @Event({R.id.storeuser_back, R.id.storeuser_head_ll, R.id.storeuser_detail_ll, R.id.storeuser_qianming_ll, R.id.storeuser_zhekou_ll, R.id.storeuser_jieshao_ll,
            R.id.storeuser_mingcheng_ll, R.id.storeuser_lxcall_ll, R.id.storeuser_mobile_ll, R.id.storeuser_mapaddress_ll,R.id.storeuser_mapdetail_ll})
    private void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.storeuser_back:
                closeActivity(this);
                break;
            case R.id.storeuser_head_ll:
                // When a permission is missing, checkPermissions requests it and returns false. In
                // that case the picker is opened later from onRequestPermissionsResult, if every
                // permission was granted.
                if(checkPermissions())
                    pickHeadImage();
                break;
            case R.id.storeuser_detail_ll:
                intent = new Intent(this, StoreDetailEditActivity.class);
                // pagetype is passed as a String here, while the edit screens below get an int, so
                // the receiving screen must read it with the matching getter.
                intent.putExtra("pagetype", "1");
                startActivity(intent);
                break;
            case R.id.storeuser_mingcheng_ll:
                intent = new Intent(this, MemberInfoUpdActivity.class);
                intent.putExtra("pagetype", 6);
                intent.putExtra("pagetitle", "店铺名称");
                intent.putExtra("pagevalue", nameText.getText());
                startActivityForResult(intent,1);
                break;
            case R.id.storeuser_qianming_ll:
                intent = new Intent(this, MemberInfoUpdActivity.class);
                intent.putExtra("pagetype", 3);
                intent.putExtra("pagetitle", "店铺签名");
                intent.putExtra("pagevalue", signatureText.getText());
                startActivityForResult(intent,1);
                break;
            case R.id.storeuser_zhekou_ll:
                // The dialog starts from its own current rates; the user's choice comes back
                // through onFinish.
                discount.showDiscountDialog(discount.getMemberDiscount(), discount.getDiamondDiscount());
                break;
            case R.id.storeuser_jieshao_ll:
                intent = new Intent(this, MemberInfoUpdActivity.class);
                intent.putExtra("pagetype", 4);
                intent.putExtra("pagetitle", "店铺介绍");
                intent.putExtra("pagevalue", introText.getText());
                startActivityForResult(intent,1);
                break;
            case R.id.storeuser_lxcall_ll:
                intent = new Intent(this, MemberInfoUpdActivity.class);
                intent.putExtra("pagetype", 5);
                intent.putExtra("pagetitle", "联系电话");
                intent.putExtra("pagevalue", contactText.getText());
                startActivityForResult(intent,1);
                break;
            case R.id.storeuser_mobile_ll:
                intent = new Intent(this, UserMobileActivity.class);
                intent.putExtra("userrole", "store");
                intent.putExtra("updtype","upd");
                startActivityForResult(intent,1);
                break;
            case R.id.storeuser_mapaddress_ll:
                // The map opens only when the network check passes. Its result is recognised by
                // result code 13, not by request code 1111.
                if(checkNetworkAvailable()){
                    intent = new Intent(this, MapViewActivity.class);
                    intent.putExtra("pagetype","1");
                    // The current coordinates are passed so the map can start from them; they are
                    // 0 if no load has succeeded yet.
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivityForResult(intent,1111);
                }
                break;
            case R.id.storeuser_mapdetail_ll:
                intent = new Intent(this, MemberInfoUpdActivity.class);
                intent.putExtra("pagetype", 8);
                intent.putExtra("pagetitle", "详细地址");
                intent.putExtra("pagevalue", addressText.getText());
                startActivityForResult(intent,1);
                break;
        }
    }

    /**
     * OnActionListener callback. If both dialog rates equal the confirmed ones, the labels are
     * only redrawn. Otherwise the labels show "--" until submitStoreInfo(2) succeeds. For example,
     * confirmed "9.5"/"9" with a choice of "9"/"9": the member rate differs, so the placeholders
     * show and the rates are sent.
     */
    @Override
    public void onFinish() {
        if (discount.getMemberDiscount().equals(memberDiscountRate) && discount.getDiamondDiscount().equals(diamondDiscountRate)) {
            memberDiscountText.setText("大众会员享" + discount.getMemberDiscount() + "折");
            diamondDiscountText.setText("钻石会员享" + discount.getDiamondDiscount() + "折");
        } else {
            memberDiscountText.setText("大众会员享--折");
            diamondDiscountText.setText("钻石会员享--折");
            submitStoreInfo(2,null);
        }
    }

    /**
     * Posts the user id and fills every field from the reply. onSuccess only parses the body.
     * onFinished does the UI work because it runs after success and failure alike, and a null
     * json, left by an error or cancel, ends it early.
     */
    public void loadStoreInfo(){

        RequestParams params = new RequestParams("https://shop.example:8080/estates/merchants/info");
        params.addParameter("id",AppConfig.userId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;
            @Override
            public void onSuccess(String result) {
                Log.e("返回_",result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                if (json == null) return;
                if (json.getString("status").equals("1")) {
                    String js = json.getString("data");

                    String strImg = JsonUtils.getJsonValue(js,"image");
                    // The image is reloaded and re-cached only when the server's name differs from
                    // the known one.
                    if(!imagePath.equals(strImg)){
                        imagePath = strImg;
                        headImage.setImageURI("http://shop.example/image/"+imagePath);
                        SharedPreferencesMgr.setString(AppConfig.keyUserImage,strImg);
                    }
                    // Name and signature go into the cache as well as the views, because initData
                    // reads them from there on the next visit. Introduction and phone are only
                    // shown.
                    String strName = JsonUtils.getJsonValue(js,"name");
                    SharedPreferencesMgr.setString(AppConfig.keyUserName,strName);
                    nameText.setText(strName);

                    String strSignature = JsonUtils.getJsonValue(js,"shopsignature");
                    SharedPreferencesMgr.setString(AppConfig.keyUserSignature,strSignature);
                    signatureText.setText(strSignature);
                    introText.setText(JsonUtils.getJsonValue(js,"introduce"));
                    contactText.setText(JsonUtils.getJsonValue(js,"phone"));

                    String memDiscount = JsonUtils.getJsonValue(js, "discount_members");
                    // The keys are used exactly as they stand; submitStoreInfo sends the same
                    // names back.
                    String diamondDiscount = JsonUtils.getJsonValue(js, "disount_boss");
                    // The loaded rates become the baseline that onFinish compares against.
                    memberDiscountRate = memDiscount;
                    diamondDiscountRate = diamondDiscount;
                    discount.setMemberDiscount(memDiscount);
                    discount.setDiamondDiscount(diamondDiscount);
                    memberDiscountText.setText("大众会员享" + discount.getMemberDiscount() + "折");
                    diamondDiscountText.setText("钻石会员享" + discount.getDiamondDiscount() + "折");

                    String lat = JsonUtils.getJsonValue(js,"latitude");
                    String lng = JsonUtils.getJsonValue(js,"longintude");
                    // The coordinate strings are parsed into the fields that the map screen and
                    // edit type 3 use.
                    latitude=Double.parseDouble(lat);
                    longitude=Double.parseDouble(lng);
                    // Size 12 is for the coordinate pair; 14 is used for the loading placeholder
                    // in onActivityResult.
                    latLongText.setTextSize(12);
                    latLongText.setText("("+lat+","+lng+")");

                    String address = JsonUtils.getJsonValue(js,"shopaddress");
                    addressText.setText(address);
                }else{
                    String errMsg = json.getString("message");
                    showToast(errMsg);
                }
            }
        });
    }

    /**
     * Opens the image picker with request code 1001, which onActivityResult handles.
     */
    public void pickHeadImage() {
        MyApplication.getInstance().openImagePicker(this, 1, 1001);
    }

    /**
     * Multipart post of the user id and the image file. The returned image name becomes the
     * profile image only after the follow-up submitStoreInfo(1, ...) also succeeds.
     */
    public void uploadImage(final File file){

        RequestParams params = new RequestParams("https://shop.example:8080/estates/accounts/image");
        params.setMultipart(true);
        params.addBodyParameter("id", AppConfig.userId,"multipart/form-data");
        params.addBodyParameter("image", file,"multipart/form-data");

        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;
            @Override
            public void onSuccess(String result) {
                Log.e("返回_",result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                if (json == null) return;
                if (json.getString("status").equals("1")) {
                    String js = json.getString("data");
                    String strImg = JsonUtils.getJsonValue(js,"image");
                    // The temporary upload file is deleted only on success; after a failure it
                    // stays in the cache directory.
                    if (file != null)
                        deleteImageFile(file);
                    submitStoreInfo(1,strImg);
                }else {
                    String errMsg = json.getString("message");
                    showToast(errMsg);
                }
            }
        });
    }

    /**
     * edittype chooses which fields go with the id: 1 sends value as the image, 2 the dialog's
     * rates, 3 the location fields and pendingAddress. Any other type sends only the id. value is
     * used only for type 1. For type 3 the caller must set latitude, longitude and pendingAddress
     * first.
     */
    public void submitStoreInfo(final int edittype,final String value){
        RequestParams params = new RequestParams("https://shop.example:8080/estates/merchants/modify");
        params.addParameter("id", AppConfig.userId);

        if(edittype==1)
            params.addParameter("image",value);
        else if(edittype==2){
            // The concatenation sends the rate as text.
            params.addParameter("discount_members",""+discount.getMemberDiscount());
            params.addParameter("disount_boss",""+discount.getDiamondDiscount());
        }else if(edittype==3){
            params.addParameter("longintude",longitude);
            params.addParameter("latitude",latitude);
            params.addParameter("shopaddress",pendingAddress);
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;
            @Override
            public void onSuccess(String result) {
                Log.e("返回_",result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                if (json == null) return;
                if (json.getString("status").equals("1")) {
                    if (edittype == 1) {
                        SharedPreferencesMgr.setString(AppConfig.keyUserImage,value);
                        // The same flag is set after name and signature edits in onActivityResult.
                        AppConfig.needRefreshUser = 1;
                        headImage.setImageURI("http://shop.example/image/"+value);
                    } else if (edittype == 2) {
                        // Moving the baseline to the submitted rates means a later onFinish with
                        // the same rates only redraws the labels and does not send them again.
                        memberDiscountRate = discount.getMemberDiscount();
                        diamondDiscountRate = discount.getDiamondDiscount();
                        memberDiscountText.setText("大众会员享" + discount.getMemberDiscount() + "折");
                        diamondDiscountText.setText("钻石会员享" + discount.getDiamondDiscount() + "折");
                    } else if (edittype == 3) {
                        // Only after a successful save does the placeholder set in
                        // onActivityResult change back to the real coordinates and address.
                        latLongText.setTextSize(12);
                        latLongText.setText("("+latitude+","+longitude+")");
                        addressText.setText(pendingAddress);
                    }
                }else {
                    String errMsg = json.getString("message");
                    showToast(errMsg);
                }
            }
        });
    }

//=====图片处理===============================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            List<String> backImgList = ImagePickUtils.getSelectedPaths(data);
            // Only the first selected path is used, so the list must hold at least one entry.
            String path = backImgList.get(0);

            // Prefix "/Pictures/JPEG_" plus today's date in yyyyMMdd_ form. A picked file whose
            // path contains it is deleted after copying; other picked files are left alone.
            String sdCardPath = "/Pictures/JPEG_" + new SimpleDateFormat("yyyyMMdd_").format(new Date());
            File selectedImage = new File(path);
            // The fixed name means each pick overwrites the previous copy.
            headFile = new File(CacheDirManager.getInstance().getCachePath() + "myheadcache.jpg");
            FileManager.copyFile(selectedImage, headFile);

            if (selectedImage.getAbsolutePath().contains(sdCardPath)) {
                deleteImageFile(selectedImage);
            }
            // Cropping works on the cache copy, so the picked source can already have been
            // deleted.
            cropImage(Uri.fromFile(headFile));

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            try {
                // The crop output now sits at cropUri, so the pre-crop copy is no longer needed.
                deleteImageFile(headFile);

                // The cropped image is decoded, saved again under a timestamp name and uploaded. A
                // read failure shows a toast and skips the upload.
                InputStream cropStream = getContentResolver().openInputStream(cropUri);
                Bitmap bitmap = BitmapFactory.decodeStream(cropStream);
                cropStream.close();
                File imgFile = CacheDirManager.getInstance().saveBitmap(BitmapUtils.getTimeStamp(), bitmap);
                uploadImage(imgFile);

            } catch (IOException e) {
                e.printStackTrace();
                showToast("头像读取失败，请重试");
            }
        }else if(resultCode==333){
            // Signature result: the view, the cache and the refresh flag are all updated, like the
            // name result at 777.
            signatureText.setText(data.getStringExtra("backcon"));
            SharedPreferencesMgr.setString(AppConfig.keyUserSignature,data.getStringExtra("backcon"));
            AppConfig.needRefreshUser = 1;
        }else if(resultCode==444){
            introText.setText(data.getStringExtra("backcon"));
        }else if(resultCode==666){
            mobileText.setText(data.getStringExtra("backcon"));
        }else if(resultCode==555){
            contactText.setText(data.getStringExtra("backcon"));
        }else if(resultCode==777){
            nameText.setText(data.getStringExtra("backcon"));
            SharedPreferencesMgr.setString(AppConfig.keyUserName,data.getStringExtra("backcon"));
            AppConfig.needRefreshUser = 1;
        }else if (resultCode == 13) {
            // A missing extra reads as 0.
            double backlat = data.getDoubleExtra("Latitude",0);
            double backlng = data.getDoubleExtra("Longitude",0);
            // Only a changed location is handled. The fields are updated before the zero check, so
            // a result such as (0, 116.4) changes latitude and longitude but sends nothing.
            if(backlat!=latitude||backlng!=longitude){
                latitude = backlat;
                longitude = backlng;
                pendingAddress = data.getStringExtra("AddresInfo");
                if(latitude!=0&&longitude!=0){
                    latLongText.setTextSize(14);
                    latLongText.setText("加载中...");
                    addressText.setText("加载中...");
                    submitStoreInfo(3,null);
                }
            }
        }else if (resultCode == 888) {
            addressText.setText(data.getStringExtra("backcon"));
        }
    }

    /**
     * Address from the map result. It is held until submitStoreInfo(3) sends it, and shown only
     * after that succeeds.
     */
    private String pendingAddress;

    /**
     * Starts the crop activity at a 1:1 aspect with request code 2. From Android N on, the file is
     * shared through a FileProvider content URI with read and write grants, because file URIs
     * cannot be handed to other apps there; there headFile is used and the uri argument is
     * ignored. With return-data false, the result is read from cropUri and not from the intent.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(FileProviderHelper.getUriForFile(this, headFile),
                    "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);

        cropUri = Uri.parse("file:///" + CacheDirManager.getInstance().getCachePath() + "headcache.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }

    /**
     * A null file is ignored; a delete failure is logged and not rethrown.
     */
    public void deleteImageFile(File file) {
        if (file != null) {
            try {
                FileManager.deleteFile(file);
            } catch (IOException e) {
                Log.i("文件报错", "--删除图片-文件报错--");
                e.printStackTrace();
            }
        }
    }

    /**
     * Below Android M the result is always true. Otherwise each of the four permissions not yet
     * granted is collected; if any is missing, all of them are requested under code 100 and false
     * is returned.
     */
    private boolean checkPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> listPermissions = new ArrayList<>();

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                listPermissions.add(Manifest.permission.CAMERA);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                listPermissions.add(Manifest.permission.READ_PHONE_STATE);

            if (listPermissions.size()!=0){
                ActivityCompat.requestPermissions(this, listPermissions.toArray(new String[0]), 100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100://多个权限申请
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                pickHeadImage();
                break;
        }
    }

}
