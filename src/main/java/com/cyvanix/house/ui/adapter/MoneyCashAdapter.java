/*
 * Lists cash records in a RecyclerView for display only; its rows have no click handling.
 * createHolder inflates each row. bindItem writes name, status, amount, fee rate, actual amount,
 * card, phone and apply time from a CashData entry.
 */
package com.cyvanix.house.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvanix.house.R;
import com.cyvanix.house.beans.profit.CashData;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import unnamed.StringUtils;

public class MoneyCashAdapter extends RecyclerView.Adapter {

    private Context context;
    private final ArrayList<CashData> items;

    public MoneyCashAdapter(Context context,ArrayList<CashData> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder cashHolder,int i) {
        bindItem((CashHolder) cashHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,int i) {
        return createHolder(viewGroup,i);
    }

    /**
     * Every text is set on each bind, so recycled rows show only the current entry.
     */
    public void bindItem(CashHolder cashHolder,int position) {
        CashData data = items.get(position);
        cashHolder.name.setText(data.getName());
        // A null type throws here. Types "1" and "2" pick the first two fixed status labels, and
        // any other value, including an empty one, falls to the third.
        if (data.getType().equals("1")){
            cashHolder.type.setText("审核中");
        }else if (data.getType().equals("2")){
            cashHolder.type.setText("审核通过");
        }else {
            cashHolder.type.setText("系统处理中");
        }
        cashHolder.money.setText(""+data.getMoney());
        // An empty rate shows "0.0%"; otherwise the raw rate gets a percent sign, so "0.6" shows
        // "0.6%".
        cashHolder.rate.setText(StringUtils.isEmpty(data.getRate())?"0.0%":data.getRate()+"%");
        // When money_rate is exactly 0.0 this shows the same text as the amount field; any other
        // value, e.g. 99.4, is shown as is.
        cashHolder.actualMoney.setText(data.getMoney_rate()==0.0?""+data.getMoney():""+data.getMoney_rate());
        cashHolder.cardNumber.setText(data.getBankcard());
        cashHolder.phone.setText(data.getPhone());
        cashHolder.applyTime.setText(data.getApply_time());
    }

    public CashHolder createHolder(ViewGroup viewGroup,int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cash_item,viewGroup,false);
        return new CashHolder(view);
    }

    /**
     * xUtils injects these fields in the constructor by finding each annotated id in the row.
     */
    class CashHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.cash_item_name)
        TextView name;
        @ViewInject(R.id.cash_item_type)
        TextView type;
        @ViewInject(R.id.cash_item_money)
        TextView money;
        @ViewInject(R.id.cash_item_feilv)
        TextView rate;
        @ViewInject(R.id.cash_item_shiji)
        TextView actualMoney;
        @ViewInject(R.id.cash_item_kahao)
        TextView cardNumber;
        @ViewInject(R.id.cash_item_phone)
        TextView phone;
        @ViewInject(R.id.cash_item_time)
        TextView applyTime;

        public CashHolder(View view) {
            super(view);
            x.view().inject(this,view);
        }
    }
}
