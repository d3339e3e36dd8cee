/*
 * Edits a store's rich-text detail as HTML and works in two modes chosen by the "pagetype" intent
 * extra. In mode "0" it starts from the "detail_content" extra and, on confirm, hands the HTML
 * back to the caller with result code 14 and the "detail" extra, without any network call. Any
 * other mode loads the current detail from the server for AppConfig.userId and saves changes with
 * a modify request, closing only once the server accepts. Inserting an image runs tap, permission
 * check, picker (request 1001), onActivityResult copying and re-saving the picked file into
 * imageFile, and uploadImage, which inserts the returned URL into the editor. The canSubmit flag
 * keeps at most one save request in flight.
 */
package com.cyvanix.house.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.ui.uibase.BaseActivity;
import com.cyvanix.house.ui.view.edit.RichEditor;

import java.io.File;
import java.io.IOException;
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
import unnamed.ImagePickUtils;
import unnamed.JsonUtils;
import unnamed.StringUtils;

public class StoreDetailEditActivity extends BaseActivity {


    @Override
    public void initViews()
    {
        setContentView(R.layout.activity_store_detail_edit);
    }


    /**
     * Set from the "pagetype" extra in initData.
     */
    private String pageType = "0";//0_新建 , 1_修改
    /**
     * Assigned in onActivityResult right before uploadImage reads it.
     */
    private File imageFile = null;
    /**
     * Holds the starting HTML; in modes other than "0" it is the baseline used to skip saving when
     * nothing changed, and loadDetail overwrites it.
     */
    private String detailContent = "";


    @ViewInject(R.id.detail_edit_content)
    RichEditor detailEditor;





