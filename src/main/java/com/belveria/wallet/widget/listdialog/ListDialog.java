/*
 * Shows a dialog with a title, a close icon and a list of strings supplied by ItemListAdapter. The
 * constructor builds the views first and then the list, so that listView exists before the adapter
 * is attached. Tapping a row reports its index through ValidationCallback.onSuccess and dismisses
 * the dialog, while the close icon only dismisses. Each time the window gains focus, the dialog is
 * resized relative to the screen.
 */
package com.belveria.wallet.widget.listdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选对话框界面
 */
public class ListDialog extends Dialog {
    public static final String TAG = "ListViewDialog";

    private final Context context;
    private List<String> items = new ArrayList<>();
    private String selectedValue = "";
    private ValidationCallback<Integer> callback;
    private ListView listView;
    private TextView titleTextView;
    private ImageView closeImageView;

    public ListDialog(Context context, List<String> items, String selectedValue, ValidationCallback<Integer> callback) {
        super(context);
        this.context = context;
        this.items = items;
        this.selectedValue = selectedValue;
        this.callback = callback;
        // Only taps outside the dialog are blocked from dismissing it; the back key still cancels
        // it under Dialog's default cancelable setting.
        setCanceledOnTouchOutside(false);
        initView();
        initListView();
    }

    /**
     * Initializes the layout of the view
     */
    private void initView() {
        View view = View.inflate(context, R.layout.location_listview, null);
        titleTextView = (TextView) view.findViewById(R.id.titleTv);
        closeImageView = (ImageView) view.findViewById(R.id.crossIv);
        // On API 19 and below, the custom title view is hidden and the same text goes into the
        // window title instead. The setText below still runs on the hidden view.
        if (Build.VERSION.SDK_INT <= 19) {
            titleTextView.setVisibility(View.GONE);
            setTitle(R.string.select_address);
        }
        titleTextView.setText(R.string.select_address);
        listView = (ListView) view.findViewById(R.id.lv);
        setContentView(view);
        bindCloseClick();
    }

    /**
     * Binds a handler to the close ImageView which will dismiss the dialog when it is clicked
     */
    private void bindCloseClick() {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses without calling the callback, so the caller gets no result for this
                // path.
                ListDialog.this.dismiss();
            }
        });
    }

    /**
     * Binds the ItemListAdapter to the ListView
     */
    private void initListView() {
        LogUtils.log(TAG, "initListView");
        ItemListAdapter adapter = new ItemListAdapter(context, items, selectedValue);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback receives the index rather than the string, so the caller must map
                // it back through its own list. A position at or beyond the list size is only
                // logged, and the dialog stays open.
                if (position < items.size()) {
                    callback.onSuccess(position);
                    ListDialog.this.dismiss();
                } else {
                    LogUtils.log(TAG, "当前list数据有误，size不能小于返回的position");
                }
            }
        });
    }

    /**
     * When the dialog's window gains focus, its size is adjusted relative to the screen size
     *
     * @param hasFocus True to indicate the window has focus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus loss is ignored. Resizing repeats every time the window regains focus, which keeps
        // the size tied to the current screen metrics.
        if (!hasFocus) {
            return;
        }
        adjustWindowSize();
    }

    /**
     * Dynamically resizes the dialog to fit relative to the screen
     */
    private void adjustWindowSize() {
        Window window = getWindow();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // Adjusting the dialog height
        int decorViewHeight = window.getDecorView().getHeight();
        // The height is capped only when the decor view is at least 60 percent of the screen
        // height; shorter dialogs keep their natural height. For example, on a 2000 px screen the
        // cap is 1200, so a decor view of 1500 becomes 1200 while one of 900 is unchanged.
        if (decorViewHeight >= (int) (dm.heightPixels * 0.6)) {
            params.height = (int) (dm.heightPixels * 0.6);
        }
        // Adjusting the dialog width
        params.width = (int) (dm.widthPixels * 0.8);
        // The changed params take effect only when they are passed back to the window here.
        window.setAttributes(params);
    }
}
