/*
 * Builds a load-more footer view whose title text, arrow and progress indicator follow the refresh
 * layout's state. The constructor inflates the layout, then applies the XML attributes for sizes,
 * drawables, colors and texts. onStateChanged, onFinish and setNoMoreData change the title and the
 * arrow's visibility or rotation, and the noMoreData flag stops state changes and finish messages
 * from overwriting the "nothing more" text.
 */
package ui.footer;

import classics.ArrowDrawable;
import classics.RefreshComponentBase;

import drawable.ProgressDrawable;

import api.BrushItem;
import api.ItemView;

import levels.BrushTransform;
import levels.StepConfig;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.footer.classics.R;

import app.util.ScreenUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * 经典上拉底部
 */
public class ClassicsFooter extends RefreshComponentBase<ClassicsFooter> implements ItemView {

    /**
     * These process-wide defaults replace the built-in string resources for footers created later,
     * but only where the XML does not set the text.
     */
    public static String defaultTextPulling = null;
    public static String defaultTextRelease = null;
    public static String defaultTextLoading = null;
    public static String defaultTextRefreshing = null;
    public static String defaultTextFinish = null;
    public static String defaultTextFailed = null;
    public static String defaultTextNothing = null;

    public String textPulling;
    public String textLoading;
    public String textRelease;
    public String textRefreshing;
    public String textNothing;
    public String textFinish;
    public String textFailed;
    /**
     * While this is true, onStateChanged leaves the view alone and onFinish returns 0.
     */
    public boolean noMoreData = false;


    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        View.inflate(context, R.layout.srl_classics_footer, this);
        arrowImage = findViewById(R.id.srl_classics_arrow);
        progressImage = findViewById(R.id.srl_classics_progress);
        titleText = findViewById(R.id.srl_classics_title);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClassicsFooter);

        RelativeLayout.LayoutParams flArrow = (RelativeLayout.LayoutParams) arrowImage.getLayoutParams();
        RelativeLayout.LayoutParams flProgress = (RelativeLayout.LayoutParams) progressImage.getLayoutParams();
        // The arrow and the progress indicator always share one right margin, 20dp by default.
        flArrow.rightMargin = flProgress.rightMargin = ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlDrawableMarginRight, ScreenUtils.dp2px(20));
        flArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize,flArrow.width);
        flArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableArrowSize,flArrow.height);
        flProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize,flProgress.width);
        flProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableProgressSize,flProgress.height);

        // The combined size attribute is read after the separate arrow and progress sizes, so it
        // overrides both whenever it is present.
        flArrow.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize,flArrow.width);
        flArrow.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize,flArrow.height);
        flProgress.width = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize,flProgress.width);
        flProgress.height = ta.getLayoutDimension(R.styleable.ClassicsFooter_srlDrawableSize,flProgress.height);

        finishDuration = ta.getInt(R.styleable.ClassicsFooter_srlFinishDuration, finishDuration);
        // The stored integer is used as an index into StepConfig.VALUES, so it must be within that
        // array's bounds.
        spinnerStyle = StepConfig.VALUES[ta.getInt(R.styleable.ClassicsFooter_srlClassicsSpinnerStyle, spinnerStyle.index)];

        // An arrow drawable from XML wins. Otherwise a grey ArrowDrawable is supplied only if the
        // inflated layout has no image already.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableArrow)) {
            arrowImage.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableArrow));
        } else if(arrowImage.getDrawable() == null) {
            arrowDrawable = new ArrowDrawable();
            arrowDrawable.setColor(0xff666666);
            arrowImage.setImageDrawable(arrowDrawable);
        }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlDrawableProgress)) {
            progressImage.setImageDrawable(ta.getDrawable(R.styleable.ClassicsFooter_srlDrawableProgress));
        } else if(progressImage.getDrawable() == null) {
            progressDrawable = new ProgressDrawable();
            progressDrawable.setColor(0xff666666);
            progressImage.setImageDrawable(progressDrawable);
        }

        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextSizeTitle)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(R.styleable.ClassicsFooter_srlTextSizeTitle, ScreenUtils.dp2px(16)));
        }

        if (ta.hasValue(R.styleable.ClassicsFooter_srlPrimaryColor)) { super.setPrimaryColor(ta.getColor(R.styleable.ClassicsFooter_srlPrimaryColor, 0)); }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlAccentColor)) { super.setAccentColor(ta.getColor(R.styleable.ClassicsFooter_srlAccentColor, 0)); }

        // Each text is chosen in this order: the XML attribute, then the static default, then the
        // library's string resource.
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextPulling)) { textPulling = ta.getString(R.styleable.ClassicsFooter_srlTextPulling); } else { textPulling = defaultTextPulling != null ? defaultTextPulling : context.getString(R.string.srl_footer_pulling); }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextRelease)) { textRelease = ta.getString(R.styleable.ClassicsFooter_srlTextRelease); } else { textRelease = defaultTextRelease != null ? defaultTextRelease : context.getString(R.string.srl_footer_release); }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextLoading)) { textLoading = ta.getString(R.styleable.ClassicsFooter_srlTextLoading); } else { textLoading = defaultTextLoading != null ? defaultTextLoading : context.getString(R.string.srl_footer_loading); }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextRefreshing)) { textRefreshing = ta.getString(R.styleable.ClassicsFooter_srlTextRefreshing); } else { textRefreshing = defaultTextRefreshing != null ? defaultTextRefreshing : context.getString(R.string.srl_footer_refreshing); }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextFinish)) { textFinish = ta.getString(R.styleable.ClassicsFooter_srlTextFinish); } else { textFinish = defaultTextFinish != null ? defaultTextFinish : context.getString(R.string.srl_footer_finish); }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextFailed)) { textFailed = ta.getString(R.styleable.ClassicsFooter_srlTextFailed); } else { textFailed = defaultTextFailed != null ? defaultTextFailed : context.getString(R.string.srl_footer_failed); }
        if (ta.hasValue(R.styleable.ClassicsFooter_srlTextNothing)) { textNothing = ta.getString(R.styleable.ClassicsFooter_srlTextNothing); } else { textNothing = defaultTextNothing != null ? defaultTextNothing : context.getString(R.string.srl_footer_nothing); }

        // The TypedArray is recycled only after its last read, and nothing reads from it
        // afterwards.
        ta.recycle();

        progressImage.animate().setInterpolator(null);
        // In the layout editor, the footer shows the loading text with the progress visible and
        // the arrow hidden. At runtime it starts as pulling, with the arrow visible and the
        // progress hidden.
        titleText.setText(isInEditMode() ? textLoading : textPulling);
        if (isInEditMode()) {
            arrowImage.setVisibility(GONE);
        } else {
            progressImage.setVisibility(GONE);
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            ImageView arrowView = arrowImage;
            if (noMoreData) {
                titleText.setText(textNothing);
                arrowView.setVisibility(GONE);
            } else {
                titleText.setText(textPulling);
                arrowView.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    @Override
    public int onFinish(@NonNull BrushItem layout, boolean success) {
        super.onFinish(layout, success);
        if (!noMoreData) {
            titleText.setText(success ? textFinish : textFailed);
        } else {
            return 0;
        }
        return finishDuration;
    }

    @Override
    public void onStateChanged(@NonNull BrushItem layout, @NonNull BrushTransform oldState, @NonNull BrushTransform newState) {
        ImageView arrowView = arrowImage;
        if (!noMoreData) {
            switch (newState) {
                // Rotation 0 turns the arrow the other way from the 180 used while pulling, which
                // signals that releasing will load.
                case RELEASE_TO_LOAD:
                    titleText.setText(textRelease);
                    arrowView.animate().rotation(0);
                    break;
                case LOADING:
                case LOAD_RELEASED:
                    arrowView.setVisibility(GONE);
                    titleText.setText(textLoading);
                    break;
                case REFRESHING:
                    titleText.setText(textRefreshing);
                    arrowView.setVisibility(GONE);
                    break;
                // NONE falls through to PULL_UP_TO_LOAD, so after the arrow is shown again it also
                // gets the pulling text and the 180 rotation.
                case NONE:
                    arrowView.setVisibility(VISIBLE);
                case PULL_UP_TO_LOAD:
                    titleText.setText(textPulling);
                    arrowView.animate().rotation(180);
                    break;
            }
        }
    }
    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        if (spinnerStyle == StepConfig.DISABLED_CONFIG) {
            super.setPrimaryColors(colors);
        }
    }
}
