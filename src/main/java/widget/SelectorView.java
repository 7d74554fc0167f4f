/*
 * Abstract panel whose content comes from getLayout(): an Integer is inflated as a layout
 * resource, and anything else is cast to a View and used as is. The constructor then sets the
 * subclass's background colour and calls bindSubViews and then initView with that root, which may
 * be null. show, hide and isShowing work only through visibility, with hide using GONE.
 */
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A selector panel: inflates getLayout() (a layout id or a View) into itself on its background
 * colour, then lets the subclass bind its views. show()/hide() toggle it.
 */
public abstract class SelectorView extends FrameLayout {

    public SelectorView(@NonNull Context context) {
        this(context, null);
    }

    public SelectorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayout and getBackgroundColor run inside this constructor, before a subclass's own
        // field initialisers, so their results must not depend on subclass fields.
        Object layout = getLayout();
        View root;
        if (layout instanceof Integer) {
            // Inflating without attaching returns the layout root itself, which is then added
            // exactly once below.
            root = LayoutInflater.from(context).inflate((Integer) layout, this, false);
        } else {
            root = (View) layout;
        }
        if (root != null) {
            addView(root);
        }
        setBackgroundColor(getBackgroundColor());
        bindSubViews(root);
        initView(root);
    }

    public abstract Object getLayout();

    public abstract int getBackgroundColor();

    public void bindSubViews(View root) {
    }

    public void initView(View root) {
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
