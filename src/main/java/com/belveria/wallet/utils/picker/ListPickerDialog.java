/*
 * Shows a bottom sheet with a non-looping wheel of the given strings and reports the chosen index,
 * not the text, to the callback on submit. A null list or Activity returns without showing
 * anything.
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
import com.weigan.loopview.OnItemSelectedListener;

import java.util.List;

public class ListPickerDialog {
    public static void showListPicker(final Activity context, final List<String> list, String title, final ValidationCallback<Integer> callback) {
        if (list == null || context == null) return;
        // A one-element array lets the anonymous listener update the choice held in a final local.
        // It starts at 0, so submitting without scrolling yields index 0.
        final int selected[] = new int[]{0};
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_wheel, null);
        dialog.setContentView(view);
        final LoopView loopView = view.findViewById(R.id.loopView);
        TextView cancelTv = view.findViewById(R.id.cancelTv);
        TextView submitTv = view.findViewById(R.id.submitTv);
        TextView titleTv = view.findViewById(R.id.titleTv);
        // A null or blank title is shown as empty text.
        if (!StringUtils.isNotBlank(title)) {
            title = "";
        }
        titleTv.setText(title);
        loopView.setItems(list);
        loopView.setInitPosition(selected[0]);
        loopView.setTextSize(21);
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selected[0] = index;
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback, a submit tap does nothing and the sheet stays open, while
                // cancel still closes it.
                if (callback == null) return;
                dialog.dismiss();
                callback.onSuccess(selected[0]);
            }
        });

        dialog.show();
    }
}
