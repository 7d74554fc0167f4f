/*
 * Shows one character sample in one of two ways, chosen by the model's type. Type 1 loads SVG
 * content into a WebView and sets flip, grid type and background through JavaScript calls. Any
 * other type loads an image into a PhotoView placed over a MiGeView grid. The values from
 * newInstance are read into flipped, migeType and bgType, and toggleFlip and the setters can
 * change them at any time. The loaded flag decides when they are applied: before it is set only
 * the fields change, and once the view is ready applyAll (SVG) or applyInitialState (image)
 * applies them together.
 */
package app.dict2;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.MiGeView;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import app.util.AppLog;
import app.util.DeviceScreen;
import app.util.ScreenUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import app.support.ImageLoader;

import app.dict.task.SvgBase64WebTask;

import com.bumptech.glide.load.DataSource;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.request.target.Target;

import transform2.RemoveBackgroundTransformation;
import transform2.ContourTransformation;

import uk.co.senab.photoview.PhotoView;

/**
 * 单个文字的效果预览页
 */
public class FontPreviewFragment extends BaseLazyFragment<BaseActivity> {
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    public static final String ARG_FONT = "font";
    public static final String ARG_FLIP = "flip";
    public static final String ARG_MIGE_TYPE = "mige_type";
    public static final String ARG_BG_TYPE = "bg_type";

    /**
     * Stays null when the model has no URL; loadImage runs only on the path that sets it.
     */
    public String imageUrl;

    public PhotoView photoView;
    public MiGeView miGeView;
    public LoadingLayout loadingLayout;
    /**
     * Set true at once for images, but for SVG only after the page finishes loading; while false,
     * toggleFlip and the setters just store their value.
     */
    public boolean loaded = false;

    public static FontPreviewFragment newInstance(SingleEvlaBex font, boolean flip, int migeType, int bgType) {
        FontPreviewFragment fragment = new FontPreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_FONT, font);
        args.putBoolean(ARG_FLIP, flip);
        args.putInt(ARG_MIGE_TYPE, migeType);
        args.putInt(ARG_BG_TYPE, bgType);
        fragment.setArguments(args);
        return fragment;
    }

//--------------------------static method-----------------------------

    public static boolean consumeLongClick(View v) {
        // Returning true marks the long click as handled, so the PhotoView does nothing more with
        // it.
        return true;
    }

    public static void hideLoadingFor(FontPreviewFragment self) {
        self.hideLoading();
    }

    public static void onPageReady(final FontPreviewFragment self) {
        self.applyAll();
    }

    public static boolean setLoaded(FontPreviewFragment self, boolean state) {
        return self.loaded = state;
    }

    public static Activity getHostActivity(FontPreviewFragment self) {
        return self.activity;
    }

