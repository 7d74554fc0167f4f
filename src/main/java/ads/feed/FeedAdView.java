/*
 * Shows one feed ad inside an inflated layout and drives its life cycle. loadAd defers to
 * AppBootstrap.runWhenReady, then requestFeed asks the SDK for a single ad with a FeedAdListener,
 * which with its render, video and dislike listeners calls back into this view's public fields and
 * onLoadResult, onExposed and dismiss. The destroyed, callbackSent and exposed flags let close,
 * load result and show each reach the AdCallback at most once.
 */
package ads.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.Nullable;

import ads.AdLoader;

import app.core.AppBootstrap;

@SuppressLint("ViewConstructor")
public class FeedAdView extends FrameLayout implements FeedAdContainer {
    /**
     * Log tag shared by every listener class in this package.
     */
    public static final String TAG = "na.b";
    public final Activity activity;
    public final AdSize adSize;
    public final View closeView;
    public final View contentView;
    public final ViewGroup adContainer;
    public final String codeId;
    public TTFeedAd feedAd;
    public AdLoader.AdCallback listener;
    public boolean loading = false;
    public boolean destroyed = false;
    public boolean callbackSent = false;
    public boolean exposed = false;
    /**
     * Upper bound in pixels for the measured width; zero or less means no cap.
     */
    public int maxWidth;

    public FeedAdView(Activity activity, String codeId) {
        this(activity, codeId, null, null);
    }

    public FeedAdView(Activity activity, String codeId, @Nullable AdSize adSize, @Nullable AdLoader.AdCallback listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.codeId = codeId;
        contentView = LayoutInflater.from(activity).inflate(R.layout.layout_img, this, false);
        addView(contentView);
        closeView = findViewById(R.id.img_closeAd);
        adContainer = findViewById(R.id.ll_adContainer);

        // A missing or zero width becomes the screen width in dp, e.g. 1080 px at density 3 gives
        // width 360 with height 0.
        final float density = activity.getResources().getDisplayMetrics().density;
        if (adSize == null || adSize.width == 0) {
            final float docWidth = activity.getResources().getDisplayMetrics().widthPixels;
            adSize = new AdSize(docWidth / density, 0);
        }
        // A negative width hides the close view; a positive width with a positive height fixes the
        // content height in pixels, e.g. 250 dp at density 3 gives 750 px.
        if (adSize.width != 0) {
            //Width specified!
            if (adSize.width <= 0) {
                closeView.setVisibility(GONE);
            } else if (adSize.height > 0) {
                //Fixed width&height specified
                contentView.getLayoutParams().height = Math.round(adSize.height * density);
            }
        }
        this.adSize = adSize;
    }

    @Override
    public void loadAd() {
        // Neither this class nor its listeners clear loading, so only the first call starts a
        // request, and none starts after destroy.
        if (loading || destroyed) {
            return;
        }
        loading = true;
        startLoad();
    }

    @Override
    public void destroy() {
        // Set first so that a late load callback releases its ad instead of attaching it.
        destroyed = true;
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
        removeAllViews();
        setVisibility(GONE);
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // Exceptions from destroy are swallowed so that super.finalize still runs.
            destroy();
        } catch (Exception ignore) {
        }
        super.finalize();
    }

    @Override
    public FrameLayout getView() {
        return this;
    }

    public final void dismiss() {
        if (destroyed) return;
        // Setting the flag before destroy makes a repeated call return early, so onClose fires
        // once.
        destroyed = true;
        destroy();
        if (listener != null) listener.onClose();
    }

    public final void onLoadResult(boolean success) {
        // Only the first result is forwarded; a failure also dismisses the view, so onClose
        // follows onLoaded(false).
        if (callbackSent) return;
        callbackSent = true;
        if (listener != null) listener.onLoaded(success);
        if (!success) {
            dismiss();
        }
    }

    public final void onExposed() {
        // Both onAdShow and onRenderSuccess call this, so the flag limits onShow to a single call.
        if (exposed) return;
        exposed = true;
        if (listener != null) listener.onShow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Caps the width while keeping the parent's mode, e.g. maxWidth 600 with a spec size of
        // 1080 measures against 600.
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specSize = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(maxWidth, specSize), specMode), heightMeasureSpec);
    }

    public final void requestFeed(boolean appInitialized) {
        if (activity.isDestroyed() || destroyed) return;

        // Without app initialization the load counts as failed and the SDK is never contacted.
        if (!appInitialized) {
            onLoadResult(false);
            return;
        }

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //创建feed广告请求类型参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adSize.width, 0)//期望模板广告view的size,单位dp
                .build();
        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadFeedAd(adSlot, new FeedAdListener(this));
    }

    public final void startLoad() {
        final FeedAdView self = this;
        // requestFeed is handed over as the callback and receives the initialization flag.
        AppBootstrap.runWhenReady(appInitialized -> self.requestFeed(appInitialized));
    }

    public void setListener(AdLoader.AdCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Requested ad size in dp; a height of 0 leaves the content height to follow the rendered ad.
     */
    public static class AdSize {
        public float width;
        public float height;

        public AdSize() {
        }

        public AdSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
