/*
 * Builds a search-style input from an inflated layout: an EditText between a left and a right
 * ImageView inside a LinearLayout, which is added to this FrameLayout. The two-argument
 * constructor reads the XML attributes into fields, and initView then applies the hint, icons and
 * input type from them. The one-argument constructor does neither, so the child views stay null,
 * and the public setters check for that. Edits pass through one or two TextWatchers that truncate
 * long input, show or hide the right icon and forward each change to the stored
 * SearchEditTextListener, which is read from its field at event time.
 */
package com.belveria.wallet.widget.combineedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

/**
 * 自定义输入框
 */
public class CombineSearchEditText extends FrameLayout {
    private static final String TAG = "CombineSearchEditText";
    /**
     * These values are compared against the integer read from attribute index 5 in setupInputType,
     * so they must match the values the layout XML passes for that attribute.
     */
    private final int modeNumber = 0;
    private final int modePhone = 1;
    private final int modeText = 2;
    //email
    private final int modeEmail = 3;
    //password
    private final int modePassword = 4;
    private final int modeDecimal = 5;
    /**
     * Hint size in sp. It applies only to the hint set from XML; setHintContent sets a hint at the
     * EditText's own text size.
     */
    private final int hintTextSize = 12;
    private Drawable leftIcon;
    private Drawable rightIcon;
    private String hint;
    private String text;
    //最大长度限制 -1表示不限制
    private int maxLength = -1;
    //输入类型
    private int inputMode = modeText;
    private Context context;
    private int maxPhoneLength = 11;
    // input layout and fields
    private EditText contentEditText;
    private LinearLayout searchLayout;
    private ImageView leftImageView, rightImageView;
    private SearchEditTextListener listener;

    /**
     * Skips readAttributes and initView, so no child views exist. getContent then returns "" and
     * the setters do nothing.
     */
    public CombineSearchEditText(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public CombineSearchEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        initView();
    }

    /**
     * The stored listener is read by the text watcher and the icon click handlers when each event
     * fires, so it can be set or replaced after construction. It is separate from the listener
     * passed to setSearchKeyDownListener.
     */
    public void setCombineSearchEditTextListener(SearchEditTextListener listener) {
        this.listener = listener;
    }

