/*
 * Renders a styled block of text into a bitmap. renderBitmap creates a bitmap of the style's type
 * by size and calls drawText, which splits the text into lines, draws a background (an image from
 * lineTexts or a rounded frame), lays every character into a grid of cells inside an area scaled
 * to 85%, then draws one overlay from lines. When bold is false the characters and overlays use
 * DST_OUT, so they cut holes in a filled background instead of painting over it. Helpers load
 * bitmaps from memory, local storage or Glide, and pick or compose the bundled images.
 */
package font;

import app.util.ArrayUtils;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.ImageLoader;
import app.util.RectUtils;
import app.image.FilterImageCache;

import gallery.PictureItem;

import transform2.ChangeBackgroundTransformation;
import transform2.TintTransformation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

public final class FontRenderer {
    public static final String TAG = "g";

    /**
     * Bundled local image paths: randomBackgrounds draws from BG_IMAGES, while getBackgroundPair
     * reads FG_IMAGES two at a time.
     */
    public static String[] BG_IMAGES = {
        "yh/yh01.png",
        "yh/yh02.png",
        "yh/yh03.png",
        "yh/yh04.png",
        "yh/yh05.png",
        "yh/yh06.png",
    };
    public static String[] FG_IMAGES = {
        "yz/yz_bg_1_a.png",
        "yz/yz_bg_1_i.png",
        "yz/test_yz_2_a.png",
        "yz/test_yz_2_i.png",
    };

