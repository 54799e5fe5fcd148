/*
 * An EditText that hides its own text and cursor. Instead it paints a fixed number of cells,
 * either rounded boxes or underlines, and then a filled dot or the actual digit for each character
 * entered. Attributes read in the constructor set the length, colours, draw mode and dot or digit
 * style, and a length filter caps the input at passwordLength. onSizeChanged splits the width into
 * equal cells whose centres every draw method uses. onTextChanged records how many characters are
 * entered, notifies the listener once all cells are full, and redraws.
 */
package com.belveria.wallet.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.R;

public class PayPsdInputView extends AppCompatEditText {
    
    private static final String TAG = "PayPsdInputView";
    /**
     * 画笔
     */
    private Paint dotPaint;
    private Paint boxPaint;
    private Paint textPaint;
    private Paint borderPaint;
    private Paint linePaint;
    private Paint activeLinePaint;
    
    /**
     * 密码的长度
     */
    private int passwordLength = 6;
    /**
     * 小圆点颜色
     */
    private int dotColor = Color.BLUE;
    
    /**
     * Colours are read through the application context while fields initialise. readAttributes can
     * override only lineColor among these.
     */
    private int lineColor = BaseApplication.getAppContext().getResources().getColor(R.color.BG_EDIT_TEXT);
    /**
     * 已输入位置的分割线颜色
     */
    private int activeLineColor = BaseApplication.getAppContext().getResources().getColor(R.color.bg_eusc_main);
    /**
     * 未输入位置的分割线颜色
     */
    private int inactiveLineColor = BaseApplication.getAppContext().getResources().getColor(R.color.FONT_BLUE_GRAY);
    
    /**
     * Fills both boxPaint and borderPaint, and no attribute overrides it.
     */
    private int boxColor = BaseApplication.getAppContext().getResources().getColor(R.color.BG_EDIT_TEXT);
    
    /**
     * 圆点半径
     */
    private int dotRadius = 16;
    /**
     * 矩形边宽度
     */
    private int borderWidth = 2;
    
    /**
     * HINT文字颜色
     */
    private int hintColor = Color.GRAY;
    // 边框颜色
    private int borderColor = Color.BLUE;
    
    /**
     * 自动弹出键盘 默认弹出
     */
    private boolean autoShowKeyboard = true;
    /**
     * 黑点样式
     */
    private boolean dotStyle = true;
    
    // 框框矩形大小
    private RectF boxRect = new RectF();
    // 边框矩形大小
    private RectF lineRect = new RectF();
    
    // 单个输入框的宽度
    private int cellWidth;
    
    private int viewWidth;
    private int viewHeight;
    
    /**
     * Recomputed on every drawBoxes pass from the current view width.
     */
    private int boxWidth;
    
    /**
     * Number of characters currently entered. onTextChanged sets it, and the draw methods read it
     * to decide how many cells count as filled.
     */
    private int inputLength;
    private float cellHalfWidth;
    private float centerY;
    // 分割线长度
    private int lineLength;
    private float cellCenterX;
    
    /**
     * drawMode holds the integer read from attributes. Any value other than these two draws no
     * cells, only the dots or digits.
     */
    private static final int MODE_BOX = 0;
    private static final int MODE_LINE = 1;
    
    // 绘制模式，默认矩形
    private int drawMode = MODE_BOX;
    
    // 方框间隔
    private int boxSpacing = dpToPx(2);
    
    // 矩形边框角度
    private int cornerRadius = 0;
    
    private Context context;
    
    private PasswordListener passwordListener;
    
    private String comparePassword = null;
    
    /**
     * Position just after the latest edit, computed as start plus the inserted length.
     */
    private int lastChangeIndex = 0;
    
    /**
     * Half the side of each drawn box. Boxes are therefore always 40dp squares, whatever the cell
     * width.
     */
    private int boxHalfSize = dpToPx(20);
    
    /**
     * Applied to every paint by createPaint. drawDigits also uses it to offset each glyph.
     */
    private int textSize = 80;
    
    
    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        
        // Must run before initPaints, because the paints take their colours and widths from these
        // attributes.
        readAttributes(attrs);
        
