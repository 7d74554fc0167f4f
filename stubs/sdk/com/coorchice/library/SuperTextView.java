// Stand-in for SuperTextView (com.coorchice.library.SuperTextView, JitPack only, not on Maven Central):
// a TextView with a rounded solid/stroke background and two state drawables; called members only.
// The app calls some members under minified names: w0 = setSolid, z0 = setStrokeColor, T = setDrawable.
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

/**
 * Paints a rounded solid or stroked GradientDrawable behind the text once any shape value is set,
 * and shows the first state drawable at the text's start.
 */
public class SuperTextView extends AppCompatTextView {

    private final GradientDrawable shape = new GradientDrawable();
    private int solid = Color.TRANSPARENT;
    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth;
    private float corner;
    private Drawable drawable;
    private Drawable drawable2;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
            corner = a.getDimension(R.styleable.SuperTextView_stv_corner, 0f);
            solid = a.getColor(R.styleable.SuperTextView_stv_solid, Color.TRANSPARENT);
            strokeWidth = a.getDimension(R.styleable.SuperTextView_stv_stroke_width, 0f);
            strokeColor = a.getColor(R.styleable.SuperTextView_stv_stroke_color, Color.TRANSPARENT);
            drawable = a.getDrawable(R.styleable.SuperTextView_stv_state_drawable);
            drawable2 = a.getDrawable(R.styleable.SuperTextView_stv_state_drawable2);
            a.recycle();
        }
        if (solid != Color.TRANSPARENT || strokeWidth > 0 || corner > 0) {
            setBackground(shape);
        }
        updateShape();
        updateDrawable();
    }

    private void updateShape() {
        shape.setCornerRadius(corner);
        shape.setColor(solid);
        shape.setStroke((int) strokeWidth, strokeColor);
        invalidate();
    }

    private void updateDrawable() {
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    private void useShape() {
        if (getBackground() != shape) {
            setBackground(shape);
        }
    }

    public SuperTextView setSolid(int color) {
        this.solid = color;
        useShape();
        updateShape();
        return this;
    }

    public int getSolid() {
        return solid;
    }

    public SuperTextView setStrokeColor(int color) {
        this.strokeColor = color;
        // A stroke color with no width gets a 1dp stroke here, while the library changes only the
        // color.
        if (strokeWidth <= 0) {
            strokeWidth = getResources().getDisplayMetrics().density;
        }
        useShape();
        updateShape();
        return this;
    }

    public SuperTextView setStrokeWidth(float width) {
        this.strokeWidth = width;
        useShape();
        updateShape();
        return this;
    }

    public SuperTextView setCorner(float corner) {
        this.corner = corner;
        useShape();
        updateShape();
        return this;
    }

    public SuperTextView setDrawable(Drawable drawable) {
        this.drawable = drawable;
        updateDrawable();
        return this;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Only stored here, while the library can draw this as a second state image.
     */
    public SuperTextView setDrawable2(Drawable drawable2) {
        this.drawable2 = drawable2;
        return this;
    }

    public Drawable getDrawable2() {
        return drawable2;
    }

    /** Minified name of setSolid. */
    public SuperTextView w0(int color) {
        return setSolid(color);
    }

    /** Minified name of setStrokeColor. */
    public SuperTextView z0(int color) {
        return setStrokeColor(color);
    }

    /** Minified name of setDrawable. */
    public SuperTextView T(Drawable drawable) {
        return setDrawable(drawable);
    }
}
