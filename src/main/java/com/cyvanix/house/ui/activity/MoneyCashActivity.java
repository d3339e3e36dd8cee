/*
 * Lets the user withdraw part of a balance to a bank account and shows the amount left after the
 * fee as they type. The balance comes from the "money" intent extra. initData then requests the
 * withdrawal account, which supplies the fee rate and fills the bank fields. A submit passes
 * through checkInput and then submitWithdraw. canCommit blocks a second submit until the request
 * errors or is cancelled, the server rejects it, or the follow-up earnings reload finishes. After
 * the server answers a submit, the balance and the account details are both loaded again.
 */
package com.cyvanix.house.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import unnamed.StringUtils;

public class MoneyCashActivity extends BaseActivity {
    @ViewInject(R.id.cash_mymoney)
    TextView balanceView;
    @ViewInject(R.id.cash_tv_feilv)
    TextView rateView;
    @ViewInject(R.id.cash_tv_shiji)
    TextView actualAmountView;

    @ViewInject(R.id.cash_et_money)
    EditText moneyInput;
    @ViewInject(R.id.cash_mymoney_info)
    TextView balanceInfoView;
    @ViewInject(R.id.cash_et_kahao)
    EditText cardNumberInput;
    @ViewInject(R.id.cash_et_bankname)
    EditText bankNameInput;
    @ViewInject(R.id.cash_et_zname)
    EditText accountNameInput;
    @ViewInject(R.id.cash_et_zphone)
    EditText phoneInput;

