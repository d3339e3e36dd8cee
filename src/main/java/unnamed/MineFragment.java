/*
 * Shows the "mine" tab for either a member or a store owner, chosen from the user role. createView
 * inflates one of two layouts once. initData fixes identityMode from the same role test and fills
 * in the name, signature and avatar from shared preferences. setListeners then marks the data as
 * loaded, so neither step repeats. On each resume the fragment re-reads user info when
 * AppConfig.needRefreshUser is set, and asks the server whether unread system messages exist to
 * toggle red markers. Clicks open the matching activities; the merchant check goes through a
 * server request and the membership upgrade through the host activity.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvanix.house.R;
import com.cyvanix.house.app.MyApplication;
import com.cyvanix.house.appbase.SharedPreferencesMgr;
import com.cyvanix.house.ui.activity.AboutSysActivity;
import com.cyvanix.house.ui.activity.JoinStoreActivity;
import com.cyvanix.house.ui.activity.MemberInfoActivity;
import com.cyvanix.house.ui.activity.MemberOrderActivity;
import com.cyvanix.house.ui.activity.ProfitActivity;
import com.cyvanix.house.ui.activity.StoreOrderActivity;
import com.cyvanix.house.ui.activity.StoresUserActivity;
import com.cyvanix.house.ui.activity.SysMessageActivity;
import com.cyvanix.house.ui.activity.SysSettingActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineFragment extends BaseFragment {

    /**
     * Inflated once and returned again on later createView calls.
     */
    View rootView;

    // 1:已经加载过数据,再次进入不刷新
    private int dataLoaded = 0;

    // 0-用户身份，1-商家身份
    private int identityMode = 0;

    /**
     * Member-layout views, read only when identityMode is 0.
     */
    @ViewInject(R.id.mine_headimg)
    SimpleDraweeView headImage;
    @ViewInject(R.id.mine_username)
    TextView userName;
    @ViewInject(R.id.mine_userdescrip)
    TextView userDesc;
    @ViewInject(R.id.mine_card_boss)
    ImageView cardBossIcon;
    @ViewInject(R.id.mine_card_bosstxt)
    TextView cardBossText;
    @ViewInject(R.id.mine_rightred)
    TextView rightRed;
    @ViewInject(R.id.mine_rightredbottom)
    TextView rightRedBottom;

    /**
     * Store-layout views, read only when identityMode is 1.
     */
    @ViewInject(R.id.storemine_headimg)
    SimpleDraweeView storeHeadImage;
    @ViewInject(R.id.storemine_username)
    TextView storeUserName;
    @ViewInject(R.id.storemine_userdescrip)
    TextView storeUserDesc;
    @ViewInject(R.id.mine_s_rightred)
    TextView storeRightRed;
    @ViewInject(R.id.mine_s_rightredbottom)
    TextView storeRightRedBottom;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and returned on later calls, so the layout chosen by the user
        // role is fixed for this fragment's lifetime.
        if (rootView == null) {
            ActivityInjector.inject(getActivity());

            // Role 0 or 1 picks the member layout, anything else the store layout;
            // initData uses the same test for identityMode, so the two must stay in step or the
            // bound views will be null.
            if (MyApplication.getInstance().getUserRole() == 0 || MyApplication.getInstance().getUserRole() == 1) {
                rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_mine_store, container, false);
            }
        }
        return rootView;
    }

    @Override
    public void initData() {
        // Skipped once setListeners has set dataLoaded to 1, so identity mode and user info are
        // computed only on the first visible pass.
        if (dataLoaded != 1) {
            if (MyApplication.getInstance().getUserRole() == 0 || MyApplication.getInstance().getUserRole() == 1) {
                identityMode = 0;
            } else {
                identityMode = 1;
            }

            // Runs after identityMode is set, because refreshUserInfo picks its view set from it.
            refreshUserInfo();
        }
    }

    @Override
    public void setListeners() {
        if (dataLoaded != 1) {
            if (identityMode == 0) {
                //用户

            } else {
                //商家

            }


            // Set even though both identity branches are empty, which is what stops initData from
            // refreshing again.
            dataLoaded = 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before refreshing, so each time it is set it causes one reload here.
        if (AppConfig.needRefreshUser == 1) {
            AppConfig.needRefreshUser = 0;

            // Reloads the name, signature and avatar from preferences, picking up values saved
            // since the last load.
            refreshUserInfo();
        }

        // Unlike user info, the message marker is requested from the server on every resume.
        refreshMessageStatus();
    }

    public void refreshUserInfo() {
        // 刷新用户/商家身份
        if (identityMode == 0) {
            userName.setText(SharedPreferencesMgr.getString(AppConfig.keyUserName, "用户名"));

            String userDescStr = SharedPreferencesMgr.getString(AppConfig.keyUserSignature, "");
            // An empty stored signature shows the default prompt instead of blank text.
            userDesc.setText(userDescStr.equals("") ? "还没有你的个性签名呢" : userDescStr);

            String imagePath = SharedPreferencesMgr.getString(AppConfig.keyUserImage, "");
            // An empty path leaves the current avatar in place.
            if (!StringUtils.isEmpty(imagePath)) {
                if (imagePath.contains("http://") || imagePath.contains("https://")) {
                    headImage.setImageURI(imagePath);
                } else {
                    headImage.setImageURI("http://app.example/image/" + imagePath);
                }
            }

            // Role 1 marks the card as held; role 0 shows it as not held.
            if (MyApplication.getInstance().getUserRole() == 1) {
                cardBossIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_indetity_hold));
                cardBossText.setTextColor(getResources().getColor(R.color.color_user_huiyuan));
            } else {
                cardBossIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_indetity_unhold));
                cardBossText.setTextColor(getResources().getColor(R.color.color_user_text));
            }
        } else {
            // Store owners get the same fields with store defaults and no card badge.
            storeUserName.setText(SharedPreferencesMgr.getString(AppConfig.keyUserName, "店铺名称"));

            String userDescStr = SharedPreferencesMgr.getString(AppConfig.keyUserSignature, "");
            storeUserDesc.setText(userDescStr.equals("") ? "还没有你的商家个性签名呢" : userDescStr);

            String imagePath = SharedPreferencesMgr.getString(AppConfig.keyUserImage, "");
            if (!StringUtils.isEmpty(imagePath)) {
                if (imagePath.contains("http://") || imagePath.contains("https://")) {
                    storeHeadImage.setImageURI(imagePath);
                } else {
                    storeHeadImage.setImageURI("http://app.example/image/" + imagePath);
                }
            }
        }
    }

    /**
     * One handler serves the ids of both layouts; the switch sends each to its page or action.
     */
    @Event(value = {R.id.mine_userview, R.id.mineuser_iv_gg, R.id.ll_message,
            R.id.mine_rightsett, R.id.ll_myorder, R.id.ll_women, R.id.ll_setting,
            R.id.storemine_userview, R.id.storell_myorder, R.id.storell_shouyi,
            R.id.storell_stores, R.id.storemine_rightsett, R.id.storell_setting,
            R.id.ll_company
    })
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.mine_userview:     //个人信息
                openActivity(getActivity(), MemberInfoActivity.class);
                break;
            // The upgrade is offered only to role 0. Role 1 is told it already has it, and any
            // other role gets no response.
            case R.id.mineuser_iv_gg:    //钻石会员
                // 当前是普通会员，可以升级
                if (MyApplication.getInstance().getUserRole() == 0) {
                    upgradeMember();
                    // 当前是钻石会员，无需升级
                } else if (MyApplication.getInstance().getUserRole() == 1) {
                    showToast("您当前已是钻石会员权限，无需升级");
                }
                break;
            case R.id.ll_company:    //公司入住
                // The merchant-status request is sent only when checkLogin returns true.
                if (checkLogin()) {
                    checkMerchantStatus();
                }
                break;
            case R.id.ll_message:    //系统消息
                openActivity(getActivity(), SysMessageActivity.class);
                break;
            // The top-right icons of both layouts open the same message page as the message row.
            case R.id.mine_rightsett:
                openActivity(getActivity(), SysMessageActivity.class);
                break;
            case R.id.storemine_rightsett:
                openActivity(getActivity(), SysMessageActivity.class);
                break;
            case R.id.ll_myorder:    //我的订单
                openActivity(getActivity(), MemberOrderActivity.class);
                break;
            case R.id.ll_women:    //关于我们
                openActivity(getActivity(), AboutSysActivity.class);
                break;
            case R.id.ll_setting:     //系统设置
                openActivity(getActivity(), SysSettingActivity.class);
                break;
            case R.id.storemine_userview:
                // The store header and the stores row both open StoresUserActivity.
                openActivity(getActivity(), StoresUserActivity.class); //店铺详情
                break;
            case R.id.storell_myorder:
                openActivity(getActivity(), StoreOrderActivity.class);
                break;
            case R.id.storell_shouyi:
                openActivity(getActivity(), ProfitActivity.class);
                break;
            case R.id.storell_stores:
                openActivity(getActivity(), StoresUserActivity.class);
                break;
            case R.id.storell_setting:     //商家设置
                // Store settings reuse the members' settings page.
                openActivity(getActivity(), SysSettingActivity.class);
                break;
            default:
                break;
        }
    }

    private void checkMerchantStatus() {
        // Posts the user id. onSuccess only stores the parsed body; onFinished runs after success,
        // error or cancel alike and decides what to show.
        RequestParams requestParams = new RequestParams("https://app.example:8080/estates/merchants_is");
        requestParams.addParameter("id", AppConfig.userId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            // Stays null unless onSuccess parsed a body, which is how onFinished tells a failure
            // apart.
            JSONObject json ;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                json = (JSONObject)JSON.parse(result);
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
                // 请求失败时没有结果
                if (json == null) {
                    // Errors and cancellations both end in this same retry toast.
                    showToast("服务端错误，请重试");
                    return;
                }
                // With status 1 the application state is in message. "未申请" opens the application
                // form, "已开启" and "正在审核" show notices, and any other message shows nothing. Any
                // other status shows the message text.
                if(json.getString("status").equals("1")){
                    String message=json.getString("message");
                    if(message.equals("未申请"))             //传到申请页面
                        openActivity(getActivity(), JoinStoreActivity.class);
                    else if(message.equals("已开启")){
                        // A restart is needed because createView fixes the layout for this
                        // fragment's lifetime.
                        showToast("入驻审核通过，请重启APP进入商家端");
                    }
                    else if(message.equals("正在审核")){
                        showToast("入驻正在审核中...");
                    }
                }else{
                    String message=json.getString("message");
                    showToast(message);
                }
            }
        });
    }

    private void refreshMessageStatus(){
        // Same request shape as checkMerchantStatus, but a failed request shows nothing.
        RequestParams requestParams = new RequestParams("https://app.example:8080/estates/system/message_is");
        requestParams.addParameter("id", AppConfig.userId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            JSONObject json ;

            @Override
            public void onSuccess(String result) {
                Log.e("返回_", result);
                json = (JSONObject)JSON.parse(result);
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
                // 请求失败时没有结果
                if (json == null) {
                    // A failed check leaves the markers as they were.
                    return;
                }
                // Message "1" shows both red markers of the current layout; any other value with
                // status 1 hides them.
                if(json.getString("status").equals("1")){
                    String message=json.getString("message");
                    if(message.equals("1")){
                        // identityMode picks the view set, so it must match the inflated layout.
                        if (identityMode == 0) {
                            rightRed.setVisibility(View.VISIBLE);
                            rightRedBottom.setVisibility(View.VISIBLE);
                        } else {
                            storeRightRed.setVisibility(View.VISIBLE);
                            storeRightRedBottom.setVisibility(View.VISIBLE);
                        }

                    }
                    else {
                        if (identityMode == 0) {
                            rightRed.setVisibility(View.GONE);
                            rightRedBottom.setVisibility(View.GONE);
                        } else {
                            storeRightRed.setVisibility(View.GONE);
                            storeRightRedBottom.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // A status other than 1 shows the server's message as a toast, on each resume.
                    String message=json.getString("message");
                    showToast(message);
                }
            }
        });
    }

    /**
     * 升级钻石会员：联系客服（所在页面的OnActionListener拨打客服电话）
     */
    private void upgradeMember() {
        ((OnActionListener) getActivity()).onFinish();
    }
}
