/*
 * Builds a single tab item: a frame that inflates a linear row holding an image, a spacer and a
 * title, then applies styled attributes through its setters. Each setter stores its value and
 * repaints only the part it affects: title text and color through updateTitle, the image through
 * updateImage, opacity through updateAlpha. Selection goes through the overridden setSelected,
 * which refreshes both title and image. The drawable position reorders the three children and
 * switches the row's orientation.
 */
package com.dalvevel.cloudbrushcore.ui.WTabBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dalvevel.cloudbrushcore.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.ColorInt;

public class WTabBarItem extends FrameLayout {

    public static final int POSITION_TOP = 0;
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_BOTTOM = 2;
    public static final int POSITION_RIGHT = 3;

    public LinearLayoutCompat contentView;
    public AppCompatImageView imageView;
    public AppCompatTextView titleView;
    public View spaceView;

    @Nullable
    public Drawable normalDrawable;

    @Nullable
    public Drawable selectedDrawable;

    @Nullable
    public String text;

    @Nullable
    public String selectedText;

    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * these resource defaults are in place when the styled attributes below fall back to them.
     */
    public float textSize = getResources().getDimension(R.dimen.h6_size);
    @ColorInt
    public int textColor = getResources().getColor(R.color.bottom_bar_item_normal);
    @ColorInt
    public int textColorSelected = getResources().getColor(R.color.bottom_bar_item_focus);

