/*
 * Shows one character image full screen, choosing by the font's type: type 1 is drawn in a WebView
 * filled by SvgWordLoader, any other type as a bitmap in a PhotoView under a MiGeView overlay.
 * Flip, mige type and background type come from the arguments and can be changed later through the
 * public setters. Each setter stores its value and, once ready is true, applies it through
 * JavaScript for type 1 or to the views otherwise. ready becomes true at once for bitmaps but only
 * after the web page finishes loading, when reapplyWebState pushes the stored values into the
 * page.
 */
package com.seldalia.cloudbrush3.dict.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import app.util.DeviceScreen;
import app.util.AppLog;
import app.util.ScreenUtils;
import com.main.app.dict.task.SvgWordLoader;
import com.main.app.util.transform.BlueBackgroundTransformation;
import com.main.app.util.transform.BlackBackgroundTransformation;
import com.main.app.util.ImageUrlHelper;

import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.component.MiGeView;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import uk.co.senab.photoview.PhotoView;

public class FullShowWordFragment extends BaseFragment<BaseActivity> {
    private static final String ARG_FONT = "font";
    private static final String ARG_FLIP = "flip";
    private static final String ARG_MIGE_TYPE = "mige_type";
    private static final String ARG_BG_TYPE = "bg_type";
    /**
     * Guards every call that touches the views or the page; false until the content can take state
     * changes.
     */
    private boolean ready = false;
    private WebView webView = null;
    private SingleEvlaBex font = null;
    private boolean flipped = false;
    private int migeType = 0;
    private int bgType = 0;
    private String imageUrl;
    private LoadingLayout loadingLayout;
    private PhotoView photoView;
    private MiGeView miGeView;

    private void applyFlipAnimation() {
        // Mirrors horizontally with an animation; the grid overlay flips with the image so the two
        // stay aligned.
        photoView.animate().scaleX(flipped ? -1 : 1);
        miGeView.animate().scaleX(flipped ? -1 : 1);
    }

    private void refreshMige() {
        miGeView.toggle();
    }

