// Stand-in for the PhotoMovie library's GLView (served only outside the registries that reach here): a frame
// holding a GLTextureView whose height follows the width by the given width/height ratio.
package com.hw.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GLView extends FrameLayout {
    private final GLTextureView textureView;
    private float whRatio;

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new GLTextureView(context, null);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GLTextureView getTextureView() {
        return textureView;
    }

    public void setWhRatio(float whRatio) {
        this.whRatio = whRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (whRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height == 0 || width / (float) height < whRatio) {
                height = (int) (width / whRatio);
            } else {
                width = (int) (height * whRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
