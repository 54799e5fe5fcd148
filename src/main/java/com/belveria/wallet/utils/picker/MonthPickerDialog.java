/*
 * Shows a bottom sheet wheel of month labels from January 2019 up to the current month and passes
 * the confirmed label to the callback.
 */
package com.belveria.wallet.utils.picker;

import android.app.Activity;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthPickerDialog {
    public static void showMonthPicker(final Activity context, final String selectedDate, final ValidationCallback<String> callback) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wheel, null);
        dialog.setContentView(view);
        final LoopView loopView = view.findViewById(R.id.loopView);
        TextView cancelTv = view.findViewById(R.id.cancelTv);
        final List<String> months = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 to get 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int sel = 0;
        // Labels read like 2019年03月, while selectedDate is matched as year plus two-digit month.
        // For example "202003" lands at index 14, after the 12 months of 2019 and January and
        // February 2020.
        for (int i = 2019; i <= year; i++) {
            for (int j = 1; j <= 12; j++) {
                String index = j < 10 ? ("0" + j) : j + "";
                months.add(i + "年" + index + "月");
                if ((i + index).equals(selectedDate)) {
                    sel = (months.size() - 1);
                }
                // Stops the inner loop at the current month; the outer loop ends too, since i
                // already equals year.
                if (i == year && j == month)
                    break;
            }
        }
        int initPosition = 0;
        // A blank selectedDate starts on the newest month, while one that matches nothing starts
        // on index 0.
        if (StringUtils.isBlank(selectedDate) && months.size() > 0) {
            initPosition = (months.size() - 1);
        } else {
            initPosition = sel;
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView submitTv = view.findViewById(R.id.submitTv);
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the label text such as 2019年03月, not the compact form used for matching.
                String item = months.get(loopView.getSelectedItem());
                callback.onSuccess(item);
                dialog.dismiss();
            }
        });
        loopView.setItems(months);
        loopView.setInitPosition(initPosition);
        loopView.setTextSize(21);
        loopView.setNotLoop();

        dialog.show();
    }
}