//--------------------------member-----------------------------

    public SingleEvlaBex model = null;
    public boolean flipped = false;
    public int migeType = 0;
    public int bgType = 0;
    public WebView webView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: not flipped, and grid and background
        // type 0.
        Bundle args = getArguments();
        if (args != null) {
            model = args.getParcelable(ARG_FONT);
            flipped = args.getBoolean(ARG_FLIP);
            migeType = args.getInt(ARG_MIGE_TYPE);
            bgType = args.getInt(ARG_BG_TYPE);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When onCreateView is called again, the view built earlier is reused, so the image or
        // page is not loaded a second time.
        if (rootView != null) {
            return rootView;
        }
        // 先创建一个空页面
        rootView = new View(context);

        // 获取图片地址
        String picUrl = model.getUrl();
        // With no URL the fragment shows an empty View and loaded stays false, so later flips and
        // type changes only update fields.
        if (picUrl == null || picUrl.isEmpty()) {
            return rootView;
        } else {
            imageUrl = picUrl;
        }
        AppLog.logDebugObject("ImageUrl - srcId", picUrl + " - " + model.getSrcId());

        short type = model.getType();
        if (type == 1) {
            // svg 数据
            rootView = inflater.inflate(R.layout.fragment_mige_single_svg, container, false);

            loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_layout);
            showLoading();

            webView = (WebView) rootView.findViewById(R.id.web_view);
            // Zero is fully transparent, so the layout behind the page shows through.
            webView.setBackgroundColor(0);

            WebSettings settings = webView.getSettings();
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setInitialScale(75);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // This callback can arrive after the host activity is destroyed; in that case
                    // nothing is marked or applied.
                    if (((BaseActivity) getHostActivity(FontPreviewFragment.this)).isDestroyed()) {
                        return;
                    }

                    // 标记已加载完成
                    setLoaded(FontPreviewFragment.this, true);
                    // loaded is set first, so any toggleFlip or setter call after this point goes
                    // straight to JavaScript; applyAll then sends the values stored while loading.
                    onPageReady(FontPreviewFragment.this);
                }
            });

            // The task receives the WebView and the URL; the page-finished callback above is what
            // ends the loading state.
            SvgBase64WebTask task = new SvgBase64WebTask(context, picUrl, webView);
            task.execute(new String[0]);
        } else {
            rootView = inflater.inflate(R.layout.fragment_mige_single, container, false);

            loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading_layout);
            showLoading();

            // 米格
            miGeView = (MiGeView) rootView.findViewById(R.id.mige_view);

            // 字符
            photoView = (PhotoView) rootView.findViewById(R.id.photo_view);
            photoView.setOnLongClickListener(v -> consumeLongClick(v)); // 禁掉长按事件

            // 根据屏幕尺寸调整图片位置
            if (DeviceScreen.isTablet(context) && ScreenUtils.getScreenWidth() > ScreenUtils.dpToPx(500.0f)) {
                // Worked example: a width of 1600 px with 500 dp = 1000 px gives 600, so 300 px on
                // the left and right; in portrait (width not above height) top and bottom also get
                // 300, in landscape 0.
                int screenH = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(500.0f);
                int paddingV = screenH / 2;
                int paddingH = 0;
                if (ScreenUtils.getScreenWidth() <= ScreenUtils.getScreenHeight()) {
                    // 竖屏
                    paddingH = paddingV;
                }
                photoView.setPadding(paddingV, paddingH, paddingV, paddingH);
            }

            // 标记已加载完成
            loaded = true;
            // Images need no asynchronous page, so the image load, the stored flip and the grid
            // type are applied right away.
            applyInitialState();
        }

        return rootView;
    }

    /**
     * 翻转
     */
    public void toggleFlip() {
        // The flag flips even before loading, so the later initial apply uses the current value.
        flipped = !flipped;
        if (!loaded) {
            return;
        }

        // 图片翻转
        if (model.getType() == 1) {
            // svg
            flipWebPage();
        } else {
            // 图片和米格
            animateFlip();
        }
    }

    /**
     * 米格翻转
     */
    public final void animateFlip() {
        // A scaleX of -1 mirrors horizontally; the grid and the character are animated together so
        // they stay aligned.
        photoView.animate().scaleX(flipped ? -1.0f : 1.0f);
        miGeView.animate().scaleX(flipped ? -1.0f : 1.0f);
    }

    /**
     * 左右翻转
     */
    public final void flipWebPage() {
        if (flipped) {
            webView.loadUrl("javascript:flip();");
        } else {
            webView.loadUrl("javascript:unflip();");
        }
    }

    /**
     * 初始化显示状态：图片、翻转、米格类型
     */
    public final void applyInitialState() {
        // Sets the scale without animation, unlike animateFlip.
        loadImage();
        photoView.setScaleX(flipped ? -1.0f : 1.0f);
        miGeView.setScaleX(flipped ? -1.0f : 1.0f);
        applyMigeType();
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.show();
        }
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
    }

    @SuppressLint("CheckResult")
    public final void loadImage() {
        // Every reload, including those from setBgType2, shows the spinner again; the listener
        // hides it on success or failure.
        showLoading();

        com.bumptech.glide.RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.with(context)
                .load(ImageLoader.getDefault().buildGlideUrl(imageUrl));

        // The timeout value is in milliseconds.
        builder.timeout(500);
        // Both callbacks return false, so Glide still delivers the drawable or the error to
        // photoView as usual.
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                hideLoadingFor(FontPreviewFragment.this);
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                hideLoadingFor(FontPreviewFragment.this);
                return false;
            }
        });
        // bgType 1 and 2 each add a bitmap transform built with the model's pic style minus one;
        // any other value loads the image unchanged.
        if (bgType == 1) {
            builder.apply(RequestOptions.bitmapTransform(new RemoveBackgroundTransformation(Color.BLACK, 0xffeedfbb, 7, 12, model.getPic_style() - 1)));
        } else if (bgType == 2) {
            builder.apply(RequestOptions.bitmapTransform(new ContourTransformation(0xff0000ff, 0xffeedfbb, 7, 12, model.getPic_style() - 1)));
        }
        builder.into(photoView);
    }

    public final void applyMigeType() {
        miGeView.setCurrentType(migeType);
    }

    /**
     * Always stores the value; once loaded, SVG pages receive it through JavaScript, while images
     * are reloaded so the transform is applied again.
     */
    public void setBgType2(int bgType) {
        this.bgType = bgType;
        if (!loaded) {
            return;
        }

        // 背景效果
        if (model.getType() == 1) {
            // svg
            applyBgTypeJs();
        } else {
            loadImage();
        }
    }

    /**
     * Same pattern as setBgType2, but an image page only needs the grid view updated, with no
     * reload.
     */
    public void setMigeType2(int type) {
        this.migeType = type;
        if (!loaded) {
            return;
        }

        // 米格类型
        if (model.getType() == 1) {
            // svg
            applyMigeTypeJs();
        } else {
            applyMigeType();
        }
    }

    public final void applyBgTypeJs() {
        // The int is joined into the call text, so bgType 2 gives javascript:setBgType(2);.
        webView.loadUrl("javascript:setBgType(" + bgType + ");");
    }

    public final void applyMigeTypeJs() {
        webView.loadUrl("javascript:setMigeType(" + migeType + ");");
    }

    /**
     * Runs once the SVG page has finished loading and sends flip, grid type and background in that
     * order before removing the spinner.
     */
    public final void applyAll() {
        if (flipped) {
            webView.loadUrl("javascript:flip();");
        } else {
            webView.loadUrl("javascript:unflip();");
        }

        applyMigeTypeJs();
        applyBgTypeJs();

        hideLoading();
    }

}
