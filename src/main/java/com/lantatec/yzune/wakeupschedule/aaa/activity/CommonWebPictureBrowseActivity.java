/*
 * Full-screen image browser that takes a list of image URLs and a start index from its launching
 * intent, shows one image per ViewPager page, and returns the last viewed index to the caller when
 * it closes. Each page maps its URL to a local cache file. If that file already exists it is
 * decoded directly; otherwise it is downloaded into that file and shown on the UI thread. The
 * download icon and the long-press popup's save button both check the storage permission and then
 * insert the cached file into MediaStore. currentPosition is shared state: it is seeded from the
 * intent, updated on page selection and read by finish(), so onCreate must run readIntentExtras
 * before initViews.
 */
package com.lantatec.yzune.wakeupschedule.aaa.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.FileDownload;
import com.baidu.homework.activity.base.ZybBaseActivity;
import com.baidu.homework.common.net.NetClient;
import com.lantatec.yzune.wakeupschedule.R;
import com.lantatec.yzune.wakeupschedule.chooser.utils.BookDetailsFiles;
import com.lantatec.yzune.wakeupschedule.chooser.utils.ImageLoader;
import com.lantatec.yzune.wakeupschedule.chooser.utils.MediaScanUtils;
import com.lantatec.yzune.wakeupschedule.chooser.utils.PermissionRequester;
import toast.ToastUtils;
import com.lantatec.yzune.wakeupschedule.aaa.widget.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import appcontext.AppContextHolder;

import tracking.EventTracker;

import message.MessageDialogUtils;

import display.DensityUtil;

import common.BitmapDecoder;
import common.StorageUtils;
import fileutil.FileUriUtils;

import permission.PermissionChecker;

/**
 * 图片展示器
 *
 */
public class CommonWebPictureBrowseActivity extends ZybBaseActivity implements TouchImageView.OnSingleTapListener {

    /**
     * 图片路径
     */
    public static final String INPUT_IMG_PATH_LIST = "INPUT_IMG_PATH_LIST";

    /**
     * 入参：当前显示的图片位置
     */
    public static final String INPUT_IMG_CURRENT_POSITION = "INPUT_IMG_CURRENT_POSITION";

    /**
     * 输出参数，返回当前页的索引值
     */
    public static final String OUTPUT_POSITION_RESULT = "OUTPUT_POSITION_RESULT";

    /**
     * URL strings from INPUT_IMG_PATH_LIST, indexed by page position in the adapter and in
     * onDownloadClick; null when the extra is absent.
     */
    public List imagePaths;

    /**
     * Seeded from INPUT_IMG_CURRENT_POSITION (default 0), updated by onPageSelected, and written
     * back as OUTPUT_POSITION_RESULT by setResultPosition.
     */
    public int currentPosition;

    public ViewPager viewPager;

    /**
     * Holds only the most recently shown long-press menu, which is the one dismissPopup closes.
     */
    public PopupWindow popupWindow;

    /**
     * Shows the 1-based page number beside the "/N" total view.
     */
    public TextView pageIndexView;

    /**
     * Puts exactly the two extras that readIntentExtras reads back.
     */
    public static Intent createIntent(Context context, ArrayList<String> imgUrls, int currentPosition) {
        Intent intent = new Intent(context, CommonWebPictureBrowseActivity.class);
        intent.putStringArrayListExtra(INPUT_IMG_PATH_LIST, imgUrls);
        intent.putExtra(INPUT_IMG_CURRENT_POSITION, currentPosition);
        return intent;
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        // A single tap on any page closes the browser through the overridden finish, so the result
        // index is still set.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void finish() {
        // The result must be set before super.finish, or the caller would not receive the last
        // viewed index.
        setResultPosition();
        super.finish();
    }

