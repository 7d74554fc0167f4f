/*
 * Shows one brush word as a bitmap, lets the user recolor its font and background, and saves the
 * image to the gallery. onCreate reads the word parcelable, wires the views and calls loadImage,
 * which on an IO thread either fetches a URL image through Glide (type 2) or fetches SVG text and
 * renders it. It then calls refreshImage, which renders again on the IO pool and posts only the
 * newest result to applyImageUi on the UI thread. Color taps and picker dialogs change fontColor
 * or bgColor according to editTarget, update brushStyle and call refreshImage. Saving runs share,
 * then login and album permission checks, then save, which may wait on a SessionManager callback
 * before SaveImageTask writes the file.
 */
package com.seldalia.cloudbrush3.dict;

import app.util.BitmapUtils;
import app.util.CurveProvider;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.VipMaskView;
import com.seldalia.cloudbrush3.dict.adapter.ShareWordColorBlockAdapter;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.ColorBlock;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

import app.brush.BrushUtils;
import brush.ColorHistory;
import app.support.PermissionDialogs;

import event.EventMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.dict.remote.SessionManager;

import transform2.ChangeBackgroundTransformation;

import com.bumptech.glide.request.RequestOptions;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Lets the user recolor a brush word and save it as an image.
 */
public class WordSaveAndShareActivity extends BaseActivity implements ColorPickerDialogListener {

    /**
     * Key under which start stores the word parcelable and onCreate reads it.
     */
    public static final String EXTRA_BRUSH_INFO = "PARAM_BRUSH_INFO";
    @ColorInt
    public static final int DEFAULT_FONT_COLOR = 0xFFE5E5E5;
    @ColorInt
    public static final int DEFAULT_BG_COLOR = 0xFF222529;
    /**
     * Transparent background choice: offered first among background presets, signalled by
     * transparentHint when chosen, and replaced by black as the picker's starting color.
     */
    public static final int COLOR_NONE = 0x00000000;
    public static final int COLOR_RED = 0xFFD81E06;
    public static final int COLOR_YELLOW = 0xFFF4EA2A;
    public static final int COLOR_GREEN = 0xFF1AFA29;
    public static final int COLOR_BLUE = 0xFF1296DB;
    public static final int COLOR_NAVY = 0xFF13227A;
    public static final int COLOR_MAGENTA = 0xFFD4237A;
    public static final int COLOR_BLACK = 0xFF000000;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    /**
     * Side length in pixels for Glide loads, SVG renders, the saved image and the transformation's
     * reference size.
     */
    public final int MAX_SIZE = 500;
    public SingleEvlaBex evlaBex;
    public String wordText;
    public ImageViewTouch imageView;
    public AppCompatImageButton effectToggle;
    /**
     * Bitmap shown and saved while the effect is off; written from IO threads during the first
     * load, later replaced on the UI thread by each accepted render.
     */
    public Bitmap originalBitmap;
    public boolean effectEnabled = false;
    /**
     * Curve-adjusted copy built only during the first load; re-renders replace originalBitmap but
     * leave this one as first built.
     */
    public Bitmap effectBitmap;
    @ColorInt
    public int fontColor = DEFAULT_FONT_COLOR;
    @ColorInt
    public int bgColor = DEFAULT_BG_COLOR;
    /**
     * 1 means the font color is being edited, 2 the background; the same numbers serve as picker
     * dialog ids and ColorHistory keys.
     */
    public int editTarget = 1;

    public View palettePanel;
    public ShareWordColorBlockAdapter fontColorAdapter;
    public ShareWordColorBlockAdapter bgColorAdapter;
    public ColorBlock fontColorBlock, bgColorBlock, previewColorBlock;
    public AppCompatTextView colorCodeText;
    public View transparentHint;
    public List<Integer> fontColors;
    public List<Integer> bgColors;
    public VipMaskView vipMaskView;
    /**
     * Stays null until the first color change; while null, URL images load untransformed and the
     * VIP mask stays hidden.
     */
    public ChangeBackgroundTransformation brushStyle;
    /**
     * Set once SessionManager reports a positive status, so the next save writes directly; cleared
     * again after a successful write.
     */
    public boolean pendingSave = false;
    /**
     * Numbers each render request; only the newest request's result is shown.
     */
    private final AtomicInteger renderGeneration = new AtomicInteger();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
     */
    public static void start(Context context, SingleEvlaBex evlaBex) {
        Intent intent = new Intent(context, WordSaveAndShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_BRUSH_INFO, evlaBex);
        context.startActivity(intent);
    }

