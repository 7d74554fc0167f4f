/*
 * A pull-to-refresh header for SmartRefreshLayout: a FrameLayout holding one centred TextView. The
 * layout calls onStateChanged as the drag and the refresh progress, and the header swaps in the
 * matching text. The other RefreshHeader callbacks do nothing, so there is no animation and no
 * delay at the end.
 */
package app.ui.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * SmartRefreshLayout header that shows one line of text: textPulling while pulled, textRelease
 * once far enough to refresh, textRefreshing while refreshing.
 */
public class RefreshHeaderBase extends FrameLayout implements RefreshHeader {
    public TextView textView;
    /**
     * These texts are public and can be changed. A new value shows only at the next matching state
     * change; the constructor shows the pulling text.
     */
    public String textPulling = "下拉刷新";
    public String textRelease = "释放立即刷新";
    public String textRefreshing = "正在刷新...";

    public RefreshHeaderBase(Context context) {
        this(context, null);
    }

    public RefreshHeaderBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setTextColor(0xFF888888);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setText(textPulling);
        // 16 dp above and below, converted to pixels for the screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        textView.setPadding(0, pad, 0, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            // Back at rest the pulling text is restored, ready for the next pull.
            case None:
            case PullDownToRefresh:
                textView.setText(textPulling);
                break;
            case ReleaseToRefresh:
                textView.setText(textRelease);
                break;
            case RefreshReleased:
            case Refreshing:
                textView.setText(textRefreshing);
                break;
            // Other states, such as the refresh finishing, keep the current text.
            default:
                break;
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate: the header is moved along with the drag.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // The first colour sets the background and the second the text colour. Further colours are
        // ignored, and passing none keeps the defaults.
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            textView.setTextColor(colors[1]);
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    /** No delay after the refresh ends. */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }
}
