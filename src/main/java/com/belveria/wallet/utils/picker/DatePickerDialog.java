/*
 * Shows a bottom-anchored date picker dialog and reports the confirmed date to the callback as
 * formatted text. The constructor builds the picker once and keeps it in pickerView.
 * setSelectedDate then positions the wheels and shows it, and dismiss hides it. With a null
 * Activity no picker is built, so both later calls do nothing.
 */
package com.belveria.wallet.utils.picker;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.belveria.wallet.R;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog {
    private com.bigkoo.pickerview.view.TimePickerView pickerView;
    /**
     * Must be non-null, since the select listener calls onSuccess without a check.
     */
    private ValidationCallback<String> callback;

    public DatePickerDialog(Activity context, ValidationCallback<String> callback) {
        this.callback = callback;
        buildPicker(context);
    }

    /**
     * Returns null and leaves pickerView null when context is null; the constructor ignores the
     * return value.
     */
    private com.bigkoo.pickerview.view.TimePickerView buildPicker(final Activity context) {
        if (context == null) return null;
        // The chain shows only year, month and day wheels, because the six setType flags run from
        // year to second. It opens as a dialog, and the empty labels drop the unit text beside
        // each wheel.
        pickerView = new com.bigkoo.pickerview.builder.TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The callback receives the date as text, formatted by StringUtils.formatDate.
                callback.onSuccess(StringUtils.formatDate(date));
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setCancelColor(ContextCompat.getColor(context, R.color.font_grey))
                .setLabel("", "", "", "", "", "")
                .setSubmitText(context.getString(R.string.confirm))
                .setCancelText(context.getString(R.string.cancel))
                .build();

        // These layout changes apply only when the built picker exposes a Dialog. The container is
        // stretched full width at the bottom with no side margins, and the window gets a light 0.1
        // dim.
        Dialog mDialog = pickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1F);
            }
        }
        return pickerView;
    }

    /**
     * Parses date with StringUtils.parseDate and moves the wheels to it; if parsing or setting
     * throws, the error is printed and the picker still opens on its current date.
     */
    public void setSelectedDate(String date) {
        if (pickerView == null) return;
        try {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(StringUtils.parseDate(date));
            pickerView.setDate(selectedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pickerView.show();
    }

    public void dismiss() {
        if (pickerView != null) {
            pickerView.dismiss();
        }
    }
}