    /**
     * Example: for the millisecond value 123 and ext "png" the name is CloudBrush_word_123.png.
     */
    public static String buildFileName(String ext) {
        return "CloudBrush_word_" + System.currentTimeMillis() + "." + ext;
    }

    /**
     * Returns the value it stored, so the call can be used inline.
     */
    public static boolean setPendingSave(WordSaveAndShareActivity activity, boolean value) {
        activity.pendingSave = value;
        return value;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share_word);

        evlaBex = getIntent().getParcelableExtra(EXTRA_BRUSH_INFO);

        // Without the extra no views are wired and nothing loads, leaving the bare layout.
        if (evlaBex == null)
            return;

        String title = BrushUtils.buildCaption(evlaBex);
        setToolbarTitle(title);

        initViews();
        loadImage();
    }

    @SuppressLint("SetTextI18n")
    public void initViews() {
        imageView = findViewById(R.id.brush_pic);
        vipMaskView = findViewById(R.id.mask_view);
        vipMaskView.setVisibility(View.GONE);
        vipMaskView.getTitleView().setText("开通VIP会员，自由切换颜色。");

        findViewById(R.id.personalize).setOnClickListener(this::onEffectClicked);
        effectToggle = findViewById(R.id.btn_reset);
        effectToggle.setOnClickListener(this::onResetClicked);

        View btnFont = findViewById(R.id.btn_font_color);
        View btnBg = findViewById(R.id.btn_bg_model);
        palettePanel = findViewById(R.id.palette_wrap);
        fontColorBlock = findViewById(R.id.block_font_color);
        bgColorBlock = findViewById(R.id.block_bg_color);
        previewColorBlock = findViewById(R.id.block_preview);
        colorCodeText = findViewById(R.id.color_code);
        transparentHint = findViewById(R.id.bg_transparency);

        // initPalettes must run first, because refreshPalette writes into both adapters it
        // creates.
        initPalettes();
        refreshPalette();

        btnFont.setOnClickListener(this::onFontModeClicked);
        btnBg.setOnClickListener(this::onBgModeClicked);
        findViewById(R.id.color_replace).setOnClickListener(this::onColorPickClicked);

        if (!UserHelper.isVipActive()) {
            showVipHint();
        }
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage message) {
        super.handleBaseEventInMainThread(message);
        int id = message.getCode();
        // Hide the VIP mask once the user has become a VIP
        if (id == 3) {
            if (activity.isDestroyed())
                return;
            if (vipMaskView != null && UserHelper.isVipActive()) {
                vipMaskView.setVisibility(View.GONE);
            }
        }
    }

    private void showVipHint() {
    }

    public final void showColorVipDialog() {
        UserHelper.showVipDialog(activity, "选择字体颜色和背景色是VIP会员专享功能，立即开通VIP会员吗？");
    }

    /**
     * Opens the dialog matching editTarget; any value other than 1 opens the background picker.
     */
    private void onColorPickClicked(View v) {
        if (editTarget == 1) {
            openFontColorPicker();
        } else {
            openBgColorPicker();
        }
    }

    public final void onFontModeClicked(View v) {
        editTarget = 1;
        refreshPalette();
    }

    public final void onBgModeClicked(View v) {
        editTarget = 2;
        refreshPalette();
    }

    /**
     * A visible mask means a styled image for a non-VIP user, so saving is blocked and the VIP
     * dialog shown instead.
     */
    private void onEffectClicked(View v) {
        if (vipMaskView.getVisibility() == View.VISIBLE) {
            UserHelper.showVipDialog(activity, "您使用了VIP专享功能，立即开通VIP会员吗？");
            return;
        }
        share();
    }

    /**
     * Does nothing until a bitmap has loaded; a logged-out user gets the login dialog, otherwise
     * the album permission request reports its outcome to onShareConfirmed.
     */
    public final void share() {
        if (originalBitmap == null)
            return;
        if (!UserHelper.isLoggedIn()) {
            UserHelper.showLoginDialog(activity, null);
            return;
        }
        PermissionDialogs.requestAlbumPermission(activity, null, null, null, null, this::onShareConfirmed);
    }

    /**
     * Permission callbacks can arrive after the screen has closed, so the destroyed check comes
     * before saving.
     */
    public final void onShareConfirmed(Boolean success) {
        if (activity.isDestroyed())
            return;
        if (!success)
            return;
        save();
    }

    /**
     * Without pendingSave the save is routed through SessionManager.addAction(1, ...), which
     * reports to onSaveResult; with it the file is written directly. effectEnabled decides which
     * bitmap is written.
     */
    public final void save() {
        if (!pendingSave) {
            SessionManager.addAction(1, this::onSaveResult);
            return;
        }
        new SaveImageTask(buildFileName("png")).execute(effectEnabled ? effectBitmap : originalBitmap);
    }

    /**
     * With no style and default colors the button toggles the curve effect; otherwise it restores
     * defaults and re-renders, and applyImageUi then switches the effect off.
     */
    public final void onResetClicked(View v) {
        if (brushStyle == null && fontColor == DEFAULT_FONT_COLOR && bgColor == DEFAULT_BG_COLOR) {
            setEffectEnabled(!effectEnabled);
        } else {
            brushStyle = null;
            fontColor = DEFAULT_FONT_COLOR;
            bgColor = DEFAULT_BG_COLOR;
            refreshImage();
        }
    }

    /**
     * Dialog id 1 routes the chosen color to fontColor in onColorSelected; the alpha slider is
     * hidden.
     */
    public final void openFontColorPicker() {
        ColorPickerDialog.newBuilder()
                .setDialogId(1)
                .setShowAlphaSlider(false)
                .setAllowPresets(false)
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setColor(fontColor)
                .show(activity);
    }

    public final void openBgColorPicker() {
        ColorPickerDialog.newBuilder()
                .setDialogId(2)
                .setShowAlphaSlider(false)
                .setAllowPresets(false)
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setColor(bgColor == COLOR_NONE ? COLOR_BLACK : bgColor)
                .show(activity);
    }

    /**
     * Both loaders block, so they run on the IO pool; type 2 means a URL image, any other type SVG
     * text.
     */
    public final void loadImage() {
        if (evlaBex.getType() == 2) {
            ThreadUtils.getIoPool().execute(this::loadBitmapFromUrl);
        } else {
            ThreadUtils.getIoPool().execute(this::loadBitmapFromLocal);
        }
    }

    public final void loadBitmapFromUrl() {
        try {
            originalBitmap = Glide.with(context)
                    .asBitmap()
                    .load(evlaBex.getUrl())
                    .override(MAX_SIZE, MAX_SIZE)
                    .submit()
                    .get();
            if (originalBitmap == null)
                return;
            // Built once from the freshly loaded bitmap.
            effectBitmap = CurveProvider.adjust(originalBitmap, 0, 0.0F, 1.0F, 1.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failed fetch, so prepareImage still tries the styled request; a null
        // bitmap from Glide returns early instead.
        refreshImage();
    }

    public final void loadBitmapFromLocal() {
        // An empty or null result leaves originalBitmap null, so nothing is shown and share does
        // nothing.
        wordText = BrushUtils.fetchWithRetry(evlaBex);
        if (StringUtils.isEmpty(wordText))
            return;
        // The SVG is filled with the current fontColor and drawn on bgColor, so colors set before
        // loading already apply.
        String wrapped = BrushUtils.wrapSvgWithFill(wordText, fontColor);
        originalBitmap = BrushUtils.renderSvgBitmap(wrapped, bgColor, MAX_SIZE, MAX_SIZE);
        if (originalBitmap == null)
            return;
        effectBitmap = CurveProvider.apply(originalBitmap,
                CurveProvider.preset(7));
        refreshImage();
    }

    public final void refreshImage() {
        if (activity.isDestroyed())
            return;
        // Example: two quick taps take generations 5 and 6; if render 5 finishes last, its posted
        // block sees 5 != 6 and drops it, so an older color never overwrites a newer one.
        final int generation = renderGeneration.incrementAndGet();
        ThreadUtils.getIoPool().execute(() -> prepareImage(generation));
    }

    /**
     * Runs on the calling thread rather than the IO pool; it still takes a new generation, so any
     * render already queued is discarded.
     */
    public final void prepareImage() {
        prepareImage(renderGeneration.incrementAndGet());
    }

    private void prepareImage(int generation) {
        // Starts from the current bitmap, so a failed Glide request reposts what is already shown.
        Bitmap rendered = originalBitmap;
        if (evlaBex.getType() == 2) {
            try {
                // Reads past Glide's memory cache so each request yields a fresh bitmap, with
                // brushStyle applied once a color has been chosen.
                RequestBuilder<Bitmap> request = Glide.with(context)
                        .asBitmap()
                        .load(evlaBex.getUrl())
                        .skipMemoryCache(true)
                        .override(MAX_SIZE, MAX_SIZE);
                if (brushStyle != null) {
                    request = request.apply(RequestOptions.bitmapTransform(brushStyle));
                }
                rendered = request.submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Needs wordText from loadBitmapFromLocal; re-renders the SVG with the current colors.
            String wrapped = BrushUtils.wrapSvgWithFill(wordText, fontColor);
            rendered = BrushUtils.renderSvgBitmap(wrapped, bgColor, MAX_SIZE, MAX_SIZE);
        }

        if (activity.isDestroyed())
            return;
        final Bitmap result = rendered;
        // Fields are replaced only on the UI thread and only for the newest generation.
        activity.runOnUiThread(() -> {
            if (generation != renderGeneration.get())
                return;
            originalBitmap = result;
            applyImageUi();
        });
    }

    /**
     * Shows originalBitmap via setEffectEnabled(false) and syncs swatches, code text and preview
     * to editTarget; the mask appears only for non-VIP users once brushStyle exists.
     */
    public final void applyImageUi() {
        if (activity.isDestroyed())
            return;
        setEffectEnabled(false);

        fontColorBlock.setColor(fontColor);
        bgColorBlock.setColor(bgColor);

        if (editTarget == 1) {
            colorCodeText.setText(ColorUtils.int2ArgbString(fontColor));
            previewColorBlock.setColor(fontColor);
        } else {
            colorCodeText.setText(ColorUtils.int2ArgbString(bgColor));
            previewColorBlock.setColor(bgColor);
        }
        // The second row lists the saved color history for the current target.
        bgColorAdapter.setNewData(ColorHistory.load(editTarget));
        // Shown only for a fully transparent background (0).
        transparentHint.setVisibility(bgColor == 0 ? View.VISIBLE : View.GONE);

        vipMaskView.setVisibility(UserHelper.isVipActive() || brushStyle == null
                ? View.GONE : View.VISIBLE);
    }

    /**
     * Ids 1 and 2 set font or background and record the color in history; other ids are ignored.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        if (dialogId == 1) {
            fontColor = color;
            ColorHistory.save(color, 1);
        } else if (dialogId == 2) {
            bgColor = color;
            ColorHistory.save(color, 2);
        } else {
            return;
        }
        updateStyle();
        refreshImage();
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Creates the transformation on the first color change and afterwards writes the current
     * colors into the same instance, which prepareImage applies to URL images.
     */
    public final void updateStyle() {
        if (brushStyle == null) {
            brushStyle = new ChangeBackgroundTransformation(
                    fontColor, bgColor, 7, 2, 9, -1);
            brushStyle.referenceSize = MAX_SIZE;
        }
        brushStyle.bgColor = fontColor;
        brushStyle.bgStyle = bgColor;
    }

    /**
     * The top row gets the preset list for the target, the bottom row its history; the code text
     * and preview follow editTarget too.
     */
    public final void refreshPalette() {
        palettePanel.setVisibility(View.VISIBLE);
        if (editTarget == 1) {
            fontColorAdapter.setNewData(getFontColors());
            bgColorAdapter.setNewData(ColorHistory.load(1));
            colorCodeText.setText(ColorUtils.int2ArgbString(fontColor));
            previewColorBlock.setColor(fontColor);
        } else {
            fontColorAdapter.setNewData(getBgColors());
            bgColorAdapter.setNewData(ColorHistory.load(2));
            colorCodeText.setText(ColorUtils.int2ArgbString(bgColor));
            previewColorBlock.setColor(bgColor);
        }
    }

    /**
     * Built on first call and cached; eight opaque colors, with magenta only here.
     */
    public final List<Integer> getFontColors() {
        if (fontColors == null) {
            fontColors = new ArrayList<>();
            fontColors.add(COLOR_RED);
            fontColors.add(COLOR_YELLOW);
            fontColors.add(COLOR_GREEN);
            fontColors.add(COLOR_BLUE);
            fontColors.add(COLOR_NAVY);
            fontColors.add(COLOR_MAGENTA);
            fontColors.add(COLOR_BLACK);
            fontColors.add(COLOR_WHITE);
        }
        return fontColors;
    }

    /**
     * Like getFontColors but starts with COLOR_NONE for a transparent background and leaves out
     * magenta.
     */
    public final List<Integer> getBgColors() {
        if (bgColors == null) {
            bgColors = new ArrayList<>();
            bgColors.add(COLOR_NONE);
            bgColors.add(COLOR_RED);
            bgColors.add(COLOR_YELLOW);
            bgColors.add(COLOR_GREEN);
            bgColors.add(COLOR_BLUE);
            bgColors.add(COLOR_NAVY);
            bgColors.add(COLOR_BLACK);
            bgColors.add(COLOR_WHITE);
        }
        return bgColors;
    }

    /**
     * Two horizontal rows: the top one uses fontColorAdapter, the bottom one bgColorAdapter;
     * refreshPalette fills both.
     */
    public final void initPalettes() {
        RecyclerView rcList = findViewById(R.id.rcl_colors);
        rcList.setVisibility(View.VISIBLE);
        rcList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        fontColorAdapter = new ShareWordColorBlockAdapter();
        rcList.setAdapter(fontColorAdapter);
        fontColorAdapter.setOnItemClickListener(this::onFontColorItemClick);

        rcList = findViewById(R.id.rcl_colors_1);
        rcList.setVisibility(View.VISIBLE);
        rcList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        bgColorAdapter = new ShareWordColorBlockAdapter();
        rcList.setAdapter(bgColorAdapter);
        bgColorAdapter.setOnItemClickListener(this::onBgColorItemClick);
    }

    /**
     * A preset tap applies the color to the current target and records it in history.
     */
    public final void onFontColorItemClick(BaseQuickAdapter adapter, View v, int position) {
        Integer color = (Integer) adapter.getItem(position);
        if (color == null)
            return;
        if (editTarget == 1) {
            fontColor = color;
            ColorHistory.save(color, 1);
        } else if (editTarget == 2) {
            bgColor = color;
            ColorHistory.save(color, 2);
        } else {
            return;
        }
        updateStyle();
        refreshImage();
    }

    /**
     * A history tap applies the color to the current target without recording it again.
     */
    public final void onBgColorItemClick(BaseQuickAdapter adapter, View v, int position) {
        Integer color = (Integer) adapter.getItem(position);
        if (color == null)
            return;
        if (editTarget == 1) {
            fontColor = color;
        } else if (editTarget == 2) {
            bgColor = color;
        } else {
            return;
        }
        updateStyle();
        refreshImage();
    }

    /**
     * A positive status sets pendingSave and writes the image; zero or negative leaves it unsaved.
     */
    public final void onSaveResult(Integer status) {
        if (activity.isDestroyed())
            return;
        if (status > 0) {
            pendingSave = true;
            new SaveImageTask(buildFileName("png")).execute(effectEnabled ? effectBitmap : originalBitmap);
        }
    }

    /**
     * The flag is stored even before a bitmap exists; the button and image only update once
     * originalBitmap is set.
     */
    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
        if (originalBitmap == null)
            return;
        effectToggle.setSelected(enabled);
        imageView.setImageBitmap(enabled ? effectBitmap : originalBitmap);
    }

    /**
     * Saves the word image to the gallery in the background.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {

        public final String fileName;

        /**
         * onPreExecute shows the tip dialog, doInBackground scales and writes the bitmap,
         * onPostExecute closes all dialogs and reports; success clears pendingSave so the next
         * save goes through SessionManager again.
         */
        public SaveImageTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public String doInBackground(Bitmap... bitmaps) {
            // Output is scaled to a MAX_SIZE square.
            int side = MAX_SIZE;
            Point size = new Point(side, side);
            Bitmap scaled = BitmapUtils.scaleToPointFull(
                    bitmaps[0], size, true, true);
            return FileHelper.saveBitmap(scaled, fileName);
        }

        @Override
        public void onPostExecute(String path) {
            super.onPostExecute(path);
            DialogHelper.dismissAll();
            // A null path means the write failed; pendingSave then stays set.
            if (path == null) {
                ToastUtils.showShortText("保存图片失败");
            } else {
                setPendingSave(WordSaveAndShareActivity.this, false);
                ToastUtils.showWarningText("图片已保存至相册");
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showTipDefault();
        }
    }
}
