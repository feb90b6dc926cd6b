/*
 * Each public method builds a NumberPicker for the given range and start value, places it in an
 * AlertDialog with a confirm and a cancel button, and attaches a listener that copies the picker's
 * choice into the TextView. The dialog is returned without being shown, so the caller must call
 * show(). Cancel has no listener: it only closes the dialog and leaves the TextView as it was.
 */
package com.belnevia.jass.myapp_belnevia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 选择数值或文字的对话框，确定后把选择写入TextView
 */
public class MyAlertDialog {

    //数值选择，如身高、体重
    public static AlertDialog creatNumPickDialog(String title, int max, int min, int value, final TextView textView, Context context) {
        final NumberPicker picker = creatPicker(max, min, value, context);
        return creatDialog(title, picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the picker when the button is pressed, not when the dialog is built, so
                // the value the user scrolled to is written, as decimal text.
                textView.setText(String.valueOf(picker.getValue()));
            }
        }, context);
    }

    //文字选择，如性别：max、min、value为items的下标
    public static AlertDialog creatTextDialog(String title, int max, int min, int value, final String[] items, final TextView textView, Context context) {
        final NumberPicker picker = creatPicker(max, min, value, context);
        picker.setDisplayedValues(items);
        return creatDialog(title, picker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picker value is used as an index into items, so with min 0, max 1 and items
                // {"M", "F"}, a choice of 1 writes "F"; min and max must stay inside the bounds of
                // items.
                textView.setText(items[picker.getValue()]);
            }
        }, context);
    }

    private static NumberPicker creatPicker(int max, int min, int value, Context context) {
        NumberPicker picker = new NumberPicker(context);
        // The range is set before the value because NumberPicker clamps setValue into the current
        // range, and that range is 0..0 until it is set. Android rejects a negative min or max.
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private static AlertDialog creatDialog(String title, NumberPicker picker, DialogInterface.OnClickListener ok, Context context) {
        return new AlertDialog.Builder(context).setTitle(title).setView(picker)
                .setPositiveButton("确定", ok).setNegativeButton("取消", null).create();
    }
}
