/*
 * A FrameLayout that inflates a native ad card, keeps its title, description, app name and poster
 * views, and fills them when setAdData hands it a NativeUnifiedADData. Binding registers the ad
 * container with the SDK object, with the poster and the info area as click targets and the poster
 * as the image target. Both close buttons funnel into notifyClose, which gives the current ad data
 * to the registered listener. setHideControl, setHideTitle and setMaxWidth reshape the card after
 * construction, and a positive max width caps the measured width.
 */
package com.seldalia.cloudbrush3.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通留白式信息流广告模板
 */
public class GdtNativeUnifiedAdBlank extends FrameLayout {


    /**
     * Assigned once in the constructor from the inflated root, so they are never null afterwards.
     */
    private final NativeAdContainer adContainer;
    private final ImageView posterImage;
    private final ImageView logoImage;
    private final TextView titleView, descView;
    private final Button downloadButton;
    private final TextView appNameView;


    /**
     * Stays null until setAdData is called, so notifyClose may report a null ad.
     */
    private NativeUnifiedADData adData;
    private boolean hideControl;
    private boolean hideTitle;
    /**
     * Zero or less means no width cap; it starts at 0.
     */
    private int maxWidth;


    //关闭按钮点击监听
    private OnClickCloseListener closeListener;


    public interface OnClickCloseListener {

        public void onClose(NativeUnifiedADData ad);
    }

    public GdtNativeUnifiedAdBlank(@NonNull Context context) {
        this(context, null);
    }

    public GdtNativeUnifiedAdBlank(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as parent but attachToRoot false lets the root's layout attributes
        // resolve against this FrameLayout, and addView then makes it the child.
        View root = LayoutInflater.from(context).inflate(R.layout.item_gdt_tiezi_ad, this, false);
        addView(root);
        adContainer = root.findViewById(R.id.native_ad_container);
        posterImage = root.findViewById(R.id.img_poster);
        logoImage = root.findViewById(R.id.img_logo);
        titleView = root.findViewById(R.id.text_title);
        descView = root.findViewById(R.id.text_desc);
        appNameView = root.findViewById(R.id.tv_appName);
        downloadButton = root.findViewById(R.id.btn_download);
        // Both buttons end in notifyClose, so the listener cannot tell which one was tapped.
        root.findViewById(R.id.btn_close_ad).setOnClickListener(v -> onCloseClick(v));
        root.findViewById(R.id.btn_close_ad2).setOnClickListener(v -> onCloseExtraClick(v));
    }


    /**
     * 单独的广告关闭按钮点击后回调
     */
    private void onCloseExtraClick(View btn) {
        notifyClose();
    }

    /**
     * 广告主体上，关闭按钮点击后回调
     */
    private void onCloseClick(View btn) {
        notifyClose();
    }
    /**
     * 将广告数据绑定到视图
     */
    private void bindAdToViews() {
        if(adData == null)return;
        Context context = getContext();
        if(context == null)return;
        titleView.setText(adData.getTitle());
        descView.setText(adData.getDesc());
        NativeUnifiedADAppMiitInfo appMiitInfo = adData.getAppMiitInfo();
        if(appMiitInfo != null){
            // Without app info the name view keeps whatever text it already had.
            appNameView.setText(appMiitInfo.getAppName());
        }
        List<View> clickViews = new ArrayList<>();
        clickViews.add(posterImage);
        // findViewById on this searches the whole inflated tree, so the info container is found
        // under the root.
        clickViews.add(findViewById(R.id.ad_info_container));
        List<ImageView> imageViews = new ArrayList<>();
        imageViews.add(posterImage);
        adData.bindAdToView(context, adContainer, null, clickViews);
        if(!imageViews.isEmpty()){
            adData.bindImageViews(imageViews, 0);
        }
    }
    /**
     * Passes the ad set by setAdData, or null if none was set.
     */
    public void notifyClose() {
        if(closeListener != null){
            closeListener.onClose(adData);
        }
    }

    /**
     * Does nothing until an ad has been set.
     */
    public void resumeAd() {
        if(adData != null){
            adData.resume();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is capped and the mode is kept: with maxWidth 600, an EXACTLY 1080 spec
        // becomes EXACTLY 600, while AT_MOST 400 stays AT_MOST 400.
        if(maxWidth <= 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = Math.min(maxWidth, width);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, mode), heightMeasureSpec);
    }

    public void setAdData(NativeUnifiedADData adData) {
        this.adData = adData;
        bindAdToViews();
    }

    /**
     * Hiding the control bar shows a gap in its place and the standalone close button; showing it
     * reverses all three.
     */
    public void setHideControl(boolean hide){
        hideControl = hide;
        findViewById(R.id.v_adControlWrap).setVisibility(hide ? GONE : VISIBLE);
        findViewById(R.id.v_adControlWrapGap).setVisibility(hide ? VISIBLE : GONE);
        findViewById(R.id.btn_close_ad2).setVisibility(hide ? VISIBLE : GONE);
    }

    public void setHideTitle(boolean hide){
        hideTitle = hide;
        findViewById(R.id.v_titleWrap).setVisibility(hide ? GONE : VISIBLE);
    }
    public void setMaxWidth(int maxWidth) {
        // Skipping equal values avoids a needless layout pass.
        if(maxWidth == this.maxWidth){
            return;
        }
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setOnClickCloseListener(OnClickCloseListener onClickCloseListener) {
        closeListener = onClickCloseListener;
    }
}
