/*
 * Produces an image to share and saves it through FileUtils. The first constructor inflates an
 * off-screen layout with a title, content text and a QR code that encodes shareUrl. It lays that
 * layout out at a fixed 360 by 640 dp and snapshots it from the drawing cache. The second
 * constructor saves a given bitmap directly. After the save call, the callback receives onSuccess
 * with the bitmap; the saved path is passed to onMessage, and a cancelled save calls onCancel.
 * refresh re-renders using the view that is already inflated.
 */
package com.belveria.wallet.widget.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.FileUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class QrCodeView {
    public static final String TAG = "QrcodeView";

    private Context context;

    private ValidationCallback callback;

    private View captureView;
    private ImageView qrCodeImage;
    private TextView titleText;
    private TextView contentText;

    /**
     * Kept when the constructor's shareUrl is blank.
     */
    private String shareUrl = "http://www.wallet.example/wallet.html";
    private String title;
    private String content;
    private String extraText;

    private View spareView;

    public QrCodeView(Context context, String shareUrl, String title, String content, String extraText, ValidationCallback<Bitmap> callback) {
        this.context = context;

        if (StringUtils.isNotBlank(shareUrl)) {
            this.shareUrl = shareUrl;
        }

        this.title = title;
        this.content = content;
        this.extraText = extraText;

        this.callback = callback;

        prepareCapture();
    }

    public QrCodeView(Context context, Bitmap bitmap, ValidationCallback<Bitmap> callback) {
        this.context = context;
        this.callback = callback;

        saveBitmap(bitmap);
    }

    public void refresh() {
        prepareCapture();
    }

    /**
     * A null bitmap shows a retry toast and returns without calling any callback. Otherwise
     * onSuccess is called after saveImage returns, whatever the outcome of the save.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            LogUtils.log(TAG, "onResourceReady bitmap==null，进行了返回");
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.obtain_again), Toast.LENGTH_LONG).show();
            return;
        }

        FileUtils.saveImage(context, bitmap, true, new FileUtils.SaveCallback<String>() {
            @Override
            public void onCancel() {
                QrCodeView.this.callback.onCancel();
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.log(TAG, "生成的文件地址为——>" + s);
                callback.onMessage(s);
            }

            @Override
            public void onFinish() {

            }
        });

        callback.onSuccess(bitmap);
    }

    private void prepareCapture() {
        // The first call inflates the layout and lays it out. Later calls destroy the drawing
        // cache, so the next getDrawingCache rebuilds it from the current contents.
        if (captureView == null) {
            captureView = LayoutInflater.from(context).inflate(R.layout.layout_qrcode_capture, null);
            bindViews(captureView);

            captureView.setDrawingCacheEnabled(true);

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);

            int width = outMetrics.widthPixels;
            int height = outMetrics.heightPixels;
            LogUtils.log(TAG, "屏幕的宽度是：" + width);

            // The layout is measured to exactly 360 by 640 dp, converted to pixels, whatever the
            // screen size. The screen metrics above are only logged.
            captureView.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(context, 360f), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DisplayUtil.dpToPx(context, 640f), View.MeasureSpec.EXACTLY));
            // Layout gives the children their pixel sizes. Before this, qrCodeImage.getWidth() is
            // 0 and generateQrCode would return early.
            captureView.layout(0, 0, captureView.getMeasuredWidth(), captureView.getMeasuredHeight());

            LogUtils.log(TAG, "生成的二维码图片宽高是——>" + captureView.getMeasuredWidth() + "  " + captureView.getMeasuredHeight());
            LogUtils.log(TAG, "按dp计算生成的二维码图片宽高是——>" + DisplayUtil.dpToPx(context, 360f) + "  " + DisplayUtil.dpToPx(context, 640f));
        } else {
            captureView.destroyDrawingCache();
        }

        generateQrCode();
    }

    private void bindViews(View captureView) {
        qrCodeImage = (ImageView) captureView.findViewById(R.id.qrcodeIv);
        titleText = (TextView) captureView.findViewById(R.id.titleTv);
        contentText = (TextView) captureView.findViewById(R.id.contentTv);

        fillTexts();
    }

    private void fillTexts() {
        if (StringUtils.isNotBlank(title)) {
            // Titles longer than 24 characters shrink the text in proportion. For example, a
            // 48-character title at 40 px becomes 40 × 24 / 48 = 20 px.
            if (title.length() > 24) {
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleText.getTextSize() * 24 / title.length());
            }

            titleText.setText(title);
        }

        if (StringUtils.isNotBlank(content)) {
            contentText.setText(content);
        }
    }

    private void generateQrCode() {
        // A zero width means the view has not been laid out. In that case nothing is drawn or
        // saved and no callback is made.
        if (qrCodeImage.getWidth() == 0) {
            return;
        }

        // The QR image is created at the image view's laid-out pixel size, with no logo bitmap.
        Bitmap qrcode = CodeUtils.createImage(shareUrl, qrCodeImage.getWidth(), qrCodeImage.getHeight(), null);
        qrCodeImage.setImageBitmap(qrcode);
        LogUtils.log(TAG, "showCaptureView bitmap生成成功");

        // The snapshot includes the QR bitmap set just above. That is why the code produces the QR
        // image before reading the cache.
        Bitmap bitmap = captureView.getDrawingCache();
        if (bitmap == null) {
            LogUtils.log(TAG, "onResourceReady bitmap==null，进行了返回");
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.obtain_again), Toast.LENGTH_LONG).show();
            return;
        }

        FileUtils.saveImage(context, bitmap, true, new FileUtils.SaveCallback<String>() {
            @Override
            public void onCancel() {
                QrCodeView.this.callback.onCancel();
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.log(TAG, "生成的文件地址为——>" + s);
                callback.onMessage(s);
            }

            @Override
            public void onFinish() {

            }
        });

        callback.onSuccess(bitmap);
    }

    /**
     * Drops the references to the callback and the capture view.
     */
    public void release() {
        if (callback != null) {
            callback = null;
        }

        if (captureView != null) {
            captureView = null;
        }
    }
}
