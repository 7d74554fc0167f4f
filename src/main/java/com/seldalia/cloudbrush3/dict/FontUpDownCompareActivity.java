/*
 * Shows a font glyph in the upper zoomable view and a photo chosen by the user in the lower one,
 * so the two can be compared. start passes the font object and an optional file path as extras. A
 * single tap on either image, or the pick button, opens a camera/album menu. ActivityResultHelper
 * receives the result through onActivityResult and hands the file path to loadImageFile. The upper
 * image is loaded from the font's URL when its type is 2; otherwise it is rendered from SVG on the
 * IO pool and posted back to the UI thread.
 */
package com.seldalia.cloudbrush3.dict;

import app.brush.BrushUtils;
import app.support.ActivityResultHelper;
import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.BottomMenu;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import app.AppContext;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

// 上下比对字形与图片
public class FontUpDownCompareActivity extends BaseActivity {

    public static void start(SingleEvlaBex font, @Nullable String initFile) {
        Application appContext = AppContext.get();
        Intent intent = new Intent(appContext, FontUpDownCompareActivity.class);
        intent.putExtra(EXTRA_FONT, font);
        intent.putExtra(EXTRA_INIT_FILE, initFile);
        ActivityStarter.startActivity(intent);
    }

    public static final String EXTRA_FONT = "PARAM_FONT";
    public static final String EXTRA_INIT_FILE = "PARAM_INIT_FILE";
    /**
     * Fixed 500 by 500 size used for the rendered glyph bitmap.
     */
    public final Rect bitmapBounds = new Rect(0, 0, 500, 500);
    public ActivityResultHelper permissionHelper;
    public SingleEvlaBex font;
    public ImageViewTouch upImageView;
    public ImageViewTouch downImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict_img_compare_up_down);
        initStatusBar();
        initTitleBar();
        Intent shuFaEntity = getIntent();
        font = shuFaEntity.getParcelableExtra(EXTRA_FONT);
        // Returning here leaves the views and permissionHelper unset, which is why
        // onActivityResult checks the helper for null.
        if (font == null) {
            return;
        }
        upImageView = findViewById(R.id.upImage);
        upImageView.setSingleTapListener(this::showSourceMenu);
        downImageView = findViewById(R.id.downImage);
        downImageView.setSingleTapListener(this::showSourceMenu);
        // The helper reports the chosen camera or album file path to loadImageFile.
        permissionHelper = new ActivityResultHelper(activity, this::loadImageFile);
        loadPreview();
        bindListeners();
        // Runs after the views are found, so a path passed to start appears in the lower view
        // immediately.
        String initFile = shuFaEntity.getStringExtra(EXTRA_INIT_FILE);
        if (!StringUtils.isEmpty(initFile)) {
            loadImageFile(initFile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionHelper != null) {
            // Results the helper consumes stop here; all others fall through to the default
            // handling.
            if (permissionHelper.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void bindListeners() {
        findViewById(R.id.pickButton).setOnClickListener(this::onPreviewClick);
    }

    public final void loadPreview() {
        // Only type 2 loads a URL straight into the upper view; every other type renders from SVG
        // off the main thread.
        if (font.getType() == 2) {
            Glide.with(context)
                    .load(font.getUrl())
                    .into(upImageView);
        } else {
            // 后台渲染字形位图
            ThreadUtils.getIoPool().execute(this::renderFontBitmap);
        }
    }

    public final void onPreviewClick(View view) {
        showSourceMenu();
    }

    public final void showSourceMenu() {
        BottomMenu.build(activity)
                .setStyle(DialogSettings.STYLE.STYLE_KONGZUE)
                .setTitle("请选择获取方式")
                .setMenuTextList(new String[]{"相机", "本地相册"})
                .setOnMenuItemClickListener(this::onSourceChosen)
                .show();
    }

    public final void onSourceChosen(String itemText, int index) {
        // The index follows the menu array order, so 0 is the camera and 1 is the album; any other
        // index does nothing.
        switch (index) {
            case 0:
                permissionHelper.takePhoto(activity, null,
                        "“书法字典大全”需要使用相机为您拍照比对，不开启将无法正常使用该功能", null,
                        "您拒绝了授权相机权限，将不能正常使用拍照比对功能，请到系统设置-书法字典大全-权限，打开相机权限");
                break;
            case 1:
                permissionHelper.pickFromAlbum(activity, null,
                        "“书法字典大全”需要开启存储权限，加载相册图片为您比对", null,
                        "未取得权限无法加载相册图片进行比对，请到系统设置-书法字典大全-权限，打开存储权限");
                break;
        }
    }

    public final void loadImageFile(String filepath) {
        // Memory and disk caching are skipped, so a new photo written to the same path is read
        // again instead of a cached copy being shown.
        Glide.with(context)
                .load(filepath)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(downImageView);
    }

    public final void renderFontBitmap() {
        // Runs on an IO thread; empty content abandons rendering and leaves the upper view blank.
        String realContent = BrushUtils.fetchWithRetry(font);
        if (StringUtils.isEmpty(realContent)) {
            return;
        }
        final String fontSvgContent = BrushUtils.wrapSvgWithFill(realContent, 0xFFE5E5E5);
        // Renders with the two ARGB colours as given, at the width and height of bitmapBounds.
        final Bitmap bitmap = BrushUtils.renderSvgBitmap(fontSvgContent, 0xFF222529, bitmapBounds.width(), bitmapBounds.height());
        if (bitmap == null) {
            return;
        }
        // The render can finish after the activity has closed, so nothing is posted then;
        // otherwise the bitmap is set on the UI thread, as view updates require.
        if (activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(() -> showBitmap(bitmap));
    }

    public final void showBitmap(Bitmap bitmap) {
        upImageView.setImageBitmap(bitmap);
    }
}
