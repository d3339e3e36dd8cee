/*
 * Shows the detail of one item as an HTML page. initData takes the id and title from the starting
 * Intent, and loadBannerDetail posts the id. On a reply with status "1", loadHtmlContent wraps the
 * data's content field in a full page and renders it in the WebView. The title changes only when a
 * non-empty one was passed.
 */
package com.cyvanix.house.ui.activity;

import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

import unnamed.JsonUtils;
import unnamed.StringUtils;

public class LunBoDetailActivity extends BaseActivity {
    /**
     * Set from the "id" extra in initData before loadBannerDetail reads it; a missing extra leaves
     * it null.
     */
    private String bannerId;
    @ViewInject(R.id.lunboinfo_title)
    TextView titleView;
    @ViewInject(R.id.lunboinfo_webview)
    WebView webView;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_lunbodetail);
    }

    @Override
    public void initData() {
        bannerId = getIntent().getStringExtra("id");
        String tagtext = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(tagtext)) {
            titleView.setText(tagtext);
        }
        loadBannerDetail();
    }

    @Override
    public void initListeners() {

    }

    @Event({R.id.lunboinfo_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.lunboinfo_back:
                closeActivity(this);
                break;
        }
    }

    public void loadBannerDetail() {
        RequestParams request = new RequestParams("https://api.example:8080/estates/store/banners_details");
        request.addParameter("id", bannerId);
        x.http().post(request, new Callback.CommonCallback<String>() {
            JSONObject json;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                json = (JSONObject) JSON.parse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("re__1Error打印___", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("re__2Cancelled打印___", cex.toString());
            }

            @Override
            public void onFinished() {
                // No parsed reply means an error or a cancellation; the page is left blank and no
                // toast is shown.
                if (json == null) {
                    return;
                }
                if (json.getString("status").equals("1")) {
                    String detail = json.getString("data");
                    String htmlstr = JsonUtils.getJsonValue(detail, "content");
                    // Empty content leaves the WebView untouched.
                    if (!StringUtils.isEmpty(htmlstr)) {
                        loadHtmlContent(htmlstr);
                    }
                } else {
                    String errorM = json.getString("message");
                    showToast(errorM);
                }
            }
        });
    }

    public void loadHtmlContent(String htmlstr) {
        // Settings are applied on every load: scripts, file access and form saving are off, images
        // load automatically, and zoom is off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setSaveFormData(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);

        // The head fixes the viewport to the device width with scaling disabled. It also stretches
        // every img to full width with proportional height, so content images fit the screen.
        String htmlHead = "<!DOCTYPE html>\n" +
                          "<html>\n" +
                          "\t<head>\n" +
                          "\t\t<meta charset=\"UTF-8\">\n" +
                          "\t\t<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />\n" +
                          "\t\t<style type='text/css'>img{width:100%;height:auto}</style>\n" +
                          "\t\t<title></title>\n" +
                          "\t</head>\n" +
                          "\t<body> \n";
        String htmlFoot = "\t</body>\n" +
                          "</html>\n";
        String htmlcontent = htmlHead + htmlstr + htmlFoot;
        // With a null base URL, text/html and UTF-8, the WebView renders this string itself
        // instead of fetching a page.
        webView.loadDataWithBaseURL(null, htmlcontent, "text/html", "UTF-8", null);
    }
}
