/*
 * Control panel for a single text watermark over an image preview. bind wires it to a
 * TextStickerIV and a callback. The user then enters text through an input dialog and picks a
 * color, and both are pushed to the on-screen StickerTextView. applySticker snapshots the text
 * view's position, scale and rotation together with the image view's matrix into a
 * TextStickerTransformation and notifies the callback. applyTransformations hands that
 * transformation to a Glide request, and loadPreview loads the callback's bitmap through Glide on
 * a pool thread and shows it. bind must run before the apply and delete paths; until then
 * loadPreview does nothing.
 */
package com.seldalia.cloudbrush3.camera.view.StickerView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppLog;
import app.util.DialogHelper;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.coorchice.library.SuperTextView;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;

import com.bumptech.glide.load.Transformation;

import drawable.BitmapDrawableWrapper;

import imagefilter.ImageFilter;

import java.util.ArrayList;
import java.util.List;

public class TextStickerCtrView extends FrameLayout {
    public static final String TAG = TextStickerCtrView.class.getSimpleName();
    public AppCompatActivity activity;
    public TStickerColorView colorView;
    public SuperTextView textView;
    public SuperTextView applyButton;
    public ImageViewTouch imageView;
    public String text;
    public TextStickerIV stickerIV;
    public StickerTextView textStickerView;
    public StickerCallback callback;
    /**
     * The applied watermark, or null when none is applied; hasSticker and applyTransformations
     * both read it.
     */
    public TextStickerTransformation sticker;

    public TextStickerCtrView(@NonNull Context context) {
        this(context, null);
    }

    public TextStickerCtrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.camera_view_photo_text_sticker, this, false);
        this.addView(view);
        this.textView = view.findViewById(R.id.textView);
        this.applyButton = view.findViewById(R.id.applyButton);
        this.colorView = view.findViewById(R.id.colorView);
        // This runs before bind, while textStickerView is still null, which is why setText checks
        // for null.
        this.setText("");
    }

    public interface StickerCallback {
        Bitmap getBitmap();

        void onStickerChanged();
    }

    private void setText(String text) {
        this.text = text;
        // Empty text shows a placeholder prompt on the label, while the sticker view receives the
        // raw text, including an empty string.
        this.textView.setText(StringUtils.isEmpty(text) ? "请输入水印内容" : text);
        if (this.textStickerView != null) {
            this.textStickerView.setText(text);
        }
    }

    public TextStickerTransformation getStickerTF() {
        return sticker;
    }

    @SuppressLint("CheckResult")
    public final void applyTransformations(RequestBuilder<Bitmap> requestBuilder) {
        List<Transformation<Bitmap>> transformations = new ArrayList<>();
        if (sticker != null) {
            transformations.add(sticker);
        }
        // The list holds zero or one entry and is copied into an ImageFilter array for the varargs
        // transform call.
        ImageFilter[] transformationsArr = new ImageFilter[transformations.size()];
        for (int i = 0; i < transformationsArr.length; i++) {
            transformationsArr[i] = (ImageFilter) transformations.get(i);
        }
        requestBuilder.transform(transformationsArr);
    }

    public boolean hasSticker() {
        return sticker != null;
    }

    public void bind(AppCompatActivity activity, TextStickerIV stickerIV, StickerCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.stickerIV = stickerIV;
        this.textStickerView = stickerIV.getTextStickerView();
        this.imageView = stickerIV.getImageView();
        this.applyButton.setOnClickListener(v -> onApplyClick(v));
        // The apply button starts hidden.
        this.applyButton.setVisibility(GONE);
        this.textView.setOnClickListener(v -> onAddTextClick(v));
        this.textStickerView.setOnDeleteListener(() -> onDeleteClick(callback));
        this.colorView.setOnColorChangeListener(color -> onColorChanged(color));
        this.textStickerView.setTextColor(colorView.getCurrentColor());
    }

    public final void onApplyClick(View v) {
        applySticker();
    }

    public final boolean onWatermarkTextInput(BaseDialog baseDialog, View v, String inputStr) {
        // The input is trimmed, so text made only of spaces becomes empty and the label shows the
        // placeholder.
        this.setText(inputStr.trim());
        return false;
    }

    public final void onAddTextClick(View v) {
        DialogHelper.showInputDialog("添加水印", this.text, (baseDialog, v0, inputStr) -> onWatermarkTextInput(baseDialog, v0, inputStr), null);
    }

    public final void onDeleteClick(StickerCallback callback) {
        this.setText("");
        // The callback fires only if a sticker had been applied, so deleting unapplied text
        // triggers no re-render.
        if (sticker != null) {
            sticker = null;
            callback.onStickerChanged();
        }
    }

    public final void onColorChanged(int color) {
        this.textStickerView.setTextColor(color);
    }

    public final void showBitmap(final Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }

    public final void loadBitmapAsync(final RequestBuilder<Bitmap> requestBuilder) {
        Bitmap result;
        try {
            // submit().get() blocks until Glide finishes, which is why loadPreview runs this on a
            // pool thread. The activity check after the wait skips posting to a destroyed screen.
            result = requestBuilder.submit().get();
            if (activity.isDestroyed()) {
                return;
            }
            activity.runOnUiThread(() -> showBitmap(result));
        } catch (Exception e) {
            // Any failure, including an interrupted wait, is only logged by its message.
            AppLog.logError(TAG, e.getMessage());
        }
    }

    public void applySticker() {
        Matrix bitmapMatrix = imageView.getImageViewMatrix();
        BitmapDrawableWrapper drawableWrapper = (BitmapDrawableWrapper) imageView.getDrawable();
        // Without a drawable there is no size to record, so nothing is applied.
        if (drawableWrapper == null) {
            return;
        }
        TextStickerRenderer.TextStickerItem stickerItem = new TextStickerRenderer.TextStickerItem();
        stickerItem.inputText = text;
        stickerItem.x = textStickerView.centerX;
        stickerItem.y = textStickerView.centerY;
        stickerItem.color = textStickerView.getColor();
        stickerItem.scale = textStickerView.getScale();
        stickerItem.rotate = textStickerView.getRotateAngle();
        // The drawable's intrinsic size and a separate copy of the current image matrix let
        // TextStickerTransformation map view coordinates onto a bitmap of any resolution. The copy
        // keeps this snapshot even if the matrix returned by the image view changes later.
        stickerItem.wh = new Point(drawableWrapper.getIntrinsicWidth(), drawableWrapper.getIntrinsicHeight());
        stickerItem.bitmapMatrix = new Matrix();
        stickerItem.bitmapMatrix.set(bitmapMatrix);

        sticker = new TextStickerTransformation(stickerItem);
        callback.onStickerChanged();
    }

    public final void loadPreview() {
        if (imageView == null) {
            return;
        }
        Bitmap bitmap = callback.getBitmap();
        RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().load(bitmap);
        ThreadUtils.getCachedPool().execute(() -> loadBitmapAsync(requestBuilder));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Every visibility change, including hiding, reloads the preview and is mirrored on the
        // bound TextStickerIV.
        this.loadPreview();
        if (this.stickerIV != null) {
            this.stickerIV.setVisibility(visibility);
        }
    }

    public void clearSticker(boolean onCallback) {
        TextStickerTransformation stickerTF = sticker;
        sticker = null;
        // notifyDelete is always called on the text view; the callback fires only when asked for
        // and when a sticker had actually been applied.
        textStickerView.notifyDelete();
        if (onCallback && stickerTF != null) {
            callback.onStickerChanged();
        }
    }
}
