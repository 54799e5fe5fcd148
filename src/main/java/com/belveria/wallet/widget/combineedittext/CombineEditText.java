/*
 * Builds a labelled input row. The two-argument constructor reads layout attributes into fields,
 * inflates a layout, and then configures the title, subtitle, unit, two icons and the edit field
 * from those fields. Text watchers added during setup enforce the phone and maximum lengths,
 * toggle a clear button on the left icon, and forward each change to the registered
 * SearchEditTextListener, which also receives icon clicks. Public setters later adjust the same
 * child views. Several of them return early while a view is null, which is the state the
 * one-argument constructor leaves, since it inflates nothing.
 */
package com.belveria.wallet.widget.combineedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CombineEditText extends FrameLayout {
    private static final String TAG = "CombineEditText";
    private TextView titleTv;
    private TextView subTitleTv;
    private TextView unitTv;
    private EditText contentEt;
    private ImageView leftIv;
    private ImageView rightIv;
    private Context context;

    /**
     * Receives text changes after any maxCount truncation, plus left and right icon clicks; it may
     * be null, and each use checks for that.
     */
    private SearchEditTextListener listener;

    //type定义
    private final int typeNumber = 0;
    /**
     * Codes 0 to 5 match the integer read from the input-type attribute; initInputType compares
     * against them, and any other value leaves the EditText's type as the layout set it while
     * still adding the length watcher.
     */
    private final int typePhone = 1;
    private final int typeText = 2;
    private final int typePassword = 3;
    private final int typeMoney = 4;
    //数字，小数
    private final int typeDecimal = 5;

    private Drawable rightDrawable;
    private Drawable leftDrawable;

    private String title;
    private String subTitle;
    private String content;
    private String hint;
    private String unit;
    /**
     * Hint size in dp, applied once in initView through setHintSize.
     */
    private final int hintSize = 12;
    /**
     * -1 is the default when the attribute is absent; any value of 0 or less disables truncation
     * in the length watcher.
     */
    private int maxCount = -1;
    private int inputType = typeText;
    private LinearLayout bodyLayout;
    private boolean deleteBtnEnabled = false;

    /**
     * White is both the attribute default and the "not set" marker, so initView applies the color
     * only when it differs from white.
     */
    private int textColor = Color.BLUE;

    /**
     * Only the value 11 enables truncation in the phone watcher; any other value just moves the
     * cursor to the end.
     */
    private int maxPhoneLength = 11;

    public CombineEditText(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor builds the children, and attributes must be read first because
     * initView consumes the fields they fill.
     */
    public CombineEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(attrs);
        initView();
    }

    public void setCombineEditTextListener(SearchEditTextListener listener) {
        this.listener = listener;
    }

    public void setMaxPhoneLengthLimitation(int length) {
        maxPhoneLength = length;
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CombineEditText);
        // Indices are positions within the R.styleable.CombineEditText array, so they follow the
        // attribute order declared there; recycle must come after the last read.
        textColor = typedArray.getColor(9, Color.WHITE);
        title = typedArray.getString(0);
        subTitle = typedArray.getString(1);
        content = typedArray.getString(4);
        hint = typedArray.getString(2);
        unit = typedArray.getString(5);
        leftDrawable = typedArray.getDrawable(6);
        rightDrawable = typedArray.getDrawable(7);
        // The default of 2 makes the field plain text.
        inputType = typedArray.getInt(10, typeText);
        deleteBtnEnabled = typedArray.getBoolean(8, false);
        maxCount = typedArray.getInt(3, -1);
        LogUtils.log(TAG, "initAttributeSets maxCount——>" + maxCount);
        typedArray.recycle();
    }

    private void initView() {
        // Inflated without a parent, then added as the single child at the end of initView.
        View rootView = LayoutInflater.from(context).inflate(R.layout.widget_combine_edittext, null);
        titleTv = rootView.findViewById(R.id.titleTv);
        subTitleTv = rootView.findViewById(R.id.subTitleTv);
        unitTv = rootView.findViewById(R.id.unitTv);
        contentEt = rootView.findViewById(R.id.contentEt);
        //禁止Emoji表情输入
        contentEt.setFilters(new InputFilter[]{emojiFilter});
        leftIv = rootView.findViewById(R.id.leftIv);
        rightIv = rootView.findViewById(R.id.rightIv);
        setHintSize(contentEt, hint, hintSize);
        bodyLayout = rootView.findViewById(R.id.ll_body);
        // Order matters here. bindViews sets the left icon's click to the listener callback, and
        // initDeleteBtn, running after it, replaces that click with clearing when the delete
        // button is enabled. setContent runs after initInputType, so its text passes through the
        // watchers already added.
        bindViews();
        initInputType();
        initDeleteBtn();
        setContent(content);
        // Example: an attribute color of white, or no color attribute at all, keeps the EditText's
        // own text color.
        if (textColor != Color.WHITE) {
            contentEt.setTextColor(textColor);
        }
        addView(rootView);
    }

    /**
     * Turns the left icon into a clear button: its image becomes a cross, a click empties the
     * field, and a watcher shows it only while text is present and deleteBtnVisible is true.
     */
    private void initDeleteBtn() {
        if (!deleteBtnEnabled) {
            return;
        }
        if (leftIv != null) {
            // Hidden until text exists; INVISIBLE keeps its space in the row.
            leftIv.setVisibility(INVISIBLE);
            leftIv.setImageResource(R.mipmap.icon_cross);
            leftIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentEt != null) {
                        contentEt.setText("");
                    }
                }
            });
            contentEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogUtils.print("-------------------------------------isShowDeleteBtn------>" + deleteBtnVisible);
                    // Example: deleting the last character gives length 0, which hides the icon
                    // even when deleteBtnVisible is true.
                    if (s != null && s.length() != 0 && deleteBtnVisible) {
                        leftIv.setClickable(true);
                        leftIv.setVisibility(VISIBLE);
                    } else {
                        leftIv.setVisibility(INVISIBLE);
                        leftIv.setClickable(false);
                    }
                }
            });
        }
    }

    public void setContentEtTextColor(int color) {
        // Takes a color resource id, not a color value; the id is resolved through ContextCompat.
        contentEt.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setTextColors(int textColor, int hintColor, int titleColor, int subTilteColor) {
        contentEt.setTextColor(ContextCompat.getColor(context, textColor));
        contentEt.setHintTextColor(ContextCompat.getColor(context, hintColor));
        titleTv.setTextColor(ContextCompat.getColor(context, titleColor));
        // A subtitle id of 0 or less leaves the subtitle color unchanged; the other three ids are
        // always resolved.
        if (subTilteColor > 0) {
            subTitleTv.setTextColor(ContextCompat.getColor(context, subTilteColor));
        }
    }

    /**
     * Maps the inputType code to EditText input flags and adds the phone watcher for code 1. For
     * every code it then adds one final watcher that enforces maxCount and notifies the listener.
     */
    private void initInputType() {
        if (inputType == typeNumber) {
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == typePhone) {
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            contentEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example with maxPhoneLength 11: pasting 13 digits keeps the first 11 and
                    // puts the cursor at 11. The setText call re-enters this watcher with 11
                    // characters, which triggers neither branch.
                    if (StringUtils.isNotBlank(s.toString()) && maxPhoneLength == 11 && s.length() > 11) {
                        contentEt.setText(s.subSequence(0, 11));
                        contentEt.setSelection(11);
                    } else if (StringUtils.isNotBlank(s.toString()) && maxPhoneLength != 11 && s != null && s.length() > 0) {
                        contentEt.setSelection(s.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (inputType == typeText) {
            contentEt.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == typePassword) {
            contentEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (inputType == typeMoney) {
            // Money input uses the same text-password flags as the password type.
            contentEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // setFilters replaces the whole array, so for this type spaceFilter takes the place of
            // the emoji filter set in initView.
            contentEt.setFilters(new InputFilter[]{spaceFilter});
        } else if (inputType == typeDecimal) {
            LogUtils.log(TAG, "type类型为——>inputType_numberDecimal");
            contentEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example with maxCount 5: typing a sixth character gives "abcdef", which is cut
                // to "abcde" with the cursor at 5. The listener then receives the cut text, while
                // start, before and count still describe the original edit.
                if (maxCount > 0 && contentEt != null) {
                    if (s != null && s.length() > maxCount) {
                        s = s.subSequence(0, maxCount);
                        contentEt.setText(s.toString());
                        contentEt.setSelection(maxCount);
                    }
                }
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Defaults to true, so the clear button appears with text unless setShowDeleteBtn(false) is
     * called.
     */
    private boolean deleteBtnVisible = true;

    /**
     * Sets visibility at once without checking whether the field has text; the text watcher
     * reapplies its own rule on the next edit.
     */
    public void setShowDeleteBtn(boolean visible) {
        deleteBtnVisible = visible;
        this.leftIv.setVisibility(deleteBtnVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * A blank title, subtitle or unit hides its view with GONE, so it takes no space. Icons
     * without a drawable attribute are also GONE, though their click listeners are still set.
     */
    private void bindViews() {
        if (StringUtils.isNotBlank(title)) {
            titleTv.setVisibility(VISIBLE);
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(GONE);
        }
        if (StringUtils.isNotBlank(subTitle)) {
            subTitleTv.setVisibility(VISIBLE);
            subTitleTv.setText(subTitle);
        } else {
            subTitleTv.setVisibility(GONE);
        }
        if (StringUtils.isNotBlank(unit)) {
            unitTv.setVisibility(VISIBLE);
            unitTv.setText(unit);
        } else {
            unitTv.setVisibility(GONE);
        }
        leftIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftIconClick();
                }
            }
        });
        if (leftDrawable != null) {
            leftIv.setVisibility(VISIBLE);
            leftIv.setImageDrawable(leftDrawable);
        } else {
            leftIv.setVisibility(GONE);
        }

        rightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightIconClick();
                }
            }
        });
        if (rightDrawable != null) {
            rightIv.setVisibility(VISIBLE);
            rightIv.setImageDrawable(rightDrawable);
        } else {
            rightIv.setVisibility(GONE);
        }

    }

    public void setUnitText(String unit) {
        if (unitTv == null) {
            return;
        }
        if (StringUtils.isNotBlank(unit)) {
            unitTv.setVisibility(VISIBLE);
            unitTv.setText(unit);
        } else {
            unitTv.setVisibility(GONE);
        }
    }

    /**
     * The size is in dp because AbsoluteSizeSpan is created with dip set to true, and the span
     * covers the whole hint; a null hint becomes an empty hint.
     */
    public void setHintSize(EditText v, String source, int size) {
        SpannableString ss = new SpannableString(source == null ? "" : source);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置hint
        v.setHint(new SpannedString(ss));
    }

    public void setTitle(String title) {
        // Visibility is left as bindViews set it, so a title that was blank at inflation stays
        // GONE after this call.
        if (titleTv == null || title == null) {
            return;
        }
        titleTv.setText(title);
    }

    public void setSubTitle(String subTitle) {
        if (subTitleTv == null || subTitle == null) {
            return;
        }
        // An empty or whitespace string hides the view but still sets its text; null is ignored
        // entirely.
        if (StringUtils.isNotBlank(subTitle)) {
            subTitleTv.setVisibility(VISIBLE);
        } else {
            subTitleTv.setVisibility(GONE);
        }
        subTitleTv.setText(subTitle);
    }

    /**
     * Null is ignored, but an empty string clears the field. setText runs the attached watchers,
     * so maxCount and phone truncation apply to this text too.
     */
    public void setContent(String content) {
        if (contentEt == null || content == null) {
            return;
        }
        contentEt.setText(content);
        if (content.length() > 0) {
            contentEt.setSelection(content.length());
        }
    }

    public EditText getEditText() {
        return contentEt;
    }

    public void setEditable(boolean editable) {
        if (contentEt == null) {
            return;
        }
        contentEt.setEnabled(editable);
    }

    /**
     * Returns an empty string instead of null when the children were never built.
     */
    public String getContent() {
        if (contentEt == null) {
            return "";
        }
        return contentEt.getText().toString();
    }

    public void setLeftIcon(int drawableId) {
        if (leftIv == null || drawableId < 0) {
            return;
        }
        leftIv.setImageResource(drawableId);
    }

    public void setRightIv(int drawableId) {
        if (rightIv == null || drawableId < 0) {
            return;
        }
        rightIv.setImageResource(drawableId);
    }

    public void setLeftIconVisible(boolean visible) {
        if (leftIv == null) {
            return;
        }
        // Hiding uses GONE here, whereas setShowDeleteBtn uses INVISIBLE.
        leftIv.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightIconVisible(boolean visible) {
        if (rightIv == null) {
            return;
        }
        rightIv.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBg(int color) {
        // Takes a color resource id.
        bodyLayout.setBackgroundColor(ContextCompat.getColor(context, color));
    }

    // 禁止Emoji表情
    InputFilter emojiFilter = new InputFilter() {
        // If any character of the inserted text falls in the listed ranges, the whole insertion is
        // dropped by returning an empty string, not just that character. Returning null keeps the
        // input as typed. The matcher scans the whole source rather than start to end.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    InputFilter spaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only an insertion that is exactly one space or one newline is rejected; pasted text
            // with spaces among other characters passes unchanged.
            if (source.equals(" ") || source.toString().contentEquals("\n"))
                return "";
            return null;
        }
    };


}
