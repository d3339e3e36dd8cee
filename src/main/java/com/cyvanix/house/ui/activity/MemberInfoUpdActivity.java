/*
 * Edits a single profile or shop field. The caller passes a field type, a title and the current
 * value through the Intent, the user edits the value, and the confirm button posts the trimmed
 * text to one of two endpoints. The field type picks both the request parameter name and the
 * result code returned with the new text under "backcon". The canSubmit flag is shared between the
 * click handler and the request callbacks so that only one request runs at a time, and every
 * failure path sets it back to true.
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.ui.uibase.BaseActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.AppConfig;

public class MemberInfoUpdActivity extends BaseActivity {

    @ViewInject(R.id.meminfoupd_title)
    TextView titleView;
    @ViewInject(R.id.meminfoupd_et_con)
    EditText contentEdit;

    /**
     * Cleared just before a request starts. It is set again on error, on cancellation, on an
     * unparsed response or on a non-success status. It stays false once a save succeeds, so taps
     * during or after a successful save send nothing.
     */
    boolean canSubmit = true;

    /**
     * Field selector read from the "pagetype" extra, with 0 as the default. Types 1 and 2 go to
     * the account endpoint and all others go to the merchant endpoint. Types 1 to 6 and 8 each map
     * to one parameter, so any other value posts only the id.
     */
    private int pageType;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_memeber_infoupd);
    }

    @Override
    public void initData() {
        pageType = getIntent().getIntExtra("pagetype",0);
        titleView.setText(getIntent().getStringExtra("pagetitle"));
        // Type 5 is posted as "phone", so the keyboard is limited to numbers.
        if(pageType == 5){
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        contentEdit.setText(getIntent().getStringExtra("pagevalue"));
        // Moves the cursor to the end of the prefilled text.
        contentEdit.setSelection(contentEdit.getText().length());
    }

    @Override
    public void initListeners() {

    }


    @Event({R.id.meminfoupd_back,R.id.meminfoupd_btnok})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.meminfoupd_back:
                closeActivity(this);
                break;
            case R.id.meminfoupd_btnok:
                if (canSubmit) {
                    // The network and input checks run only while no request is pending. The flag
                    // is cleared before submit, so a second tap cannot start another post.
                    if (checkNetworkAvailable() && checkInput()){
                        canSubmit = false;
                        submit();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 输入校验
     */
    private boolean checkInput() {
        boolean isValid = true;
        // Input made only of whitespace counts as empty, matching the trim done in submit. The
        // toast uses the page title as the field name.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            showToast(titleView.getText()+"不能为空");
            isValid = false;
        }
        return isValid;
    }

    public void submit() {
        // Declared final so the success callback returns exactly the text that was sent.
        final String content = contentEdit.getText().toString().trim();
        String url = "";
        if (pageType == 1 || pageType == 2) {
            url = "https://api.example:8080/estates/accounts/info";
        } else {
            url = "https://api.example:8080/estates/merchants/modify";
        }
        RequestParams params = new RequestParams(url);
        params.addParameter("id", AppConfig.userId);
        if (pageType == 1) {
            params.addParameter("username", content);
        } else if (pageType == 2) {
            params.addParameter("signature", content);
        } else if (pageType == 3) {
            params.addParameter("shopsignature", content);
        } else if (pageType == 4) {
            params.addParameter("shopintroduce", content);
        } else if (pageType == 5) {
            params.addParameter("phone", content);
        } else if (pageType == 6) {
            params.addParameter("name", content);
        }else if(pageType == 8) {
            params.addParameter("shopaddress", content);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            JSONObject result;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                // Only stored here. onFinished runs after success, error or cancellation and
                // decides what to do, so a failed or cancelled request leaves result null.
                this.result = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
                canSubmit = true;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
                canSubmit = true;
            }

            @Override
            public void onFinished() {
                if (result == null) {
                    canSubmit = true;
                    return;
                }
                String status = result.getString("status");
                if (status.equals("1")) {
                    Intent intent = new Intent();
                    intent.putExtra("backcon",content);
                    // Result codes by type are 1 to 111, 2 to 222, 3 to 333, 4 to 444, 5 to 555, 6
                    // to 777 and 8 to 888. Any other type keeps the default of 111.
                    int resultCode = 111;
                    if(pageType == 1){
                        resultCode = 111;
                    }else if(pageType == 2){
                        resultCode = 222;
                    }else if(pageType == 3){
                        resultCode = 333;
                    }else if(pageType == 4){
                        resultCode = 444;
                    }else if(pageType == 5){
                        resultCode = 555;
                    }else if(pageType == 6){
                        resultCode = 777;
                    }else if(pageType == 8){
                        resultCode = 888;
                    }
                    setResult(resultCode,intent);
                    closeActivity(MemberInfoUpdActivity.this);
                } else {
                    // Shows the server message and re-enables the button so the user can edit and
                    // retry.
                    String message = result.getString("message");
                    showToast(message);
                    canSubmit = true;
                }
            }
        });
    }
}