    /**
     * 绑定Button
     */
    public final void bindPopupButtons(final Context context, View inflate, final File file) {
        // Ids are looked up in the inflated popup layout, not in the activity's content view.
        View saveButton = inflate.findViewById(R.id.button_save_photo);
        View cancelButton = inflate.findViewById(R.id.button_cancel);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before saving, so a permission dialog or toast is not
                // shown behind it.
                dismissPopup();
                saveWithPermission(file);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    public final void saveWithPermission(final File file) {
        // With permission, the file is saved only if external storage is writable; without it, the
        // request is asynchronous and continues in onPermissionResult.
        if (PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (StorageUtils.isExternalStorageWritable()) {
                saveToMediaStore(file);
            } else {
                ToastUtils.showToast(this, "无SD卡权限，无法保存到相册");
            }
        } else {
            new PermissionRequester(this, false).request(isGranted -> onPermissionResult(file, isGranted));
        }
    }

    /**
     * save to mediaStore
     */
    public final void saveToMediaStore(File file) {
        // A null or not-yet-downloaded file returns silently, with no toast.
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // Copies the image into MediaStore, titled with the current time in milliseconds and
            // given a fixed description; a FileNotFoundException skips the scan broadcast that
            // follows.
            MediaStore.Images.Media.insertImage(AppContextHolder.getContext().getContentResolver(),
                    file.getPath(), System.currentTimeMillis() + "", "大学搜题酱");
            AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后以广播的方式，通知其他应用，有图片被添加到MediaStore了
        try {
            // This second scan broadcast runs even if the insert failed, and the saved toast below
            // is shown whatever the outcome of either step.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = FileUriUtils.getUriForFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showSavedToast();
    }

    /**
     * Back is wired before the empty check, so an empty or missing list still leaves a way to
     * close; in that case no adapter or download handler is installed.
     */
    public final void initViews() {
        findViewById(R.id.ibtn_image_browse_back).setOnClickListener(this::onCloseClick);
        TextView webImatViewerTextViewTotal = (TextView) findViewById(R.id.tv_image_browser_total);
        pageIndexView = (TextView) findViewById(R.id.tv_image_browser_current);
        viewPager = (ViewPager) findViewById(R.id.vp_image_browser);
        // Keeps three pages on each side alive, so nearby pages are not rebuilt, and their images
        // not reloaded, on every swipe.
        viewPager.setOffscreenPageLimit(3);

        if (imagePaths == null || imagePaths.isEmpty()) {
            return;
        }

        findViewById(R.id.iv_image_browser_download).setOnClickListener(this::onDownloadClick);
        // For example, 5 images with a start index of 2 show "3" and "/5".
        webImatViewerTextViewTotal.setText("/" + imagePaths.size());
        pageIndexView.setText((currentPosition + 1) + "");

        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                pageIndexView.setText((position + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);

        // A single image needs no counter, so both counter views are hidden.
        if (imagePaths.size() <= 1) {
            webImatViewerTextViewTotal.setVisibility(View.GONE);
            pageIndexView.setVisibility(View.GONE);
        }
    }

    /**
     * 当长按显示菜单项
     */
    public final void onImageLongPress(File file) {
        // Any failure to show the popup is swallowed, and the long press then does nothing.
        try {
            showLongPressMenu(this, file);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * 设置最后一页的位置
     */
    public final void setResultPosition() {
        Intent intent = getIntent();
        intent.putExtra(OUTPUT_POSITION_RESULT, currentPosition);
        // Returns the launching intent itself with the index added, so the caller also gets back
        // its original extras, under result code 10000.
        setResult(10000, intent);
    }

    public final void decodeAndShow(File file, TouchImageView imageView) throws Exception {
        try {
            // Scan failures are only logged and do not stop the decode.
            MediaScanUtils.scanFile(this, file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The decode budget is 1.5 times the screen pixel count; for example, 1080×1920 =
        // 2,073,600 pixels, giving 3,110,400.
        int size2 = getWindowManager().getDefaultDisplay().getWidth() *
                getWindowManager().getDefaultDisplay().getHeight();
        long maxMemory = (long) (size2 * 1.5);
        Bitmap bitmap = BitmapDecoder.decode(new File(file.getAbsolutePath()), maxMemory);
        // A missing view or a failed or recycled bitmap shows the error dialog instead of
        // throwing, so showImage still attaches the long-press listener.
        if (imageView == null || bitmap == null || bitmap.isRecycled()) {
            showLoadError();
        } else {
            imageView.showBitmapFitCenter(bitmap);
        }
    }

    public final void showLongPressMenu(final Context context, final File file) {
        // 一个自定义的布局，作为显示的内容
        View inflate = LayoutInflater.from(context).inflate(R.layout.popup_picture_saved, null);
        // Full width and content height, anchored at the bottom centre of the pager below.
        popupWindow = new PopupWindow(inflate,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable with a non-null background and outside-touchable lets a touch outside
        // the popup, or Back, dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(viewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The buttons are bound after showing, on the same thread, before any click can arrive.
        bindPopupButtons(context, inflate, file);
    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public final void showSavedToast() {
        ToastUtils.showToast(this, "已保存到相册");
    }

    public final void setLayoutVisible(boolean visible, RelativeLayout layout) {
        // A null layout is ignored, because every caller passes the page's progress layout
        // straight through.
        if (layout == null) {
            return;
        }
        if (visible) {
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    public final void showLoadError() {
        MessageDialogUtils.showMessage(this, R.string.app_image_load_error, true);
    }

    public final void loadImage(String src, TouchImageView imageView, RelativeLayout layout) {
        try {
            // The cache file is derived from the URL. The same mapping is used in onDownloadClick,
            // so saving finds the file this method filled.
            final File file = BookDetailsFiles.bookDetailsFile(src);
            // A cache hit hides the progress layout and decodes at once, with no network call.
            if (file.exists()) {
                setLayoutVisible(false, layout);
                showImage(file, layout, imageView);
                return;
            }

            // Download goes into the same cache file, so the next time the page is built it is
            // read locally. The downloader answers on its own thread; a download that ends after
            // the activity finished reaches no page.
            NetClient.FileDownloader downloader = NetClient.getFileDownloader();
            // No downloader leaves the progress layout visible.
            if (downloader != null) {
                downloader.download(file.getAbsolutePath(), src, new FileDownload.Listener() {
                    @Override
                    public void onSuccess(File response) {
                        runOnUiThread(() -> {
                            // Results arriving after the activity has started finishing are
                            // dropped.
                            if (!isFinishing()) {
                                showImage(response, layout, imageView);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        runOnUiThread(() -> {
                            if (!isFinishing()) {
                                // A failed download hides the spinner and shows the error dialog;
                                // the page stays empty.
                                setLayoutVisible(false, layout);
                                showLoadError();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            // An exception while resolving the file or starting the download hides the spinner but
            // shows no dialog.
            e.printStackTrace();
            setLayoutVisible(false, layout);
        }
    }

    public final void showImage(File file, RelativeLayout layout, TouchImageView imageView) {
        try {
            setLayoutVisible(false, layout);
            // Throwable is caught so that errors thrown while decoding, not just exceptions, end
            // in the error dialog.
            decodeAndShow(file, imageView);
            // The long-press menu gets the cache file, not the URL, so saving copies what is
            // displayed.
            imageView.setOnLongPressListener(() -> CommonWebPictureBrowseActivity.this.onImageLongPress(file));
        } catch (Throwable e) {
            e.printStackTrace();
            showLoadError();
        }
    }

    /**
     * 读取intent的属性
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent or extras, imagePaths stays null and the position stays 0, so
        // initViews shows an empty browser.
        if (intent != null) {
            imagePaths = intent.getStringArrayListExtra(INPUT_IMG_PATH_LIST);
            currentPosition = intent.getIntExtra(INPUT_IMG_CURRENT_POSITION, 0);
        }
    }

    public final void onDownloadClick(View view) {
        EventTracker.trackEvent("IEU_134", 100, "source", "pictureBrowser");
        // Uses the pager's current item rather than currentPosition to choose the file to save.
        int current = viewPager.getCurrentItem();

        File file = BookDetailsFiles.bookDetailsFile((String) imagePaths.get(current));
        // An image still downloading has no cache file yet, so saveToMediaStore returns without a
        // toast.
        saveWithPermission(file);
    }

    public final void onCloseClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before super.onCreate and setContentView, so the window is
        // created without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_image_viewer);

        try {
            // Hides the navigation and status bars in immersive mode; any failure is only logged,
            // and the activity still opens.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setSwipeBackEnabled(false);
        // Must run before initViews, which reads imagePaths and currentPosition.
        readIntentExtras();

        initViews();
    }

    public final void onPermissionResult(final File file, boolean isGranted) {
        if (isGranted) {
            // A grant saves straight away without re-checking that storage is writable.
            saveToMediaStore(file);
        } else {
            ToastUtils.showToast(CommonWebPictureBrowseActivity.this, "无SD卡权限，无法保存到相册");
        }
    }

    /**
     * 图片浏览ViewPager适配器
     *
     */
    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * Each page is inflated fresh with a loading animation and a progress layout, which stays
         * visible until loadImage hides it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = LayoutInflater.from(CommonWebPictureBrowseActivity.this)
                    .inflate(R.layout.student_schoolice_hui_image_slider, container, false);
            itemView.setBackgroundDrawable(null);
            TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.showImageView);
            RelativeLayout progressRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.progress_layout);
            ImageView viewById = (ImageView) itemView.findViewById(R.id.pv_pre_loading);
            ImageLoader.getInstance().load(0, CommonWebPictureBrowseActivity.this, viewById);
            imageView.setOnSingleTabListener(CommonWebPictureBrowseActivity.this);
            // The center region spans the full width, from 60dp below the top to 60dp above the
            // bottom; for example, on a 1080×1920 screen at 3x density, 60dp is 180px, giving (0,
            // 180, 1080, 1740).
            RectF rectF = new RectF();
            rectF.left = 0;
            rectF.top = DensityUtil.dp2px(CommonWebPictureBrowseActivity.this, 60.0f);
            rectF.right = DensityUtil.getScreenWidth();
            rectF.bottom = DensityUtil.getScreenHeight() - DensityUtil.dp2px(CommonWebPictureBrowseActivity.this, 60.0f);
            imageView.setCenterRegion(rectF);
            // The page view's id is set to its position.
            itemView.setId(position);
            setLayoutVisible(true, progressRelativeLayout);
            loadImage((String) imagePaths.get(position), imageView, progressRelativeLayout);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is only detached; any download already started for it is not cancelled
            // here.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return imagePaths != null ? imagePaths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged rather than being
            // kept.
            return POSITION_NONE;
        }
    }
}