        initPaints();
        
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        
        // The filter keeps the text at or below passwordLength, so inputLength never exceeds the
        // cell count the draw loops assume.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        
        if (autoShowKeyboard) {
            focusAndAdjustSoftInput(context);
        }
    }
    
    
    /**
     * 获取焦点，并设置软键盘始终显示
     */
    private void focusAndAdjustSoftInput(Context context) {
        // 自动聚焦
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        
        // 自动弹出软键盘
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if (context instanceof Activity) {
            ((Activity) context).getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    
    /**
     * Switches the host window back to a hidden soft keyboard, undoing the always-visible mode set
     * in the constructor. A context that is not an Activity is left untouched.
     */
    public void restoreSoftInputMode() {
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else if (context instanceof Activity) {
            ((Activity) context).getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
    
    private void readAttributes(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PayPsdInputView);
        // The indexes are positions in the PayPsdInputView styleable array. Each read falls back
        // to the field's current value when the attribute is absent.
        passwordLength = array.getInt(0, passwordLength);
        dotColor = array.getColor(1, dotColor);
        lineColor = array.getColor(2, lineColor);
        dotRadius = array.getDimensionPixelOffset(3, dotRadius);
        borderWidth = array.getDimensionPixelSize(4, borderWidth);
        hintColor = array.getColor(5, hintColor);
        drawMode = array.getInt(8, drawMode);
        cornerRadius = array.getDimensionPixelOffset(6, cornerRadius);
        borderColor = array.getColor(7, borderColor);
        autoShowKeyboard = array.getBoolean(9, autoShowKeyboard);
        dotStyle = array.getBoolean(10, dotStyle);
        
        // Returns the TypedArray to the system pool, so the array must not be used after this
        // call.
        array.recycle();
    }
    
    
    private void initPaints() {
        dotPaint = createPaint(5, Paint.Style.FILL, dotColor);
        // Line paints are thicker when dotStyle is false.
        if (!dotStyle) {
            linePaint = createPaint(12, Paint.Style.FILL, inactiveLineColor);
            activeLinePaint = createPaint(12, Paint.Style.FILL, activeLineColor);
        } else {
            
            linePaint = createPaint(2, Paint.Style.FILL, lineColor);
            activeLinePaint = createPaint(2, Paint.Style.FILL, activeLineColor);
        }
        
        boxPaint = createPaint(3, Paint.Style.FILL, boxColor);
        // The only paint whose stroke width follows the borderWidth attribute.
        borderPaint = createPaint(borderWidth, Paint.Style.FILL, boxColor);
        
        textPaint = createPaint(8, Paint.Style.FILL, R.color.bg_eusc_main);
        
    }
    
    private Paint createPaint(int strokeWidth, Paint.Style style, int color) {
        // Every paint gets anti-aliasing and the 80px textSize, so glyph size is the same
        // whichever paint draws.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        paint.setColor(color);
        Log.e("tttttttttttttt", "---------paint--------------->" + paint.getColor());
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        return paint;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        // passwordLength must be positive. Example: w=300 and length 6 give cellWidth 50,
        // cellHalfWidth 25, centres 25, 75 … 275, and lineLength 300/8 = 37. cellWidth/2 is
        // integer division, so a 51px cell gets half-width 25.
        cellWidth = w / passwordLength;
        cellHalfWidth = cellWidth / 2;
        centerY = h / 2;
        // Dividing by length+2 makes each underline shorter than a cell, which leaves a gap
        // between neighbouring lines.
        lineLength = w / (passwordLength + 2);
        
        boxRect.set(0, 0, viewWidth, viewHeight);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are drawn first, so the dots or digits drawn afterwards sit on top of them.
        switch (drawMode) {
            case MODE_BOX:
                drawBoxes(canvas);
                break;
            case MODE_LINE:
                drawLines(canvas);
                break;
        }
        
        if (dotStyle) {
            drawDots(canvas);
        } else {
            drawDigits(canvas);
        }
    }
    
    private void drawBoxes(Canvas canvas) {
        // The spacing between boxes is removed before dividing. Example: width 300, spacing 6px,
        // length 6 gives 270/6 = 45. Box i is centred at i*51+22, so box 0 sits at 22 and box 5 at
        // 277.
        int width = getWidth() - (passwordLength - 1) * boxSpacing;
        boxWidth = width / passwordLength;
        
        for (int i = 0; i < passwordLength; i++) {
            
            int cx = i * boxWidth + i * boxSpacing + boxWidth / 2;
            int cy = getHeight() / 2;
            RectF rectF = new RectF(cx - boxHalfSize, cy - boxHalfSize, cx + boxHalfSize, cy + boxHalfSize);
            
            // Each box is a fixed square centred on its cell, with 4dp corner radius.
            canvas.drawRoundRect(rectF, dpToPx(4), dpToPx(4), boxPaint);
            
        }
    }
    
    private int dpToPx(int dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // applyDimension returns a float and the cast truncates it. For example, 2dp at density
        // 2.625 is 5.25, which becomes 5px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
    
    
    private void drawBoxBorder(Canvas canvas, int position) {
        if (position > passwordLength - 1) {
            return;
        }
        lineRect.set(cellWidth * position, 0, (position + 1) * cellWidth, viewHeight);
        
        if (position == 0 || position == passwordLength - 1) {
            canvas.drawRoundRect(lineRect, cornerRadius, cornerRadius, createPaint(3, Paint.Style.STROKE, borderColor));
        } else {
            canvas.drawRoundRect(lineRect, 0, 0, createPaint(3, Paint.Style.STROKE, borderColor));
        }
    }
    
    
    private void drawLines(Canvas canvas) {
        for (int i = 0; i < passwordLength; i++) {
            // Centre of cell i is cellHalfWidth*(2i+1). The line is drawn along the view's bottom
            // edge.
            cellCenterX = cellHalfWidth + i * 2 * cellHalfWidth;
            
            // Cells before inputLength count as entered and use the active colour. The rest use
            // linePaint.
            if (i < inputLength) {
                canvas.drawLine(cellCenterX - lineLength / 2, viewHeight, cellCenterX + lineLength / 2, viewHeight, activeLinePaint);
            } else {
                canvas.drawLine(cellCenterX - lineLength / 2, viewHeight, cellCenterX + lineLength / 2, viewHeight, linePaint);
            }
        }
    }
    
    private void drawDots(Canvas canvas) {
        // One dot per entered character, centred in the same cells that drawLines uses.
        for (int i = 0; i < inputLength; i++) {
            float cx = cellHalfWidth + i * 2 * cellHalfWidth;
            canvas.drawCircle(cx, centerY, dotRadius, dotPaint);
        }
    }
    
    
    private void drawDigits(Canvas canvas) {
        String text = getText().toString();
        
        // Drawing is skipped while the text length differs from inputLength, so chars[i] below
        // stays in range.
        if (text == null || text.length() != inputLength) {
            return;
        }
        // 80/2/2 = 20. Each glyph starts 20px left of the cell centre with its baseline 20px below
        // centreY, which roughly centres it.
        int textWidth = textSize / 2 / 2;
        char[] chars = text.toCharArray();
        
        textPaint.setColor(BaseApplication.getAppContext().getResources().getColor(R.color.bg_eusc_main));
        for (int i = 0; i < inputLength; i++) {
            String c = String.valueOf(chars[i]);
            float cx = cellHalfWidth + i * 2 * cellHalfWidth;
            
            canvas.drawText(c, cx - textWidth, centerY + textWidth, textPaint);
            
            Log.e("tttttttttttttt", "------------------------>" + textPaint.getColor());
        }
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        lastChangeIndex = start + lengthAfter;
        inputLength = text.toString().length();
        
        // 回调
        if (inputLength == passwordLength && passwordListener != null) {
            // A null or empty comparePassword means a first entry, reported through onPasswordSet.
            // Otherwise the full text is compared and reported as a match or a mismatch.
            if (TextUtils.isEmpty(comparePassword)) {
                passwordListener.onPasswordSet(getPasswordString());
            } else {
                if (TextUtils.equals(comparePassword, getPasswordString())) {
                    passwordListener.onPasswordMatched(getPasswordString());
                } else {
                    passwordListener.onPasswordMismatch(comparePassword, getPasswordString());
                }
            }
        }
        invalidate();
    }
    
    
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        
        // A tapped caret is moved back to the end, so characters are always added and removed at
        // the end. Range selections are left alone.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }
    
    
    public String getPasswordString() {
        // trim removes surrounding whitespace, so the result can be shorter than inputLength if
        // spaces were typed.
        return getText().toString().trim();
    }
    
    /**
     * 设置需要比较的密码及密码输入监听
     */
    public void setComparePassword2(String password, PasswordListener listener) {
        comparePassword = password;
        passwordListener = listener;
    }
    
    /**
     * 设置密码输入监听
     */
    public void setComparePassword(PasswordListener listener) {
        passwordListener = listener;
    }
    
    /**
     * 设置需要比较的密码
     */
    public void setComparePassword(String password) {
        comparePassword = password;
    }
    
    public void clear() {
        // Setting empty text goes through onTextChanged. That resets inputLength to 0 and redraws
        // empty cells without calling the listener.
        setText("");
    }
    
    
    public interface PasswordListener {
        void onPasswordSet(String psd);
        
        void onPasswordMatched(String psd);
        
        void onPasswordMismatch(String srcPsd, String dstPsd);
    }
}
