/*
 * Builds a compound input field from the widget_general_my_edit layout: an EditText, an optional
 * right icon, a hidden left icon and a hidden country-code area. The XML constructor reads icon,
 * hint and input type before initView, because initView uses those fields to configure the views.
 * The one-argument constructor skips the attributes, so its icon is hidden, its hint is null and
 * it keeps TYPE_TEXT. The phone type adds a watcher that cuts input to maxPhoneLength characters,
 * and callers can reach the EditText directly or through small wrappers.
 */
package com.belveria.wallet.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

/**
 * <p>TextView + EditText 输入框</p>
 */
public class GeneralMyCombinEdit extends RelativeLayout {
    /**
     * These codes must match the integer values of the styleable input-type attribute read in
     * initAttributes.
     */
    private final int TYPE_NUMBER = 0;//数字键盘
    private final int TYPE_PHONE = 1;//手机号码
    private final int TYPE_TEXT = 2;//文字或混合
    private final int TYPE_EMAIL = 3;//邮箱格式
    private final int TYPE_PASSWORD = 4;
    private final int TYPE_DECIMAL = 5;//有小数点的数字键盘
    private final String TAG = "GeneralMyCombinEdit";


    private Context context;
    private EditText editText;
    private Drawable iconDrawable;
    private String hint;
    private ImageView icon;
    private ImageView leftIcon;
    /**
     * This default only applies to the code-only constructor. When the XML attribute is missing,
     * getInt(2, 0) returns 0, so XML instances get the number keyboard.
     */
    private int inputType = TYPE_TEXT;
    /**
     * The phone watcher reads this field on every change, so a later setMaxPhoneLengthLimitation
     * call takes effect immediately. A value of 0 or less turns truncation off.
     */
    private int maxPhoneLength = 11;

    private LinearLayout regionLayout;//国家区域代码的layout

    private TextView regionNumView;//显示国家的区域代码


    public GeneralMyCombinEdit(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GeneralMyCombinEdit(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
        initView();
    }

    public void setMaxPhoneLengthLimitation(int maxLength){
        maxPhoneLength=maxLength;
    }


    /**
     * <p>初始化默认属性</p>
     */
    private void initAttributes(AttributeSet attrs) {
        // Indices 0, 1 and 2 follow the order of the GeneralMyCombinEdit styleable attributes,
        // which gives drawable, hint and input type.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GeneralMyCombinEdit);
        iconDrawable = typedArray.getDrawable(0);
        hint = typedArray.getString(1);
        inputType = typedArray.getInt(2, 0);
        typedArray.recycle();
    }

    public ImageView getIcon() {
        return icon;
    }

    public void showLeftIcon(int iconId,boolean show){
        // The left icon is shown only with a positive resource id and show set to true. Any other
        // combination hides it.
        if(iconId>0&&leftIcon!=null&&show){
            leftIcon.setVisibility(VISIBLE);
            leftIcon.setImageResource(iconId);
        }else{
            if(leftIcon!=null)
                leftIcon.setVisibility(GONE);
        }
    }

    /**
     * <p>绑定控件属性到xml文件</p>
     */
    private void initView() {
        // Inflating with a null root ignores the layout's root layout_ attributes. addView then
        // attaches the view with default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_general_my_edit, null);
        regionLayout = (LinearLayout) view.findViewById(R.id.ll_region);
        regionNumView = (TextView) view.findViewById(R.id.tv_region_num);
        editText = (EditText) view.findViewById(R.id.et_hint);
        icon = (ImageView) view.findViewById(R.id.tv_icon);
        leftIcon = (ImageView) view.findViewById(R.id.leftIv);
        if (iconDrawable != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(iconDrawable);
        } else {
            icon.setVisibility(GONE);
        }
        editText.setHint(hint);
        if (inputType == TYPE_NUMBER) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == TYPE_PHONE) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Calling setText here fires the watcher again, but the new text is exactly
                    // maxPhoneLength long, so the second pass changes nothing. For example,
                    // pasting 13 digits with a limit of 11 keeps the first 11 and puts the cursor
                    // at the end.
                    if (StringUtils.isNotBlank(charSequence.toString())&&maxPhoneLength>0&&charSequence.length() > maxPhoneLength) {
                        editText.setText(charSequence.subSequence(0, maxPhoneLength));
                        editText.setSelection(maxPhoneLength);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    LogUtils.debug(TAG,editText.getInputType()+"afterTextChanged——>"+editable.toString());
                }
            });
        } else if (inputType == TYPE_TEXT) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == TYPE_EMAIL) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (inputType == TYPE_PASSWORD) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (inputType == TYPE_DECIMAL) {
            LogUtils.debug(TAG,"type类型为——>inputType_numberDecimal");
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // All lookups above run on the inflated view before it is attached, so each reference
        // field is set by the end of construction.
        addView(view);
    }

    public void addTextWatcher(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setEditable(boolean editable) {
        if (editText != null)
            editText.setEnabled(editable);
    }

    public int getEditLength() {
        return editText.length();
    }

    /**
     * Leading and trailing spaces are removed. getEditContentNotTrim returns the raw text.
     */
    public String getEditContent() {
        return editText.getText().toString().trim();
    }

    public String getEditContentNotTrim() {
        return editText.getText().toString();
    }

    public EditText getEditText(){
        return editText;
    }

    public void setContent(String content) {
        // In phone mode this also passes through the truncation watcher, so overlong content is
        // cut.
        editText.setText(content);
    }

    public void setSelection(int selection) {
        if (editText != null)
            editText.setSelection(selection);
    }

    /**
     * @Description: 显示输入框左边的国家区域代码布局
     */
    public void showRegionLayout() {
        if (regionLayout != null) {
            regionLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * @Description: 设置国家区域代码布局的点击回调
     */
    public void setRegionLlClickListener(final ValidationCallback validationCallback) {
        // A click on the country-code area calls onCancel on the callback. The callback is kept
        // until replaced.
        regionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                validationCallback.onCancel();
            }
        });
    }

    public void setRegionNumView(String number) {
        if (regionNumView != null) {
            Log.e("GerneralMyCombinEdit", number);
            regionNumView.setText(number);
        }
    }


    public void setFocusChangeListener(final FocusChangeListener focusChangeListener) {
        if (editText != null) {
            // The wrapper forwards every focus gain and loss, and it replaces any focus listener
            // set earlier.
            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    focusChangeListener.onFocusChanged(view, b);
                }
            });
        }
    }

    /**
     * Returns the same EditText as getEditText.
     */
    public EditText getTvEditHint() {
        return editText;
    }

    public interface FocusChangeListener {
        void onFocusChanged(View view, boolean hasFocus);
    }

}
