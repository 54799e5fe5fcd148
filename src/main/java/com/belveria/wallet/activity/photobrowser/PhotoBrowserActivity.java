/*
 * Shows a full-screen, portrait-only pager of images whose URLs arrive in the "imageUrls" and
 * "curImageUrl" extras, starting at the clicked URL. Each page loads its URL with Glide into a
 * zoomable PhotoView. The loadStates array, shared by the adapter's load callbacks and the
 * page-change listener, decides whether the centre spinner or the error icon shows for the current
 * page. The save action takes the bitmap from the page the pager reports as primary and writes it
 * through ImageSaver once storage permission is held.
 */
package com.belveria.wallet.activity.photobrowser;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bm.library.PhotoView;
import com.belveria.wallet.Base.BaseStoragePermissionActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.utils.callback.ValidationCallback;

public class PhotoBrowserActivity extends BaseStoragePermissionActivity implements View.OnClickListener {

	private String curImageUrl = "";// 当前页的图片地址
	private String[] imageUrls = new String[0];// 图片地址集合
	/**
	 * Stays -1 until setupView picks the starting page; the load callbacks compare against it to
	 * decide whether a result concerns the visible page.
	 */
	private int curIndex = -1;
	/**
	 * Entry i equals i once page i has loaded and is -1 otherwise. For example, after page 3
	 * loads, loadStates[3] is 3.
	 */
	private int[] loadStates = null;

	private ImageView closeView;
	private ImageView centerImage;
	private TextView orderText;
	private TextView saveText;
	private ViewPager pager;
	/**
	 * Set by the adapter's setPrimaryItem callback; saveImage reads this view to find the bitmap
	 * to store.
	 */
	private View currentView;

	private ObjectAnimator loadingAnimator;

	@Override
	protected void initViews() {
		super.initViews();
		initWindow();
	}

	private void initWindow() {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置手机屏幕只支持竖屏（关闭重力感应）
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// setupView calls setContentView, so it has to come after requestWindowFeature, which
		// Android rejects once content is set.
		setupView();

	}

