/*
 * Builds an AlertDialog with two NumberPickers over the same 50 discount strings, one for the
 * member and one for the diamond member. Both start at the values passed in. OK turns the picked
 * indexes back into text and hands the pair to choose, which stores it for the getters and calls
 * back the activity.
 */
package com.cyvanix.house.ui.view.bounced;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Arrays;

import unnamed.OnActionListener;

/**
 * Dialog choosing the member and the diamond-member discount (5.0 to 9.9 折). It keeps the chosen
 * pair and calls the activity's OnActionListener.onFinish().
 */
public class BouncedDiscount {

    private final Activity activity;
    /**
     * Index i holds the discount for 50 + i tenths, filled in the constructor.
     */
    private final String[] discounts = new String[50];
    /**
     * Empty until a choice is made or set.
     */
    private String memberDiscount = "";
    private String diamondDiscount = "";

    public BouncedDiscount(Activity activity) {
        this.activity = activity;
        for (int i = 0; i < discounts.length; i++) {
            // Integer division gives the whole part and the remainder gives the tenth: i = 7 gives
            // 57, so 57 / 10 = 5 and 57 % 10 = 7, making "5.7"; i = 49 gives "9.9".
            discounts[i] = (50 + i) / 10 + "." + (50 + i) % 10;
        }
    }

    public String getMemberDiscount() {
        return memberDiscount;
    }

    public void setMemberDiscount(String memberDiscount) {
        this.memberDiscount = memberDiscount;
    }

    public String getDiamondDiscount() {
        return diamondDiscount;
    }

    public void setDiamondDiscount(String diamondDiscount) {
        this.diamondDiscount = diamondDiscount;
    }

    /**
     * Shows both pickers set to the given discounts; OK keeps the picked pair.
     */
    public void showDiscountDialog(String member, String diamond) {
        // Each picker's index maps straight into discounts, since both range from 0 to 49.
        final NumberPicker memberPicker = createPicker(member);
        final NumberPicker diamondPicker = createPicker(diamond);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.addView(createColumn("大众会员", memberPicker));
        layout.addView(createColumn("钻石会员", diamondPicker));
        new AlertDialog.Builder(activity)
                .setTitle("选择折扣")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picker values are indexes, turned back into text through the same array.
                        choose(discounts[memberPicker.getValue()], discounts[diamondPicker.getValue()]);
                    }
                })
                .show();
    }

    /**
     * What the OK button does: keeps the pair and tells the activity.
     */
    public void choose(String member, String diamond) {
        // The activity must implement OnActionListener, or the cast after these assignments throws
        // ClassCastException.
        memberDiscount = member;
        diamondDiscount = diamond;
        ((OnActionListener) activity).onFinish();
    }

    private NumberPicker createPicker(String value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(0);
        picker.setMaxValue(discounts.length - 1);
        // The displayed values replace the numbers 0 to 49 on screen, while getValue still returns
        // the index.
        picker.setDisplayedValues(discounts);
        // A discount not in the list (none chosen yet) starts at the first one.
        picker.setValue(Math.max(0, Arrays.asList(discounts).indexOf(value)));
        // Blocking descendant focus keeps the picker's text field from taking focus, so values are
        // scrolled rather than typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private LinearLayout createColumn(String label, NumberPicker picker) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding is in pixels.
        column.setPadding(20, 20, 20, 0);
        TextView title = new TextView(activity);
        title.setText(label);
        column.addView(title);
        column.addView(picker);
        return column;
    }
}