    /**
     * 5 dp converted to pixels with the display density, e.g. 10 px at density 2; the setter later
     * truncates the value to an int.
     */
    public float spaceBetweenImageAndText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());

    public int drawablePosition = POSITION_TOP;

    public boolean disabled = false;
    public float disableAlpha = 0.4f;

    public WTabBarItem(@NonNull Context context) {
        this(context, null);
    }

    public WTabBarItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WTabBarItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The row is inflated without attaching and then added as the only child. The three child
        // lookups must come before the attribute block, since every setter below reads imageView,
        // titleView or spaceView.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_w_tab_bar_item,this, false);
        contentView = (LinearLayoutCompat) view;

        imageView = view.findViewById(R.id.iv_image);
        titleView = view.findViewById(R.id.tv_title);
        spaceView = view.findViewById(R.id.v_space);

        addView(contentView);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WTabBarItem);
        // Selection is applied first. Because setSelected returns early when the state is
        // unchanged, false on a fresh view triggers no refresh, and the text and drawable setters
        // that follow do the repainting.
        setSelected(array.getBoolean(R.styleable.WTabBarItem_wtb_selected,isSelected()));
        setText(array.getString(R.styleable.WTabBarItem_wtb_text));
        setTextSelected(array.getString(R.styleable.WTabBarItem_wtb_textSelected));
        setTextSize(array.getDimension(R.styleable.WTabBarItem_wtb_textSize,textSize));
        setTextColor(array.getColor(R.styleable.WTabBarItem_wtb_textColor,textColor));
        setTextColorSelected(array.getColor(R.styleable.WTabBarItem_wtb_textColorSelected,textColorSelected));
        setSpaceBetweenImageAndText(array.getDimension(R.styleable.WTabBarItem_wtb_spaceBetweenImageAndText, spaceBetweenImageAndText));
        setDrawable(array.getDrawable(R.styleable.WTabBarItem_wtb_drawable));
        setDrawableSelected(array.getDrawable(R.styleable.WTabBarItem_wtb_drawableSelected));
        // A missing attribute passes back the current field value, so each call keeps the default
        // when nothing is set in XML.
        setDrawablePosition(array.getInt(R.styleable.WTabBarItem_wtb_drawablePosition, drawablePosition));
        setMDisabled(array.getBoolean(R.styleable.WTabBarItem_wtb_disabled, disabled));
        setMDisableAlpha(array.getFloat(R.styleable.WTabBarItem_wtb_disableAlpha, disableAlpha));

        // Styled attribute arrays are pooled and must be recycled once all values are read.
        array.recycle();
    }

    // Falls back to the normal drawable when no selected drawable is set
    @Nullable
    public Drawable getDrawable(boolean selected) {
        // The view calls this only with true. Then a non-null selected drawable wins, and a null
        // one falls through to normalDrawable.
        if (!selected || selectedDrawable != null) {
            return selectedDrawable;
        }

        return normalDrawable;
    }

    // Falls back to the normal color when no selected color is set
    public int getTextColor(boolean selected) {
        // With true, a selected color of 0 counts as unset, so textColorSelected 0 yields
        // textColor instead.
        if (!selected || textColorSelected != 0) {
            return textColorSelected;
        }

        return textColor;
    }

    // Falls back to the normal text when no selected text is set
    @Nullable
    public String getText(boolean selected) {
        // With true, both a null and an empty selected text count as unset and fall back to text.
        if (!selected || (selectedText != null && !selectedText.equals(""))) {
            return selectedText;
        }

        return text;
    }

    public final void updateAlpha() {
        // Only the content row's opacity changes; with the default 0.4, a disabled item draws at
        // 40 percent.
        contentView.setAlpha((disabled ? disableAlpha : 1));
    }

    public final void updateImage() {
        boolean selected = isSelected();
        // Unselected items show normalDrawable; selected items use getDrawable(true) and its
        // fallback.
        imageView.setImageDrawable(selected ? getDrawable(true) : normalDrawable);
    }

    public final void updateTitle() {
        boolean selected = isSelected();
        String title = selected ? getText(true) : text;
        titleView.setText(title);

        // Null and empty titles are hidden with GONE, so the title takes no space in the row.
        boolean hiddenTitle = title == null || title.length() == 0;

        titleView.setVisibility(hiddenTitle ? GONE : VISIBLE);
        titleView.setTextColor(selected ? getTextColor(true) : textColor);
    }

    public LinearLayoutCompat getContentView() {
        return contentView;
    }

    public AppCompatImageView getImageView() {
        return imageView;
    }

    public float getMDisableAlpha() {
        return disableAlpha;
    }

    public boolean getMDisabled() {
        return disabled;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public void setDrawable(@Nullable Drawable drawable) {
        normalDrawable = drawable;
        updateImage();
    }

    public void setDrawablePosition(int drawablePosition) {
        // The field starts at POSITION_TOP, so passing POSITION_TOP to a fresh item returns here
        // and keeps the orientation and child order from the inflated layout.
        if (drawablePosition == this.drawablePosition) {
            return;
        }

        this.drawablePosition = drawablePosition;
        // Top and bottom stack image and title vertically; left and right put them side by side.
        if (drawablePosition == POSITION_TOP || drawablePosition == POSITION_BOTTOM) {
            contentView.setOrientation(LinearLayoutCompat.VERTICAL);
        } else {
            contentView.setOrientation(LinearLayoutCompat.HORIZONTAL);
        }

        if (drawablePosition == POSITION_TOP || drawablePosition == POSITION_LEFT) {
            // Children are rebuilt only when the image is on the wrong side of the title. For
            // example, switching from BOTTOM to LEFT finds the title first and re-adds image,
            // spacer, title.
            if (contentView.indexOfChild(imageView) <= contentView.indexOfChild(titleView)) {
                return;
            }

            contentView.removeAllViews();
            contentView.addView(imageView);
            contentView.addView(spaceView);
            contentView.addView(titleView);
        } else {
            // Bottom and right need the title first, so the rebuilt order is title, spacer, image.
            if (contentView.indexOfChild(titleView) <= contentView.indexOfChild(imageView)) {
                return;
            }

            contentView.removeAllViews();
            contentView.addView(titleView);
            contentView.addView(spaceView);
            contentView.addView(imageView);
        }
    }

    public void setDrawableSelected(@Nullable Drawable drawableSelected) {
        this.selectedDrawable = drawableSelected;
        updateImage();
    }

    public void setMDisableAlpha(float mDisableAlpha) {
        this.disableAlpha = mDisableAlpha;
        updateAlpha();
    }

    public void setMDisabled(boolean mDisabled) {
        this.disabled = mDisabled;
        updateAlpha();
    }

    @Override
    public void setSelected(boolean selected) {
        // Skipping unchanged states avoids redundant repaints. The superclass state must be set
        // before the refresh because updateTitle and updateImage read isSelected().
        if (selected == isSelected()) {
            return;
        }

        super.setSelected(selected);
        updateTitle();
        updateImage();
    }

    public void setSpaceBetweenImageAndText(float spaceBetweenImageAndText) {
        this.spaceBetweenImageAndText = spaceBetweenImageAndText;
        ViewGroup.LayoutParams params = spaceView.getLayoutParams();
        // Setting both width and height lets the same spacer separate image and title in either
        // orientation. The float is truncated, so 10.8 px becomes 10. This relies on spaceView
        // already having layout params from the inflated layout.
        params.width = params.height = (int)spaceBetweenImageAndText;
        spaceView.setLayoutParams(params);
    }

    public void setText(@Nullable String text) {
        this.text = text;
        updateTitle();
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        updateTitle();
    }

    public void setTextColorSelected(@ColorInt int textColorSelected) {
        this.textColorSelected = textColorSelected;
        updateTitle();
    }

    public void setTextSelected(@Nullable String textSelected) {
        this.selectedText = textSelected;
        updateTitle();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // getDimension already returns pixels, so the size is applied in PX units to avoid scaling
        // it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    }
}