    @SuppressLint("CheckResult")
    private void loadImage() {
        showLoading();
        RequestBuilder<Drawable> drawableTypeRequest = Glide.with(mContext).load(ImageUrlHelper.getInstance().getModel(imageUrl));

        drawableTypeRequest.C0(500);
        // Both callbacks only hide the spinner and return false, so Glide still handles the result
        // itself, showing the image or running its failure handling.
        drawableTypeRequest.a1(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                hideLoading();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                hideLoading();
                return false;
            }
        });
        // bgType 1 draws on a black background, 2 on a blue one; any other value loads the image
        // unchanged. Both transformations receive the font's pic style minus one.
        if (bgType == 1) {

            drawableTypeRequest.apply(RequestOptions.bitmapTransform(new BlackBackgroundTransformation(Color.BLACK, Color.rgb(238, 223, 187), 7, 12, font.getPic_style() - 1)));
        } else if (bgType == 2) {
            drawableTypeRequest.apply(RequestOptions.bitmapTransform(new BlueBackgroundTransformation(Color.BLUE, Color.rgb(238, 223, 187), 7, 12, font.getPic_style() - 1)));
        }

        drawableTypeRequest.into(photoView);
    }

    private void applyMigeType() {
        miGeView.setCurrentType(migeType);
    }


    public static FullShowWordFragment newInstance(SingleEvlaBex font, boolean flipped, int migeType, int bgType) {
        FullShowWordFragment fragent = new FullShowWordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_FONT, font);
        bundle.putBoolean(ARG_FLIP, flipped);
        bundle.putInt(ARG_MIGE_TYPE, migeType);
        bundle.putInt(ARG_BG_TYPE, bgType);
        fragent.setArguments(bundle);
        return fragent;
    }

    private void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
    }

    private void flipWebView() {
        // Calls flip or unflip in the page to match the flag already toggled.
        if (flipped) {
            webView.loadUrl("javascript:flip();");

        } else {
            webView.loadUrl("javascript:unflip();");

        }
    }

    private void toggleWebMige() {
        webView.loadUrl("javascript:toggleMige();");
    }

    private void setWebBgType() {
        webView.loadUrl("javascript:setBgType(" + bgType + ");");
    }

    private void setWebMigeType() {
        webView.loadUrl("javascript:setMigeType(" + migeType + ");");
    }

    private void applyPicState() {
        // Initial bitmap state: flip is set directly instead of animated, so the image appears
        // already mirrored.
        loadImage();
        photoView.setScaleX(flipped ? -1 : 1);
        miGeView.setScaleX(flipped ? -1 : 1);
        applyMigeType();
    }

    /**
     * Runs once the page has loaded, replaying the flip, mige type and background type stored
     * while ready was false, then hides the spinner.
     */
    private void reapplyWebState() {

        if (flipped) {
            webView.loadUrl("javascript:flip();");

        } else {
            webView.loadUrl("javascript:unflip();");

        }

        setWebMigeType();
        setWebBgType();
        hideLoading();
    }

    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.showContent();
        }
    }

    public void setBgType(final int bgType) {
        this.bgType = bgType;
        // Before ready only the value is kept; reapplyWebState or applyPicState applies it later.
        if (!ready) {
            return;
        }
        if (font.getType() == 1) {
            setWebBgType();
        } else {
            loadImage();
        }

    }

    public void setMigeType(final int migeType) {
        this.migeType = migeType;
        if (!ready) {
            return;
        }
        if (font.getType() == 1) {
            setWebMigeType();
        } else {
            applyMigeType();
        }

    }

    public void toggleMige() {
        // Unlike the setters, this stores nothing, so a toggle made before ready is lost.
        if (!ready) {
            return;
        }
        if (font.getType() == 1) {
            toggleWebMige();
        } else {
            refreshMige();
        }

    }

    public void toggleFlip() {
        // The flag changes even when not ready, so the new state is replayed once the content is
        // up.
        flipped = !flipped;
        if (!ready) {
            return;
        }
        if (font.getType() == 1) {
            flipWebView();
        } else {
            applyFlipAnimation();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            font = bundle.getParcelable(ARG_FONT);
            flipped = bundle.getBoolean(ARG_FLIP);
            migeType = bundle.getInt(ARG_MIGE_TYPE);
            bgType = bundle.getInt(ARG_BG_TYPE);
        }


    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the first view built, so the content is not loaded again when the view is
        // recreated.
        if (mRootView != null) {
            return mRootView;
        }
        // Blank placeholder returned when the font has no URL; ready then stays false and the
        // setters only store their values.
        mRootView = new View(mContext);


        String pic = font.getUrl();
        if (pic == null || pic.equals("")) {
            return mRootView;
        }
        imageUrl = pic;
        AppLog.logDebugObject("ImageUrl - srcId", imageUrl + " - " + font.getSrcId());
        if (font.getType() == 1) {
            mRootView = inflater.inflate(R.layout.fragment_full_show_svg, container, false);
            loadingLayout = mRootView.findViewById(R.id.loadingLayout);

            showLoading();
            webView = mRootView.findViewById(R.id.webView);
            webView.setBackgroundColor(Color.TRANSPARENT);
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
                    if (mActivity.isDestroyed()) {
                        return;
                    }
                    // ready is set here rather than when loading starts, because the page's
                    // JavaScript functions exist only after it has loaded.
                    ready = true;
                    reapplyWebState();
                }
            });
            new SvgWordLoader(mContext, pic, webView).start(new String[0]);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_full_show_pic, container, false);
            loadingLayout = mRootView.findViewById(R.id.loadingLayout);
            showLoading();
            miGeView = mRootView.findViewById(R.id.mige_layer);
            photoView = mRootView.findViewById(R.id.photoview);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Returning true consumes long presses so nothing else reacts to them.
            photoView.setOnLongClickListener(v -> true);

            // On tablets the image is kept to a 500dp wide column centred by side padding.
            if (DeviceScreen.isTablet(mContext)) {

                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();
                int contentWidth = ScreenUtils.dp2px(500);

                if (screenWidth > contentWidth) {
                    // E.g. a 1600px wide screen where 500dp is 1000px gives 300px on each side;
                    // the same 300px goes top and bottom only when the screen is not wider than it
                    // is tall.
                    int padding = (screenWidth - contentWidth) / 2;
                    int topPadding = screenWidth <= screenHeight ? padding : 0;

                    photoView.setPadding(padding, topPadding, padding, topPadding);

                }

            }


            // Bitmap content can take state changes at once, so ready is set before the stored
            // flip, mige type and image are applied.
            ready = true;
            applyPicState();

        }

        return mRootView;
    }
}
