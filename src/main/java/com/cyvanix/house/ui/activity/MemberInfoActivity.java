/*
 * Shows the logged-in member's profile from SharedPreferences and lets the user edit the name,
 * signature and mobile number in other activities, or replace the avatar. Text edits come back
 * through onActivityResult, where the result code, not the request code, chooses which field and
 * preference to update. The avatar path is a chain of activity results: storage permission check,
 * image picker (request 1001), a copy into the cache, the system crop activity (request 2), then a
 * multipart upload whose reply stores the new image name. headCacheFile and cropOutputUri carry
 * state between these steps, so the crop step depends on the picker step having run first.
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
import unnamed.StringUtils;
import unnamed.ActivityInjector;

public class MemberInfoActivity extends BaseActivity {

    @ViewInject(R.id.memberinfo_head)
    SimpleDraweeView headImage ;
    @ViewInject(R.id.meminfo_username_tv)
    TextView usernameText ;
    @ViewInject(R.id.meminfo_qianming_tv)
    TextView signatureText ;
    @ViewInject(R.id.meminfo_usermobile_tv)
    TextView mobileText ;

    /**
     * Cache copy of the picked image, set in the 1001 branch and read by cropImage and the
     * crop-result branch.
     */
    File headCacheFile ;
    /**
     * Where the crop activity writes its result; set in cropImage and opened when the request-2
     * result comes back.
     */
    Uri cropOutputUri ;

    @Override
    public void initViews() {
        ActivityInjector.inject(MemberInfoActivity.this) ;
        setContentView(R.layout.activity_memberinfo);
    }

    @Override
    public void initData() {
        mobileText.setText(SharedPreferencesMgr.getString(AppConfig.keyLoginName, "")) ;
        usernameText.setText(SharedPreferencesMgr.getString(AppConfig.keyUserName, "")) ;
        signatureText.setText(SharedPreferencesMgr.getString(AppConfig.keyUserSignature, "")) ;

        // A stored value containing "http" is used as a full URL; anything else is treated as a
        // bare file name and appended to the server's image path.
        String headUri = SharedPreferencesMgr.getString(AppConfig.keyUserImage, "") ;
        if (!(StringUtils.isEmpty(headUri)))
        {
            if (headUri.contains("http")){
                headImage.setImageURI(headUri) ;
            } else {
                headImage.setImageURI("http://house.example/image/" + headUri) ;
            }
        }
    }

    @Override
    public void initListeners() {

    }

    @Event({R.id.memberinfo_back, R.id.meminfo_username, R.id.meminfo_qianming, R.id.meminfo_usermobile, R.id.memberinfo_headimg})
    private void onClick(View v)
    {
        Intent intent = null ;
        switch (v.getId())
        {
            case R.id.memberinfo_back:
                closeActivity(MemberInfoActivity.this) ;
                break ;
            case R.id.meminfo_username:
                intent = new Intent(this, MemberInfoUpdActivity.class) ;
                // Name and signature share MemberInfoUpdActivity, told apart by pagetype 1 or 2;
                // all three edits use request code 1, and onActivityResult instead tells them
                // apart by the result code sent back.
                intent.putExtra("pagetype", 1) ;
                intent.putExtra("pagetitle", "用户名") ;
                intent.putExtra("pagevalue", SharedPreferencesMgr.getString(AppConfig.keyUserName, "")) ;
                startActivityForResult(intent, 1) ;
                break ;
            case R.id.meminfo_qianming:
                intent = new Intent(this, MemberInfoUpdActivity.class) ;
                intent.putExtra("pagetype", 2) ;
                intent.putExtra("pagetitle", "个性签名") ;
                intent.putExtra("pagevalue", SharedPreferencesMgr.getString(AppConfig.keyUserSignature, "")) ;
                startActivityForResult(intent, 1) ;
                break ;
            case R.id.meminfo_usermobile:
                intent = new Intent(this, UserMobileActivity.class) ;
                intent.putExtra("userrole", "member") ;
                intent.putExtra("updtype", "upd") ;
                startActivityForResult(intent, 1) ;
                break ;
            case R.id.memberinfo_headimg:
                // If any permission is missing the request is sent with code 100 and picking
                // resumes in onRequestPermissionsResult.
                if(checkStoragePermissions()){
                    pickHeadImage() ;
                }
                break ;
        }
    }

    /**
     * 点击事件：选择一张新头像
     */
    public void pickHeadImage() {
        //打开选择,本次允许选择的数量
        MyApplication.getInstance().openImagePicker(this, 1, 1001);
    }

    /**
     * 使用xUtils方式上传
     *
     * @param uploadFile 图片文件
     */
    public void uploadHeadImage(final File uploadFile) {
        RequestParams params = new RequestParams("https://house.example:8080/estates/accounts/userimage");
        params.setMultipart(true);
        // The user id and image file are sent as multipart parts in one request.
        params.addBodyParameter("id", AppConfig.userId, "multipart/form-data");
        params.addBodyParameter("image", uploadFile, "multipart/form-data");
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject json;
            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                // The parsed reply is kept in a field because it is processed in onFinished, which
                // runs after success, error or cancel alike.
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
                // 请求失败或取消时没有返回数据
                if (json == null) {
                    return;
                }
                String status = json.getString("status");
                if (status.equals("1"))
                {
                    String headImg = JsonUtils.getJsonValue(json.getString("data"), "image") ;
                    // On status "1" the returned image name is saved, a refresh flag is raised for
                    // other screens, and the cropped upload file is removed.
                    SharedPreferencesMgr.setString(AppConfig.keyUserImage, headImg) ;
                    AppConfig.needRefreshUser = 1 ;
                    headImage.setImageURI("http://house.example/image/" + headImg) ;

                    if (uploadFile != null)
                    {
                        //删除上传的截图
                        deleteFile(uploadFile) ;
                    }
                } else
                {
                    String error = json.getString("message") ;
                    showToast(error);
                }
            }
        });
    }

    /**
     * 选择照片或拍照返回并且剪切图片
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照或选择图片回调
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            List<String> picDatas = ImagePickUtils.getSelectedPaths(data);

            // Only the first path is used, matching the picker being opened for a single image.
            String picPathName = picDatas.get(0);

            // Built with today's "yyyyMMdd_" stamp, so only source files whose path holds a
            // same-day camera-style JPEG name are deleted after copying; other gallery images are
            // left alone.
            String uploadDatePathB ="/Pictures/JPEG_" + new SimpleDateFormat("yyyyMMdd_").format(new Date()) ;

            File fromFile = new File(picPathName) ;
            //组装相机对象
            headCacheFile = new File(CacheDirManager.getInstance().getCachePath() + "myheadcache.jpg");
            //开始拷贝
            FileManager.copyFile(fromFile, headCacheFile);

            //判断拍摄照片上传后是否删除
            if (fromFile.getAbsolutePath().contains(uploadDatePathB)) {
                //删除缓存
                deleteFile(fromFile) ;
            }

            //启动裁剪图片文件
            cropImage(Uri.fromFile(headCacheFile));
        } else if (requestCode == 2 && resultCode == RESULT_OK)
        {
            try {
                //删除缓存
                deleteFile(headCacheFile) ;

                // Reads the cropped image from cropOutputUri, then saves it again under a
                // timestamp name before uploading.
                InputStream cropStream = this.getContentResolver().openInputStream(cropOutputUri);
                Bitmap theResult = BitmapFactory.decodeStream(cropStream);
                cropStream.close();
                //返回文件对象
                File resultFile = CacheDirManager.getInstance().saveBitmap(BitmapUtils.getTimeStamp(), theResult) ;
                //上传裁剪后的头像
                uploadHeadImage(resultFile);

            } catch (IOException e) {
                e.printStackTrace();
                showToast("头像读取失败，请重试");
            }
        } else if (resultCode == 111)
        {
            //重置主页用户名
            usernameText.setText(data.getStringExtra("backcon")) ;
            // Name and signature are also written to preferences with the refresh flag set, while
            // the mobile branch only updates the screen.
            SharedPreferencesMgr.setString(AppConfig.keyUserName, data.getStringExtra("backcon")) ;
            AppConfig.needRefreshUser = 1 ;
        } else if (resultCode == 222)
        {
            //重置主页用户签名
            signatureText.setText(data.getStringExtra("backcon")) ;
            SharedPreferencesMgr.setString(AppConfig.keyUserSignature, data.getStringExtra("backcon")) ;
            AppConfig.needRefreshUser = 1 ;
        }  else if (resultCode == 555)
        {
            //重置主页用户紧急电话
            mobileText.setText(data.getStringExtra("backcon")) ;
        }
    }

    /**
     * 裁剪图片
     */
    public void cropImage(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");

        //防止7.0的时候报：File exposed错误
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION) ;
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) ;
            intent.setDataAndType(FileProviderHelper.getUriForFile(this, headCacheFile), "image/*");
        } else
        {
            intent.setDataAndType(uri,"image/*");
        }
        intent.putExtra("crop", "true");
        // A 1:1 aspect ratio gives a square avatar; return-data false makes the crop app write to
        // EXTRA_OUTPUT instead of returning a bitmap.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        // Output goes to "headcache.jpg", a different file from the "myheadcache.jpg" input, so
        // deleting the input in the request-2 branch leaves the result intact.
        cropOutputUri = Uri.parse("file" + ":///" + CacheDirManager.getInstance().getCachePath() + "headcache.jpg");
        //裁剪后的图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 2 routes the crop result to the second branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * 删除单个文件
     */
    public void deleteFile(File file) {
        // A null file is ignored, and delete failures are only logged so the upload flow
        // continues.
        if (file != null) {
            try {
                FileManager.deleteFile(file);
            } catch (IOException e) {
                Log.i("文件报错", "--删除图片-文件报错--");
                e.printStackTrace();
            }
        }
    }

    private boolean checkStoragePermissions() {
        // 检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lpermissions = new ArrayList<>() ;
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                lpermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE) ;
            }
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                lpermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE) ;
            }
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                lpermissions.add(Manifest.permission.CAMERA) ;
            }
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                lpermissions.add(Manifest.permission.READ_PHONE_STATE) ;
            }

            // Missing permissions are requested together under code 100, and false tells the click
            // handler not to open the picker yet.
            if (lpermissions.size() != 0)
            {
                ActivityCompat.requestPermissions(this,lpermissions.toArray(new String[0]),100);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode){
            case 100 :
                // 只有存储权限是选择头像必需的
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                            || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        return;
                    }
                }

                pickHeadImage();

                break ;
        }
    }

}