    @Override
    public void initData()
    {
        // The caller must supply "pagetype", and in mode "0" also "detail_content", because equals
        // is called on both values below.
        pageType = getIntent().getStringExtra("pagetype");
        detailContent = getIntent().getStringExtra("detail_content");

        detailEditor.setEditorFontSize(15);
        detailEditor.setEditorBackgroundColor(Color.WHITE);
        detailEditor.setPadding(7, 7, 7, 7);

        // Only "0" uses the passed-in HTML; every other value fetches the detail from the server.
        if(pageType.equals("0"))
        {
            if(!detailContent.equals(""))
            {
                detailEditor.setHtml(detailContent);
            }
            else
            {
                detailEditor.setPlaceholder("请输入内容");
            }
        }
        else
        {
            loadDetail();
        }


        // Called after the content or placeholder has been set.
        detailEditor.initEditor();

        // The 100 ms delay lets the editor finish setting up before the keyboard is hidden.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboard(getApplication(), detailEditor);
            }
        }, 100);

    }

    @Override
    public void initListeners() {

    }


    //---------------------------------------------------------------------------------------------

    @Event(value = {R.id.detail_vimg,R.id.storedetail_back,R.id.storedetail_btnok})
    private void onClick(View view)
    {
        switch (view.getId())
        {
            // The picker opens only with network and all permissions granted; if permissions are
            // missing, checkPermissions requests them and onRequestPermissionsResult opens the
            // picker once all are granted.
            case R.id.detail_vimg:
                hideKeyboard(this, detailEditor);
                if(checkNetworkAvailable())
                {
                    if(checkPermissions())
                    {
                        pickImage();
                    }
                }
                break;

            case R.id.storedetail_back:
                closeActivity(this);
                break;

            case R.id.storedetail_btnok:
                hideKeyboard(this, detailEditor);

                // An empty editor blocks confirm in both modes.
                if (detailEditor.getHtml()==null || detailEditor.getHtml().equals(""))
                {
                    showToast("请输入内容");
                    break;
                }

                // In server mode, unchanged HTML closes the screen without sending a request.
                if(pageType.equals("1") && detailEditor.getHtml().equals(detailContent)) {closeActivity(this);break;}
                // Mode "0" never calls the server; the caller receives the HTML through result
                // code 14 and the "detail" extra.
                if(pageType.equals("0")) {
                    Intent intent = new Intent();
                    intent.putExtra("detail", detailEditor.getHtml());
                    setResult(14,intent);
                    closeActivity(this);
                    break;
                }

                // The flag is cleared before the request and set back on error, cancellation or a
                // non-"1" status; on success the screen closes, so repeated taps cannot send
                // duplicate saves.
                if (canSubmit)
                {
                    canSubmit = false;
                    saveDetail();
                }
                break;

            default:
                break;
        }
    }


    //---------------------------------------------------------------------------------------------

    public void pickImage()
    {
        // The 1001 request code is what onActivityResult checks for.
        MyApplication.getInstance().openImagePicker(this,1,1001);
    }


    //---------------------------------------------------------------------------------------------

    public void uploadImage()
    {
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/accounts/image");
        params.setMultipart(true);
        // Sent as a multipart form with an empty id part and the re-saved image file.
        params.addBodyParameter("id", "", "multipart/form-data");
        params.addBodyParameter("image", imageFile, "multipart/form-data");
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            JSONObject json;

            @Override
            public void onSuccess(String result)
            {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished()
            {
                // A failed or cancelled upload ends here with nothing inserted and no toast.
                if(json == null)
                {
                    return;
                }
                String status = json.getString("status");
                if (status.equals("1"))
                {
                    String data = json.getString("data");
                    String img_url = JsonUtils.getJsonValue(data,"image");

                    img_url = "http://house-api.example/image/"+img_url;
                    detailEditor.insertImage(img_url,"image");
                }
                else
                {
                    String message = json.getString("message");
                    showToast(message);
                }
            }
        });
    }


    //---------------------------------------------------------------------------------------------

    public void loadDetail()
    {
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/store/list/classxq");
        // The detail is looked up with AppConfig.userId, the same id saveDetail sends.
        params.addParameter("id", AppConfig.userId);
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            JSONObject json;

            @Override
            public void onSuccess(String result)
            {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished()
            {
                if(json == null)
                {
                    return;
                }
                String status = json.getString("status");
                if (status.equals("1"))
                {
                    String data = json.getString("data");
                    String detail = JsonUtils.getJsonValue(data,"detail");
                    // Updating the baseline makes the unchanged check in onClick compare against
                    // the server's version rather than the intent extra.
                    detailContent = detail;

                    if(!StringUtils.isEmpty(detail))
                    {
                        detailEditor.setHtml(detail);
                    }
                    else {
                        detailEditor.setPlaceholder("请输入内容");
                    }
                }
                else
                {
                    String message = json.getString("message");
                    showToast(message);
                }
            }
        });
    }



    //---------------------------------------------------------------------------------------------

    boolean canSubmit = true;
    /**
     * Sends the editor's current HTML for AppConfig.userId; the caller must have cleared canSubmit
     * first.
     */
    public void saveDetail()
    {
        RequestParams params = new RequestParams("https://house-api.example:8080/estates/merchants/modify");
        params.addParameter("id", AppConfig.userId);
        params.addParameter("detail", detailEditor.getHtml());
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            JSONObject json;

            @Override
            public void onSuccess(String result)
            {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                Log.e("re__1Error打印___", ex.toString());
                canSubmit = true;
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                Log.e("re__2Cancelled打印___", cex.toString());
                canSubmit = true;
            }

            @Override
            public void onFinished()
            {
                // On error or cancel json is null and canSubmit was already reset in those
                // callbacks.
                if(json == null)
                {
                    return;
                }
                String status = json.getString("status");
                if (status.equals("1"))
                {
                    closeActivity(StoreDetailEditActivity.this);
                }
                else
                {
                    String message = json.getString("message");
                    showToast(message);
                    canSubmit = true;
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------


    File headCacheFile;
    /**
     * Turns a picked image into an upload: copy to a fixed cache file, delete the original if it
     * is today's temporary capture, decode and re-save under a timestamp name as imageFile, delete
     * the cache copy, then upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK)
        {
            // Only the first selected path is used.
            List<String> imagePaths = ImagePickUtils.getSelectedPaths(data);
            String oriImgPath = imagePaths.get(0);
            // The original is deleted only when its path contains "/Pictures/JPEG_" followed by
            // today's date, so a file created in that folder today; other picked images stay on
            // the device.
            String tmpDir = "/Pictures/JPEG_" + new SimpleDateFormat("yyyyMMdd_").format(new Date());

            File oriHeadFile = new File(oriImgPath);
            // The cache name is fixed, so each pick overwrites the previous copy.
            headCacheFile = new File(CacheDirManager.getInstance().getCachePath() + "myheadcache.jpg");
            FileManager.copyFile(oriHeadFile, headCacheFile);
            if (oriHeadFile.getAbsolutePath().contains(tmpDir))
            {
                deleteTempFile(oriHeadFile);
            }

            String headCacheImgPath = headCacheFile.getAbsolutePath();
            Bitmap bigBitmap = BitmapUtils.loadBitmap(headCacheImgPath);
            String timeStamp = BitmapUtils.getTimeStamp();
            // imageFile points at this re-saved bitmap, not at the original or cache copy.
            imageFile = CacheDirManager.getInstance().saveBitmap(timeStamp, bigBitmap);

            // Deleting the cache copy does not affect imageFile, which is a separate file.
            deleteTempFile(headCacheFile);

            uploadImage();
        }
    }

    public void deleteTempFile(File file)
    {
        // A null file is skipped, and an IOException is only logged, so cleanup never stops the
        // upload.
        if (file != null)
        {
            try
            {
                FileManager.deleteFile(file);
            }
            catch (IOException e)
            {
                Log.i("文件报错", "--删除图片-文件报错--");
                e.printStackTrace();
            }
        }
    }



    //---------------------------------------------------------------------------------------------

    private boolean checkPermissions()
    {
        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            List<String> lackedPermission = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                lackedPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                lackedPermission.add(Manifest.permission.CAMERA);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);

            // Returns false after requesting, so the caller does not open the picker now; request
            // code 100 routes the answer to onRequestPermissionsResult.
            if (lackedPermission.size() != 0)
            {
                String[] requestPermissions = new String[lackedPermission.size()];
                lackedPermission.toArray(requestPermissions);

                ActivityCompat.requestPermissions(this, requestPermissions, 100);
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 100:
                // Any denied permission stops here without opening the picker; an empty
                // grantResults array passes the loop and still opens it.
                for (int grantResult : grantResults)
                {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                    {
                        return;
                    }
                }
                pickImage();
                break;
            default:
                break;
        }
    }
}
