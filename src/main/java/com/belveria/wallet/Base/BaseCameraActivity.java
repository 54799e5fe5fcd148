package com.belveria.wallet.Base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.UploadFileDao;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.PermissionUtils;
import com.belveria.wallet.utils.PhotoUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the screens that take or pick a photo. startPush asks for the camera and storage
 * permissions; openImageSource takes a picture with the camera ("0") or picks one from the album
 * ("1"), compresses and uploads it, and hands the uploaded URL to the callback.
 */
public abstract class BaseCameraActivity extends BaseActivity {

    private static final String TAG = "BaseCameraActivity";
    public static final int CAMERA_PERMISSION_CODE = 103;
    /**
     * Upload kinds sent with the picture: a side of the ID card, or the photo holding it.
     */
    private static final String UPLOAD_TYPE_ID_CARD = "1";
    private static final String UPLOAD_TYPE_HOLD = "2";

    /**
     * True once the camera and storage permissions are held.
     */
    protected boolean permissionGranted = false;
    /**
     * Uploads go to the Shanghai upload node when true.
     */
    protected boolean compressEnabled = false;
    /**
     * The picture is the photo of the user holding the ID card.
     */
    protected boolean idAuthenHoldMode = false;
    /**
     * A camera picture is cropped before the upload while true.
     */
    private boolean cropEnabled = true;
    private Uri photoUri;
    private ValidationCallback<String> imageCallback;

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /**
     * Asks for the camera and storage permissions still missing and sets permissionGranted once
     * all are held.
     */
    public void startPush() {
        String[] missingPermissions = PermissionUtils.getMissingPermissions(this);
        if (missingPermissions.length == 0) {
            permissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, missingPermissions, CAMERA_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            permissionGranted = PermissionUtils.getMissingPermissions(this).length == 0;
            LogUtils.log(TAG, "permissionGranted——>" + permissionGranted);
        }
    }

    /**
     * @param source   "0" takes a picture with the camera, "1" picks one from the album
     * @param callback receives the uploaded picture's URL in onSuccess
     */
    public void openImageSource(String source, ValidationCallback<String> callback) {
        imageCallback = callback;
        if ("0".equals(source)) {
            photoUri = PhotoUtil.takePhoto(this);
        } else if ("1".equals(source)) {
            PhotoUtil.pickImage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PhotoUtil.REQUEST_CAMERA) {
            if (cropEnabled && photoUri != null) {
                PhotoUtil.cropPhoto(this, photoUri, false);
            } else {
                uploadPicture(getCapturedPhotoPath());
            }
        } else if (requestCode == PhotoUtil.REQUEST_CROP) {
            uploadPicture(getCapturedPhotoPath());
        } else if (requestCode == PhotoUtil.REQUEST_PICK && data != null) {
            uploadPicture(PhotoUtil.getPathFromIntentApi19(this, data));
        }
    }

    /**
     * The file PhotoUtil.takePhoto has the camera write to.
     */
    private String getCapturedPhotoPath() {
        return new File(Environment.getExternalStorageDirectory(), "tokenewdownload" + File.separator + "authpic.png").getPath();
    }

    private void uploadPicture(String path) {
        LogUtils.log(TAG, "uploadPicture——>" + path);
        if (StringUtils.isBlank(path) || !new File(path).exists()) {
            ToastUtils.showToast(getActivity(), getString(R.string.try_later));
            return;
        }
        showLoadingDialog();
        String uploadPath = compressPicture(path);
        CommonProto.UploadFileRequest request = new CommonProto.UploadFileRequest(
                idAuthenHoldMode ? UPLOAD_TYPE_HOLD : UPLOAD_TYPE_ID_CARD, new File(uploadPath));
        new CommonProto().uploadFile(request, uploadPath, compressEnabled, new ProtoBase.ResultCallback<UploadFileDao>() {
            @Override
            public void onSuccess(UploadFileDao data) {
                hideLoadingDialog();
                String url = null;
                if (data != null && data.result != null) {
                    url = StringUtils.isNotBlank(data.result.url) ? data.result.url
                            : (data.result.urls != null && data.result.urls.length > 0 ? data.result.urls[0] : null);
                }
                if (StringUtils.isBlank(url)) {
                    ToastUtils.showToast(getActivity(), getString(R.string.try_later));
                } else if (imageCallback != null) {
                    imageCallback.onSuccess(url);
                }
            }

            @Override
            public void onFailure(String errMsg, UploadFileDao data) {
                hideLoadingDialog();
                ToastUtils.showToast(getActivity(), StringUtils.isNotBlank(errMsg) ? errMsg : getString(R.string.try_later));
            }
        });
    }

    /**
     * Writes the picture, scaled down and compressed by PhotoUtil, to the cache directory and
     * returns that file's path; the original path when the picture can't be decoded.
     */
    private String compressPicture(String path) {
        Bitmap bitmap = PhotoUtil.loadBitmapFromPath(path, new ValidationCallback<Bitmap>() {
        });
        if (bitmap == null) {
            return path;
        }
        File file = new File(getCacheDir(), "upload_picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return file.getPath();
    }
}
