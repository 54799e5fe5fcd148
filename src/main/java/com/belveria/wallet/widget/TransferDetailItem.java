/*
 * A row showing a title and a content text, inflated from a layout and added as this
 * LinearLayout's only child. In the two-argument constructor, the title, content and content
 * colour come from XML attributes. setContent replaces the content text later.
 */
package com.belveria.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;

public class TransferDetailItem extends LinearLayout {
    
    private Context context;
    private TextView nameView;
    private TextView contentView;
    
    private String titleText;
    private String contentText;
    private int contentColor;
    
    public TransferDetailItem(Context context) {
        // This constructor inflates no row and reads no attributes.
        super(context);
        this.context = context;
    }
    
    public TransferDetailItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initView();
    }
    
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TransferDetailItem);
        titleText = array.getString(0);
        contentText = array.getString(1);
        // Falls back to FONT_BLACK when no colour attribute is given. Missing title or content
        // strings are null, which TextView shows as empty.
        contentColor = array.getColor(2, getResources().getColor(R.color.FONT_BLACK));
        array.recycle();
    }
    
    
    private void initView() {
        // With a null root, the layout params of the inflated root are not applied. addView then
        // gives the row this LinearLayout's default params.
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_transfer_detail_item, null);
        nameView = rootView.findViewById(R.id.tv_detail_name);
        nameView.setText(titleText);
        contentView = rootView.findViewById(R.id.tv_detail_content);
        contentView.setText(contentText);
        contentView.setTextColor(contentColor);
        addView(rootView);
    }
    
    /**
     * 设置内容
     */
    public void setContent(String content) {
        contentView.setText(content);
    }
    
    
}