    /**
     * 键盘搜索键监听器
     *
     * @param listener EditText改变事件监听器
     */
    public void setSearchKeyDownListener(@NonNull final SearchEditTextListener listener) {
        // Uses the listener passed in, not the stored one. Only IME_ACTION_SEARCH is consumed by
        // returning true; other actions return false, so the default editor handling still runs.
        // This does nothing on an instance built with the one-argument constructor.
        if (contentEditText != null) {
            contentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        listener.onSearchAction();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 设置手机号码最大长度 不设置默认是11位
     *
     * @param length 设置的最大长度值
     */
    public void setMaxPhoneLengthLimitation(int length) {
        // Input longer than a positive value is truncated to that value. The watcher reads this
        // field on each change, so it may be set at any time.
        this.maxPhoneLength = length;
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs, R.styleable.CombineSearchEditText);
        // The numeric indices are positions in the R.styleable.CombineSearchEditText array, so
        // they must follow the order of its declared attributes: hint 0, max length 1, text 2,
        // left icon 3, right icon 4, input mode 5.
        text = attributeArray.getString(2);
        hint = attributeArray.getString(0);
        leftIcon = attributeArray.getDrawable(3);
        rightIcon = attributeArray.getDrawable(4);
        // Defaults to modeText (2). A value outside 0 to 5 matches no branch in setupInputType, so
        // the EditText keeps its layout's input type while the general watcher is still added.
        inputMode = attributeArray.getInt(5, modeText);
        // The watcher checks maxLength > 0, so 0 and every negative value also mean no limit.
        maxLength = attributeArray.getInt(1, -1);
        attributeArray.recycle();
    }

    private void initView() {
        // Inflating with a null root drops the root's layout_* attributes, so addView gives the
        // view FrameLayout's default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_search, null);
        searchLayout = (LinearLayout) view.findViewById(R.id.parentLl);
        contentEditText = (EditText) view.findViewById(R.id.contentEt);
        leftImageView = (ImageView) view.findViewById(R.id.leftIv);
        rightImageView = (ImageView) view.findViewById(R.id.rightIv);

        // SpannableString does not accept null, so a layout without the hint attribute shows none.
        if (hint != null) {
            setHintWithSize(contentEditText, hint, hintTextSize);
        }

        // These visibilities are only the starting state; the general text watcher changes the
        // right icon's visibility on every edit.
        setupIcons();

        setupInputType();

        addView(view);
    }

    private void setupInputType() {
        if (inputMode == modeNumber) {
            contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputMode == modePhone) {
            // In phone mode this watcher is registered before the general one below, so it
            // truncates first. Its setText re-enters the watcher with maxPhoneLength characters,
            // which stops the recursion. For example, pasting 13 digits keeps the first 11 with the
            // cursor at 11 by default.
            contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            contentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (StringUtils.isNotBlank(charSequence.toString())) {
                        if (maxPhoneLength > 0 && charSequence.length() > maxPhoneLength) {
                            contentEditText.setText(charSequence.subSequence(0, maxPhoneLength));
                            // Puts the cursor at the end of the truncated text; without this,
                            // setText would leave it at the start.
                            contentEditText.setSelection(maxPhoneLength);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } else if (inputMode == modeText) {
            contentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputMode == modeEmail) {
            contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (inputMode == modePassword) {
            contentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (inputMode == modeDecimal) {
            LogUtils.log(TAG, "type类型为——>inputType_numberDecimal");
            // The decimal flag only modifies a number class, so it is combined with
            // TYPE_CLASS_NUMBER here.
            contentEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }

        // Added for every input mode, including values that match no branch above.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // INVISIBLE keeps the icon's space in the row, so the text field does not shift as
                // the icon appears and disappears.
                if (charSequence != null && charSequence.length() > 0) {
                    if (rightImageView != null) {
                        rightImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (rightImageView != null) {
                        rightImageView.setVisibility(View.INVISIBLE);
                    }
                }

                // The maxLength limit is enforced only while a listener is set. For example, with
                // maxLength 6, pasting "12345678" makes setText re-enter this watcher with
                // "123456". That nested call does not truncate but notifies the listener first.
                // This outer call then notifies it again with the truncated text, but with the
                // original start, before and count.
                if (listener != null) {
                    //最大值限制
                    if (maxLength > 0 && contentEditText != null && charSequence != null && charSequence.length() > maxLength) {
                        charSequence = charSequence.subSequence(0, maxLength);
                        contentEditText.setText(charSequence.toString());
                        contentEditText.setSelection(maxLength);
                    }
                    listener.onTextChanged(charSequence, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void setupIcons() {
        // left icon
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLeftIconClick();
                }
            }
        });
        if (leftIcon != null) {
            leftImageView.setVisibility(View.VISIBLE);
            leftImageView.setImageDrawable(leftIcon);
        } else {
            leftImageView.setVisibility(View.GONE);
        }
        //right icon
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentEditText != null) {
                    // setText fires the general watcher, so the listener receives onTextChanged
                    // with empty text before onRightIconClick.
                    contentEditText.setText("");
                }

                if (rightImageView != null) {
                    rightImageView.setVisibility(INVISIBLE);
                }

                if (listener != null) {
                    listener.onRightIconClick();
                }
            }
        });
        if (rightIcon != null) {
            rightImageView.setVisibility(VISIBLE);
            rightImageView.setImageDrawable(rightIcon);
        } else {
            rightImageView.setVisibility(View.GONE);
        }
    }


    public void setHintWithSize(EditText editText, String hintStr, int hintTextSize) {
        SpannableString ss = new SpannableString(hintStr);//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(hintTextSize, true);//设置字体大小 true表示单位是sp
        // The span covers the whole string, so every hint character is drawn at hintTextSize; the
        // true flag on the span makes the unit sp.
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    /**
     * Set EditText content
     *
     * @param text content
     */
    public void setContent(String text) {
        // A null argument is ignored rather than clearing the field. Text set here passes through
        // the same watchers as typed text, so truncation and callbacks apply.
        if (contentEditText != null && text != null) {
            contentEditText.setText(text);
        }
    }

    /**
     * 设置hint
     *
     * @param hint hint
     */
    public void setHintContent(String hint) {
        if (contentEditText != null && hint != null) {
            // The plain string carries no size span, so this hint is shown at the EditText's text
            // size, not at hintTextSize.
            contentEditText.setHint(hint);
        }
    }

    /**
     * Get EditText content value
     *
     * @return value
     */
    public String getContent() {
        return contentEditText == null ? "" : contentEditText.getText().toString();
    }


    public void setLeftIcon(int resourceId) {
        // Accepts 0, unlike setSearchViewBackgroundResource, which ignores it.
        if (leftImageView != null && resourceId >= 0) {
            leftImageView.setImageResource(resourceId);
        }
    }

    public void setLeftIconVisible(boolean visible) {
        if (leftImageView == null) return;
        // false uses GONE, so the EditText takes over the icon's space.
        leftImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSearchViewBackgroundResource(int resourceId) {
        // Resource id 0 is ignored, which keeps the current background.
        if (resourceId > 0 && searchLayout != null) {
            searchLayout.setBackgroundResource(resourceId);
        }
    }
}
