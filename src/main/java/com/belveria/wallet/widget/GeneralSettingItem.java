/*
 * Builds a settings list row from the widget_setting_item layout: a left icon, a title, a hint, a
 * right hint, a right icon, an arrow and a divider. The XML constructor reads title, hint and icon
 * attributes and fills the views. The code-only constructor inflates the same layout but leaves
 * the text empty and the icon as defined in the layout. The public setters then show, hide,
 * recolor or refill the child views after construction. Text setters ignore blank input, so they
 * cannot clear a field.
 */
package com.belveria.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.R;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

/**
 * <p>自定义 我的设置 列表item</p>
 */
public class GeneralSettingItem extends LinearLayout {
    private Context context;
    public TextView nameView;
    public TextView hintView;
    private String title;
    private String hint;
    public ImageView iconView;
    public ImageView arrowView;
    public ImageView rightIconView;
    public TextView rightHintView;
    /**
     * Stored by setBgColor and setBgColors but not read anywhere in this class.
     */
    private int bgColor;
    private int iconResId;
    private View dividerView;

    private boolean showDivider = true;
    private ViewGroup container;

    public GeneralSettingItem(Context context) {
        super(context);
        this.context = context;
        initDefaultViews();
    }

    public GeneralSettingItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
        initViews();
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GeneralSettingItem);
        title = typedArray.getString(0);
        hint = typedArray.getString(1);
        // Indices follow the styleable order: 0 title, 1 hint, 2 icon, 3 divider flag.
        showDivider = typedArray.getBoolean(3, true);
        // A row declared in XML without an icon attribute shows ic_launcher.
        iconResId = typedArray.getResourceId(2, R.drawable.ic_launcher);
        typedArray.recycle();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.widget_setting_item, null);
        iconView = (ImageView) view.findViewById(R.id.iv_setting_icon);
        arrowView = (ImageView) view.findViewById(R.id.iv_setting_arrow);
        rightIconView = (ImageView) view.findViewById(R.id.divRightIconIv);
        iconView.setImageDrawable(context.getResources().getDrawable(iconResId));
        nameView = (TextView) view.findViewById(R.id.tv_setting_name);
        nameView.setText(title);
        hintView = (TextView) view.findViewById(R.id.tv_setting_hint);//描述信息
        hintView.setText(hint);
        rightHintView = (TextView) view.findViewById(R.id.tv_hint_right);
        dividerView = view.findViewById(R.id.view_div);

        addView(view);
    }

    private void initDefaultViews() {
        // Without a context there is nothing to inflate from, and every view field stays null. The
        // hide methods check for null, but most setters do not.
        if (context == null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.widget_setting_item, null);
        iconView = (ImageView) view.findViewById(R.id.iv_setting_icon);
        arrowView = (ImageView) view.findViewById(R.id.iv_setting_arrow);
        rightIconView = (ImageView) view.findViewById(R.id.divRightIconIv);
        nameView = (TextView) view.findViewById(R.id.tv_setting_name);//item中文本
        hintView = (TextView) view.findViewById(R.id.tv_setting_hint);
        rightHintView = (TextView) view.findViewById(R.id.tv_hint_right);
        dividerView = view.findViewById(R.id.view_div);//下划线

        addView(view);
    }


    public void hideRightIcon() {
        if (rightIconView != null) {
            rightIconView.setVisibility(GONE);
        }
    }

    public void hideDivider() {
        if (dividerView != null) {
            dividerView.setVisibility(GONE);
        }
    }


    public void hideIcon() {
        if (iconView != null) {
            iconView.setVisibility(GONE);
        }
    }

    public void setSettingIcon(String imgUrl) {
        // Only http(s) URLs are loaded. Any other value leaves the current icon and its visibility
        // unchanged.
        if (iconView != null && StringUtils.isNotBlank(imgUrl)
                && imgUrl.startsWith("http")) {
            iconView.setVisibility(VISIBLE);
            if (getContext() != null) {
                Glide.with(getContext()).load(imgUrl).crossFade().into(iconView);
            }
        }
    }

    public void hideArrow() {
        if (arrowView != null) {
            arrowView.setVisibility(GONE);
        }
    }

    public void setRightIcon(int visible, int drawableId, final ValidationCallback valueCallback) {
        // When the right icon is made visible the arrow is hidden, so the two never show together.
        // Other visibility values leave the arrow as it is.
        if (visible == VISIBLE) {
            hideArrow();
        }
        rightIconView.setVisibility(visible);
        rightIconView.setImageResource(drawableId);
        // With a null callback, any click listener set by an earlier call stays in place.
        if (valueCallback != null) {
            rightIconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    valueCallback.onCancel();
                }
            });
        }
    }

    /**
     * @Description: 动态设置item的提示文字的内容
     */
    public void setSettingHintContent(String hintText) {
        // A blank string keeps the previous hint, so this cannot clear it.
        if (StringUtils.isNotBlank(hintText)) {
            hintView.setText(hintText);
        }

    }

    /**
     * @Description: 动态设置item的标题的文字内容
     */
    public void setSettingName(String nameText) {
        if (StringUtils.isNotBlank(nameText)) {
            nameView.setText(nameText);
        }
    }

    public void setSettingNameColorId(int colorId) {
        // Values of 0 or less are ignored, and anything else is resolved as a color resource id.
        if (colorId > 0) {
            nameView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    public void setSettingRightHintContent(String text) {
        if (StringUtils.isNotBlank(text)) {
            rightHintView.setText(text);
        }
    }

    public void setRightHintWithColor(String text, int colorId) {
        // The color is applied even when the text is blank and the old text is kept.
        setSettingRightHintContent(text);
        rightHintView.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setBgColor(int bgColorId) {
        this.bgColor = bgColorId;
        // The argument is a color resource id, resolved through ContextCompat, not a raw color
        // value.
        findViewById(R.id.rl_setting_item).setBackgroundColor(ContextCompat.getColor(context, bgColorId));
    }

    public void setBgColors(int bgColorId){
        this.bgColor = bgColorId;
        findViewById(R.id.rl_setting_item).setBackgroundColor(ContextCompat.getColor(context, bgColorId));
    }

    public void setTopBackground() {
        // Replaces any background color set by setBgColor or setBgColors with the shape_wallet_top
        // drawable.
        findViewById(R.id.rl_setting_item).setBackgroundResource(R.drawable.shape_wallet_top);
    }

    /**
     * 设置分割线、标题的颜色
     */
    public void setDividerAndNameColor(int dividerColor, int nameColor) {
        dividerView.setBackgroundColor(ContextCompat.getColor(context, dividerColor));
        nameView.setTextColor(ContextCompat.getColor(context, nameColor));
    }

    /**
     * 设置分割线、标题、右边提示的颜色和箭头图片
     */
    public void applyColors(int dividerColor, int nameColor, int arrowColor, int rightHintColor) {
        dividerView.setBackgroundColor(ContextCompat.getColor(context, dividerColor));
        nameView.setTextColor(ContextCompat.getColor(context, nameColor));
        // Despite its name, arrowColor is passed to setImageResource, so it must be a drawable
        // resource id.
        arrowView.setImageResource(arrowColor);
        rightHintView.setTextColor(ContextCompat.getColor(context, rightHintColor));
    }

}