    /**
     * 渲染位图
     */
    public static Bitmap renderBitmap(
        Activity activity,
        ImageLoader imageLoader,
        TextStyle config
    ) {
        // The style's type is the width and size the height; both must be positive for
        // createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(
            config.type, config.size, Bitmap.Config.ARGB_8888
        );
        drawText(new Canvas(bitmap), null, activity, config, imageLoader);
        return bitmap;
    }

    public static void drawBackground(Canvas canvas, RectF canvas2, Activity activity, TextStyle config, ImageLoader imageLoader) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(config.color);
        // Stroke width scales with the smaller side: a 300 by 300 area gives 300 / 160 * 2 = 3.75
        // pixels.
        paint.setStrokeWidth(Math.min(canvas2.width(), canvas2.height()) / 160f * 2f);
        // Bold draws only an outline frame; otherwise the frame is filled so DST_OUT characters
        // can be cut out of it.
        if (config.bold) {
            paint.setStyle(Paint.Style.STROKE);
        } else {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // fill background
        String[] configLines = config.lineTexts;
        // The image comes from lineTexts index 0 when bold and index 1 otherwise; a null or empty
        // array, or a null chosen entry, falls back to the rounded frame.
        if ((configLines == null ? 0 : configLines.length) == 0 ||
            (config.bold && configLines[0] == null) ||
            (!config.bold && configLines[1] == null)
        ) {
            drawRoundRect(canvas, canvas2, activity, config, paint);
            return;
        }
        String imageUri = configLines[config.bold ? 0 : 1];
        // draw background image
        Bitmap bitmap = imageLoader.getFromMemory(imageUri);
        if (bitmap == null) {
            bitmap = loadBitmap(activity, imageUri);
        }
        if (bitmap != null) {
            imageLoader.putMemory(imageUri, bitmap);
            canvas.drawBitmap(bitmap, null, canvas2, paint);
        } else {
            drawRoundRect(canvas, canvas2, activity, config, paint);
        }
    }

    public static void drawFontImage(
        Activity activity,
        Canvas canvas,
        RectF rectF,
        FontColBean font,
        RequestOptions bgTransform,
        RequestOptions tintTransform,
        ImageLoader imageLoader,
        Paint paint
    ) {
        // On a loader miss Glide loads the URL at 300 by 300 and get() blocks until it finishes,
        // so this must run off the main thread, as the preview's render task does.
        Bitmap bitmap = imageLoader.loadBitmap(font.getImgUrl());
        if (bitmap == null) {
            try {
                RequestBuilder<Bitmap> request;
                request = Glide.with(activity)
                    .asBitmap()
                    .load(font.getImgUrl())
                    .override(300, 300);
                if (font.getLocalPath() != null) {
                    request = request.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                }
                bitmap = request
                    .apply(font.getEvlaBex().getType() == 1 ? tintTransform : bgTransform)
                    .submit()
                    .get();
            } catch (Exception e) {
                AppLog.logError(TAG, "图片加载失败：" + e.getMessage());
            }
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, rectF, paint);
            imageLoader.putMemory(font.getImgUrl(), bitmap);
        }
    }

    public static void drawRoundRect(Canvas canvas, RectF canvas2, Activity activity, TextStyle config, Paint paint) {
        // Insetting by half the stroke keeps the whole stroke inside the area; the corner radius
        // equals that half width, e.g. 1.875 for a 3.75 stroke.
        float halfSw = paint.getStrokeWidth() / 2f;
        RectF canvas3 = new RectF(canvas2);
        canvas3.inset(halfSw, halfSw);
        canvas.drawRoundRect(canvas3, halfSw, halfSw, paint);
    }

    /**
     * 绘制文本
     * @param canvas 画布
     * @param canvas2 画布区域
     * @param activity activity
     * @param config 配置
     * @param imageLoader {@link ImageLoader 图片加载器}
     */
    public static void drawText(
        Canvas canvas,
        @Nullable RectF canvas2,
        Activity activity,
        TextStyle config,
        ImageLoader imageLoader
    ) {
        if (canvas2 == null) canvas2 = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        String text = config.text;
        ArrayList<String> chars = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            // Each newline starts a new line; a null or empty text leaves the list empty, so only
            // the background and overlay are drawn.
            String[] lines = text.split("\n");
            chars.addAll(Arrays.asList(lines));
        }

        // fill background
        drawBackground(canvas, canvas2, activity, config, imageLoader);

        Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!config.bold) {
            paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        // draw characters
        drawCharacters(canvas, RectUtils.scaleRectF(canvas2, 0.85f, 0.85f), activity, config, chars, imageLoader);

        // draw images
        if (config.lines != null) {
            // Index 0 draws only the first overlay in lines.
            drawImages(canvas, canvas2, activity, config, 0);
        }
    }

    /**
     * 绘制每个字符
     * @param canvas 画布
     * @param canvas2 画布区域
     * @param activity activity
     * @param config 配置
     * @param chars 文本行列表
     * @param imageLoader {@link ImageLoader 图片加载器}
     */
    public static void drawCharacters(
        Canvas canvas,
        RectF canvas2,
        Activity activity,
        TextStyle config,
        ArrayList<String> chars,
        ImageLoader imageLoader
    ) {
        if (chars.isEmpty()) return;
        float w = canvas2.width();
        float h = canvas2.height();
        float margin = canvas2.left;
        float padding = canvas2.top;
        float gw, gh;
        List<FontColBean> fonts = config.fonts;
        // fc counts cells in reading order across all lines, so fonts entry n replaces the nth
        // character; cells past the end of fonts, or with a null entry, use a typeface glyph.
        int fl = fonts == null ? 0 : fonts.size();
        int fc = 0;

        RequestOptions bgTransform = null;
        RequestOptions tintTransform = null;
        Paint fontPaint = null;
        if (fl > 0) {
            fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ChangeBackgroundTransformation ba = new ChangeBackgroundTransformation(config.color, 0, 7, 2, 8, Color.WHITE);
            TintTransformation bb = new TintTransformation(config.color, 0);
            bgTransform = RequestOptions.bitmapTransform(ba);
            tintTransform = RequestOptions.bitmapTransform(bb);
            if (!config.bold) {
                fontPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(config.color);
        paint.setTypeface(config.typeface);
        if (!config.bold) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        // 行数
        int length = chars.size();
        // With alignment ALIGN_A horizontal lines run top to bottom and vertical columns run right
        // to left; otherwise both orders are reversed.
        boolean fromRight = config.alignment == TextStyle.ALIGN_A;

        for (int i = 0; i < length; i++) {
            String current = chars.get(i);
            int currentLength = current.length();
            // Each line divides its own axis evenly: in a 200 by 100 area with lines "ab" and
            // "cde" laid out horizontally, rows are 50 high and cells are 100 and about 66.7 wide,
            // so every line fills the full width.
            if (config.gravity == TextStyle.TYPE_A) {
                gw = w / currentLength;
                gh = h / length;
            } else {
                gh = h / currentLength;
                gw = w / length;
            }
            paint.setTextSize(gh);
            // Scaling glyphs horizontally by gw / gh stretches them to fill their cell; a 100 by
            // 50 cell gives a scale of 2.
            paint.setTextScaleX(gw / gh);
            float x, y;
            for (int j = 0; j < currentLength; j++) {
                if (config.gravity == TextStyle.TYPE_A) {
                    x = j * gw;
                    y = fromRight ? i : length - 1 - i;
                } else {
                    x = (fromRight ? length - 1 - i : i) * gw;
                    y = j;
                }
                // Cell positions are offsets from the area's left and top, since the area is inset
                // inside the canvas.
                x += margin;
                y *= gh;
                y += padding;
                if (fl > fc && fonts != null && fonts.get(fc) != null) {
                    RectF rectF = new RectF(x, y, x + gw, y + gh);
                    drawFontImage(
                        activity, canvas, rectF, fonts.get(fc),
                        bgTransform, tintTransform, imageLoader, fontPaint
                    );

                } else {
                    String s = current.substring(j, j + 1);
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    // Moves the baseline so the glyph's ascent-to-descent box is centered in its
                    // cell: half the cell height plus half the glyph height, minus the descent.
                    y += gh / 2f + ((fm.descent - fm.ascent) / 2f - fm.descent);
                    canvas.drawText(s, x, y, paint);
                }
                fc ++;
            }
        }
    }

    public static void drawImages(Canvas canvas, RectF canvas2, Activity activity, TextStyle config, int num) {
        Paint paint;
        if (config.lines != null) {
            String line;
            int l = config.lines.length;
            for (int i = 0; i < l; i++) {
                String[] lines = config.lines;
                // -1 draws every entry; any other index draws only that entry, once.
                line = num == -1 ? lines[i] : lines[num];
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                // DST_OUT erases the background wherever the overlay is opaque.
                canvas.drawBitmap(BitmapUtils.loadLocal(activity, line), null, canvas2, paint);
                if (num != -1) {
                    break;
                }
            }
        }
    }

    @Nullable
    public static Bitmap loadPreviewBitmap(
        Activity activity,
        @Nullable PictureItem picture,
        boolean inner,
        ImageLoader imageLoader
    ) {
        if (picture == null) return null;
        // inner selects iUrl and otherwise aUrl; the result is cached in memory like a background
        // image.
        String uri = inner ? picture.iUrl : picture.aUrl;
        Bitmap result = imageLoader.getFromMemory(uri);
        if (result == null) {
            result = loadBitmap(activity, uri);
        }
        if (result != null) {
            imageLoader.putMemory(uri, result);
        }
        return result;
    }

    public static Bitmap loadBitmap(Context context, String uri) {
        if (StringUtils.isEmpty(uri)) return null;
        // Anything not starting with "http" is read as a local path; other URIs are only looked up
        // in the filter image cache, with no download here.
        if (!uri.startsWith("http")) {
            return BitmapUtils.loadLocal(context, uri);
        }
        return FilterImageCache.getCachedBitmap(uri);
    }

    public static String[] randomBackgrounds(int count) {
        int l = BG_IMAGES.length;
        int c = Math.min(count, l);
        if (c == 0) return new String[] { };
        // Shuffling a copy keeps BG_IMAGES in order; count is clamped to the array length, 0 gives
        // an empty array, and count must not be negative.
        String[] dst = Arrays.copyOf(BG_IMAGES, l);
        ArrayUtils.shuffle(dst);
        return Arrays.copyOf(dst, c);
    }

    public static String[] getBackgroundPair(int pid) {
        // Pair pid takes entries 2*pid and 2*pid+1, so pid must be below getPairCount(), which is
        // 2; pid 1 gives the third and fourth paths.
        return new String[] {
            FG_IMAGES[pid * 2 + 0],
            FG_IMAGES[pid * 2 + 1],
        };
    }
    public static int getPairCount() {
        return FG_IMAGES.length / 2;
    }

    public static Bitmap composeImages(
        Context context,
        String[] images,
        int dimen
    ) {
        Bitmap cb = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
        Canvas cc = new Canvas(cb);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (images != null) {
            Rect rectF = new Rect(0, 0, dimen, dimen);
            for (String path : images) {
                // Each image is stretched over the whole square and later paths draw over earlier
                // ones; a null array yields a transparent bitmap.
                cc.drawBitmap(BitmapUtils.loadLocal(context, path), null, rectF, paint);
            }
        }

        return cb;
    }
}