	private void setupView() {
		setContentView(R.layout.activity_photo_browser);

		imageUrls = getIntent().getStringArrayExtra("imageUrls");
		curImageUrl = getIntent().getStringExtra("curImageUrl");

		// Without both extras the layout is shown but no views, pager or listeners are set up.
		if (imageUrls == null || curImageUrl == null)
			return;
		loadStates = new int[imageUrls.length];
		resetLoadStates();

		orderText = (TextView) findViewById(R.id.photoOrderTv);
		saveText = (TextView) findViewById(R.id.saveTv);
		saveText.setOnClickListener(this);

		centerImage = (ImageView) findViewById(R.id.centerIv);

		closeView = (ImageView) findViewById(R.id.crossIv);
		closeView.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pager);
		// Converts a 15dp gap between pages into pixels; at density 2.0 the margin is 30px.
		pager.setPageMargin((int) (15 * getResources().getDisplayMetrics().density));
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return imageUrls.length;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(final ViewGroup container, final int position) {
				// A null or empty URL gets no view, so that page stays blank.
				if (imageUrls[position] == null || "".equals(imageUrls[position]))
					return null;
				PhotoView imageView = new PhotoView(PhotoBrowserActivity.this);

				imageView.enable();
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				Glide.with(PhotoBrowserActivity.this)
						.load(imageUrls[position])
						.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.fitCenter().crossFade()
						.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {

							@Override
							public boolean onException(Exception arg0, String arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2, boolean arg3) {
								// A load can finish after the user has swiped away, and a neighbour is
								// loaded beside the current page, so only the page that is still
								// current hides the spinner and shows the error.
								if (position == curIndex) {
									hideLoading();
									showLoadError();
								}
								// Returning false lets Glide continue with its normal handling of
								// the target after this callback.
								return false;
							}

							@Override
							public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable arg0, String arg1, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> arg2,
									boolean arg3, boolean arg4) {
								markLoaded(position);
								if (position == curIndex) {
									hideLoading();
								}
								return false;
							}
						}).into(imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The page is marked unloaded when ViewPager drops it, so returning to it shows
				// the spinner until Glide reports it ready again.
				markUnloaded(position);
				container.removeView((View) object);
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				currentView = (View) object;
			}
		};

		pager.setAdapter(adapter);

		// 找到当前index
		curIndex = findCurrentIndex() == -1 ? 0 : findCurrentIndex();
		// curIndex falls back to 0 when the clicked URL is not in the list.
		pager.setCurrentItem(curIndex);// 切换到当前项
		pager.setTag(curIndex);
		// For a page that has not loaded yet, loadStates[curIndex] is still -1, which differs from
		// the index, so the spinner shows.
		if (loadStates[curIndex] != curIndex) {
			showLoading();
		}
		// Numeric addition happens before string joining, so index 0 of 5 images displays as
		// "1/5".
		orderText.setText(curIndex + 1 + "/" + imageUrls.length);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
				// The spinner is chosen from the same loaded marker used at start-up, before
				// curIndex moves, so callbacks arriving afterwards compare against the new page.
				if (loadStates[position] != position) {
					showLoading();
				} else {
					hideLoading();
				}
				curIndex = position;
				orderText.setText(position + 1 + "/" + imageUrls.length);
				pager.setTag(position);
			}
		});
	}

	// 查找当前index
	private int findCurrentIndex() {
		if (imageUrls == null || curImageUrl == null)
			return -1;
		for (int i = 0; i < imageUrls.length; i++) {
			if (curImageUrl.equals(imageUrls[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.crossIv) {
			finish();
		} else if (id == R.id.saveTv) {
			saveImage();
		}
	}

	private void showLoading() {
		centerImage.setVisibility(View.VISIBLE);
		centerImage.setImageResource(R.mipmap.icon_loading);
		// The animator is created once and reused. It makes one full turn every 2000 ms and
		// repeats until cancelled.
		if (loadingAnimator == null) {
			loadingAnimator = ObjectAnimator.ofFloat(centerImage, "rotation", 0f, 360.0f);
			loadingAnimator.setDuration(2000);
			loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            if (Build.VERSION.SDK_INT >= 18) {
                // setAutoCancel exists only from API 18. When this animator starts, it cancels
                // other running animators on the same target and property.
                loadingAnimator.setAutoCancel(true);
            }
		}
		loadingAnimator.start();
	}

	private void hideLoading() {
        cancelLoading();
		centerImage.setVisibility(View.GONE);
	}

	private void showLoadError() {
		centerImage.setVisibility(View.VISIBLE);
        cancelLoading();
		centerImage.setImageResource(R.mipmap.load_error);
	}

    private void cancelLoading() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        // This also stops any view Animation attached to the image, which is separate from the
        // ObjectAnimator.
        if (centerImage != null && centerImage.getAnimation() != null) {
            centerImage.getAnimation().cancel();
        }
    }

	private void markLoaded(int position) {
		loadStates[position] = position;
	}

	private void markUnloaded(int position) {
		loadStates[position] = -1;
	}

	private void resetLoadStates() {
		for (int i = 0; i < loadStates.length; i++) {
			loadStates[i] = -1;
		}
	}

	private void saveImage() {
		// Without permission the method asks for it. When the callback's onCancel runs, it calls
		// saveImage again, which re-checks the permission flag.
		if (!storagePermissionGranted) {
			requestStoragePermission(new ValidationCallback() {

				@Override
				public void onCancel() {
					super.onCancel();
					saveImage();
				}

			});
			return;
		}

		PhotoView pv = (PhotoView) currentView;
		if (pv == null) {
			return;
		}
		GlideBitmapDrawable gd = null;
		try {
			// Any other drawable type, such as the error drawable, leaves gd null, and nothing is
			// saved.
			gd = (GlideBitmapDrawable) pv.getDrawable();
		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}
		if (gd == null) {
			return;
		}
		Bitmap bitmap = gd.getBitmap();
		if (bitmap == null) {
			return;
		}
		// ImageSaver calls back from its worker thread, so both callbacks switch to the UI thread
		// before showing a toast.
		ImageSaver.saveBitmap(this, bitmap, new ImageSaver.SaveCallback() {
			@Override
			public void onSaveSuccess() {
				PhotoBrowserActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onSaveFailure() {
				PhotoBrowserActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
        // Stops the spinner and drops references to the pager and the current page so they are not
        // kept after the activity ends.
        cancelLoading();
        currentView = null;
        if (pager != null) {
            pager.removeAllViews();
            pager = null;
        }
        super.onDestroy();
	}
}