    /**
     * Starts from the intent extra and is replaced by loadEarnings after a submit; it caps the fee
     * calculation in the watcher and the amount allowed by checkInput.
     */
    private double balance = 0.0;
    /**
     * Fee as a percentage, so 2.0 means 2%. It stays 0 until the account details arrive, and until
     * then the shown actual amount equals the typed amount.
     */
    private double rate = 0.0;
    /**
     * Cleared before a withdrawal request is sent and set again in every path that ends it, so
     * taps while a request is pending do nothing.
     */
    boolean canCommit = true;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_moneycash);
    }

    @Override
    public void initData() {
        // With no extra the balance is 0.0, and checkInput then refuses every submit with the
        // balance toast.
        balance = getIntent().getDoubleExtra("money",0.0);
        balanceView.setText("¥"+balance);
        // Without a network the account is never loaded, so the rate stays 0 and the bank fields
        // stay empty.
        if(checkNetworkAvailable())
        {
            /** 获取提现账号详情 */
            loadWithdrawAccount();
        }
    }

    @Override
    public void initListeners() {
        /** 提现金额 */
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty or non-numeric text falls to the last branch, which hides the hint and
                // shows 0.0.
                if (!TextUtils.isEmpty(s) && !StringUtils.isInvalidNumber(String.valueOf(s)))
                {
                    double amount = Double.parseDouble(s.toString());
                    // Zero and negative amounts get the same minimum-amount message as amounts
                    // under 100.
                    if(amount > 0)
                    {
                        /** 最低提现金额100元 */
                        if(amount >= 100)
                        {
                            // With an amount of 100 or more but a balance under 100, only the
                            // low-balance hint is shown; the actual amount text keeps whatever it
                            // showed before.
                            if (balance < 100) {
                                balanceInfoView.setVisibility(View.VISIBLE);
                                balanceInfoView.setText("当前余额低于100元");
                            } else {
                                balanceInfoView.setVisibility(View.INVISIBLE);

                                String actualAmount;
                                // Typed amounts above the balance are priced on the balance. With
                                // balance 500 and rate 2, typing 800 gives 500 - 10 = 490, while
                                // typing 200 gives 200 - 4 = 196, both passed through
                                // StringUtils.formatPrice.
                                if (amount > balance)//大于余额 提现金额为余额范围与费率之差
                                {
                                    actualAmount = StringUtils.formatPrice(balance - balance * (rate / 100));
                                } else//小于余额 提现金额为输入金额与费率之差
                                {
                                    actualAmount = StringUtils.formatPrice(amount - amount * (rate / 100));
                                }
                                actualAmountView.setText(actualAmount);
                            }
                        }
                        else
                        {
                            balanceInfoView.setVisibility(View.VISIBLE);
                            balanceInfoView.setText("提现金额最低为100元");
                            actualAmountView.setText("0.0");
                        }
                    }
                    else
                    {
                        balanceInfoView.setVisibility(View.VISIBLE);
                        balanceInfoView.setText("提现金额最低为100元");
                        actualAmountView.setText("0.0");
                    }
                } else {
                    balanceInfoView.setVisibility(View.INVISIBLE);
                    actualAmountView.setText("0.0");
                }
            }
        });

    }

    /**
     * xUtils binds this handler to clicks on the three listed view ids.
     */
    @Event(value = {R.id.cash_back, R.id.rl_cashlist, R.id.cash_rl_commit})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_back:
                closeActivity(this);
                break;
            case R.id.rl_cashlist://提现列表
                openActivity(this, MoneyCashListActivity.class);
                break;
            case R.id.cash_rl_commit:/** 提现 */
                // The tests short-circuit in order, so network and input checks run only when no
                // submit is pending. The flag is cleared before the request so that a second tap
                // cannot send a duplicate.
                if (canCommit && checkNetworkAvailable() && checkInput()) {
                    canCommit = false;
                    submitWithdraw();//提交
                }
                break;
            default:
                break;
        }
    }

    /** 提现账号详情 */
    private void loadWithdrawAccount() {
        // Posts the user id. onSuccess only parses the body, and all view updates happen in
        // onFinished, which runs after success, error or cancel alike. When result is still null,
        // nothing changes.
        String url = "https://api.example:8080/estates/order/withdrawal/account";
        RequestParams params = new RequestParams(url);
        params.addParameter("id", AppConfig.userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject result;

            @Override
            public void onSuccess(String s) {
                Log.e("返回_", s);
                result = (JSONObject) JSON.parse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("re__1Error打印___", throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e("re__2Cancelled打印___", e.toString());
            }

            @Override
            public void onFinished() {
                if (result == null) {
                    return;
                }
                // Status "1" marks success. The data field holds a JSON string that has to be
                // parsed a second time.
                if (result.getString("status").equals("1")) {
                    String data = result.getString("data");
                    JSONObject jb = (JSONObject) JSON.parse(data);

                    rate = jb.getDoubleValue("rate");
                    rateView.setText(rate + "%");
                    // an amount typed before the rate came is worked out again with it
                    moneyInput.setText(moneyInput.getText());
                    // Places the cursor at the end of the re-set text.
                    moneyInput.setSelection(moneyInput.length());
                    String cardNumber = jb.getString("bankcard");
                    String bankName = jb.getString("bankaddress");
                    String accountName = jb.getString("name");
                    String phone = jb.getString("bankcard_phone");

                    // Fields the server leaves empty are shown as blank text.
                    cardNumberInput.setText(StringUtils.isEmpty(cardNumber) ? "" : cardNumber);
                    bankNameInput.setText(StringUtils.isEmpty(bankName) ? "" : bankName);
                    accountNameInput.setText(StringUtils.isEmpty(accountName) ? "" : accountName);
                    phoneInput.setText(StringUtils.isEmpty(phone) ? "" : phone);
                } else {
                    String message = result.getString("message");
                    showToast(message);
                }
            }
        });
    }

    /** 校验输入 */
    private boolean checkInput() {
        // Runs the checks in a fixed order and toasts only the first one that fails. It returns
        // true only when every check passes.
        boolean hasCompleted = false;

        String moneyStr = moneyInput.getText().toString().trim();
        String cardNumber = cardNumberInput.getText().toString().trim();
        String bankName = bankNameInput.getText().toString().trim();
        String accountName = accountNameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();

        if (balance <= 0) {
            showToast("当前余额为：" + balance + "元");
        } else if (TextUtils.isEmpty(moneyStr)) {
            showToast("请输入提现金额");
        } else if (StringUtils.isInvalidNumber(moneyStr)) {
            showToast("提现金额格式有误，请重新输入");
        } else if (Double.parseDouble("0" + moneyStr + "0") <= 0) {
            showToast("提现金额格式有误，请重新输入");
        } else if (Double.parseDouble(moneyStr) > balance) {
            showToast("当前余额为：" + balance + "元");
        } else if(Double.parseDouble(moneyStr) < 100){
            showToast("提现金额最低为100元");
        } else if (TextUtils.isEmpty(cardNumber)) {
            showToast("请输入银行卡号");
        } else if (TextUtils.isEmpty(bankName)) {
            showToast("请输入开户银行名称");
        } else if (TextUtils.isEmpty(accountName)) {
            showToast("请输入真实姓名");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码");
        } else {
            hasCompleted = true;
        }
        return hasCompleted;
    }

    /** 提交 */
    public void submitWithdraw() {
        String moneyStr = moneyInput.getText().toString().trim();
        String cardNumber = cardNumberInput.getText().toString().trim();
        String bankName = bankNameInput.getText().toString().trim();
        String accountName = accountNameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        // The post-fee amount is taken from the view, so it is whatever the watcher last computed
        // from the balance and the rate.
        String actualAmountStr = actualAmountView.getText().toString().trim();

        String url = "https://api.example:8080/estates/order/withdrawal/money";
        RequestParams params = new RequestParams(url);
        params.addParameter("id", AppConfig.userId);
        params.addParameter("money", Double.parseDouble(moneyStr));
        params.addParameter("bankcard", cardNumber);
        params.addParameter("bankaddress", bankName);
        params.addParameter("name", accountName);
        params.addParameter("phone", phone);
        // money_rate carries the post-fee amount, not the rate. The rate itself goes as a string
        // in the next parameter.
        params.addParameter("money_rate", Double.parseDouble(actualAmountStr));
        params.addParameter("rate", rate + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject result;

            @Override
            public void onSuccess(String s) {
                Log.e("返回_", s);
                result = (JSONObject) JSON.parse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("re__1Error打印___", throwable.toString());
                // A failed or cancelled request re-enables submitting right away.
                canCommit = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e("re__2Cancelled打印___", e.toString());
                canCommit = true;
            }

            @Override
            public void onFinished() {
                if (result != null) {
                    if (result.getString("status").equals("1")) {
                        showToast("提交成功，审核中");

                        // Leaves a flag set to 1 in the shared AppConfig once a withdrawal is
                        // accepted.
                        AppConfig.refreshEarningsFlag = 1;
                        // The bank name field is not cleared here. The account reload below fills
                        // the bank fields again anyway.
                        moneyInput.setText("");
                        cardNumberInput.setText("");
                        accountNameInput.setText("");
                        phoneInput.setText("");
                        actualAmountView.setText("0.0");
                        moneyInput.setFocusable(true);
                        moneyInput.requestFocus();
                    } else {
                        String message = result.getString("message");
                        showToast(message);
                        // On a rejection the flag is released here. On success it stays cleared
                        // until loadEarnings finishes.
                        canCommit = true;
                    }
                    /** 获取收益信息 */
                    loadEarnings();
                    /** 获取提现账号详情 */
                    loadWithdrawAccount();
                }
            }
        });
    }

    /** 获取收益信息 */
    private void loadEarnings() {
        // Posts the user id as store_id. In onFinished it updates the balance on success and sets
        // canCommit back in every path, so a successful withdrawal is unlocked only here.
        String url = "https://api.example:8080/estates/order/store/earnings";
        RequestParams params = new RequestParams(url);
        params.addParameter("store_id", AppConfig.userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            JSONObject result;

            @Override
            public void onSuccess(String s) {
                Log.e("返回_", s);
                result = (JSONObject) JSON.parse(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("re__1Error打印___", throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e("re__2Cancelled打印___", e.toString());
            }

            @Override
            public void onFinished() {
                // A null result means the request failed, was cancelled or could not be parsed.
                // Submitting is still re-enabled.
                if (result == null) {
                    canCommit = true;
                    return;
                }
                if (result.getString("status").equals("1")) {
                    String data = result.getString("data");
                    JSONObject datajb = (JSONObject) JSON.parse(data);
                    balance = datajb.getDoubleValue("money");
                    balanceView.setText("¥" + balance);
                    canCommit = true;
                } else {
                    String message = result.getString("message");
                    showToast(message);
                    canCommit = true;
                }
            }
        });
    }

}
