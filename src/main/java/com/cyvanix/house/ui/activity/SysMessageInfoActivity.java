/*
 * Shows one message's title, time and body. They come from notification extras when pagetype is 1,
 * and otherwise from a serialized SysMessage under "mydata".
 */
package com.cyvanix.house.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvanix.house.R;
import com.cyvanix.house.beans.common.SysMessage;
import com.cyvanix.house.ui.uibase.BaseActivity;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SysMessageInfoActivity extends BaseActivity {

    private int pageType;
    private SysMessage message;

    @ViewInject(R.id.sysmesinfo_item_title)
    TextView titleText;
    @ViewInject(R.id.sysmesinfo_item_time)
    TextView timeText;
    @ViewInject(R.id.sysmesinfo_item_content)
    TextView contentText;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_member_mesinfo);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        pageType = intent.getIntExtra("pagetype",0);
        // mestime is read up front but shown only on the pagetype-1 path.
        String mestime = intent.getStringExtra("mestime");
        if(pageType==1){
            String mestitle = null;
            String mestext = null;
            // Without extras, both texts stay null and the views show empty text.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mestitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                mestext = bundle.getString("cn.jpush.android.ALERT");
            }
            titleText.setText(mestitle);
            timeText.setText(mestime);
            contentText.setText(mestext);

        }else {
            // A missing pagetype defaults to 0 and lands here. A missing message leaves the views
            // as the layout defines them.
            message = (SysMessage) intent.getSerializableExtra("mydata");
            if (message != null) {
                titleText.setText(message.getTitle());
                timeText.setText(message.getTime());
                contentText.setText(message.getText());
            }
        }

    }

    @Override
    public void initListeners() {

    }

    @Event({R.id.membermesinfo_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.membermesinfo_back:
                closeActivity(this);
                break;
        }
    }
}
