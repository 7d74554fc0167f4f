/*
 * Turns server JSON records into SingleEvlaBex models, builds their image URLs, fetches glyph
 * files over HTTP and renders characters or SVG path markup into bitmaps. The array parsers
 * delegate each element to a per-record parser, which copies fields and, when srcId is nonzero,
 * derives thumbnail and original URLs through buildBreviaryUrl and buildOriginalUrl, themselves
 * built on encodePath, getSvgPath and toBase36. fetchWithRetry downloads a model's url through
 * httpGet, and the SVG wrappers plus renderSvgBitmap turn path markup into a coloured bitmap.
 */
package app.brush;

import app.util.AppLog;
import app.util.ResourceUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.bean.SingleBrushPoint;
import com.seldalia.cloudbrush3.dict.bean.SingleBrushPosition;

import app.api.ApiConfig;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import com.caverock.androidsvg.SVG;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BrushUtils {
    /**
     * For type 2 records, ids above this value take their image path from the record itself
     * instead of one computed from the id.
     */
    public static final int USER_SRC_ID_LIMIT = 300000;
    public static final String TAG = "b";


    public static ArrayList<SingleEvlaBex> parseCollectModels(JSONArray jArray){
        int size = jArray.size();
        ArrayList<SingleEvlaBex> models = new ArrayList<>(size);
        for (int j = 0; j < size; j++) {
            JSONObject arrobj = jArray.getJSONObject(j);
            models.add(parseCollectModel(arrobj));
        }
        return models;
    }


    public static SingleEvlaBex parseModel(JSONObject jb) {
        SingleEvlaBex model = new SingleEvlaBex();
        // The record's type comes from "src"; fastjson's getIntValue and getShortValue give 0 for
        // a missing key, so a missing srcId leaves the URLs unset below.
        short type = jb.getShortValue("src");
        int srcId = jb.getIntValue("srcId");
        String rawUrl = jb.getString("url");

        model.setSrcId(srcId);
        model.setType(type);
        model.setFontType(jb.getIntValue("fontId"));
        model.setAuthor(jb.getString("author"));
        model.setStar(jb.getIntValue("isStar") != 0);
        model.setCnChar(jb.getString("cnChar"));
        model.setSource(jb.getString("source"));
        model.dirS = jb.getString("dirS");
        model.setNewsId(jb.getIntValue("newsId"));
        model.picId = jb.getIntValue("picId");
        model.position = jb.getObject("position", SingleBrushPosition.class);
        model.point = jb.getObject("point", SingleBrushPoint.class);

        // URLs are derived only for a nonzero id.
        if (srcId != 0) {
            model.setBreviaryUrl(buildBreviaryUrl(jb, srcId, type));
            model.setUrl(buildOriginalUrl(jb, srcId, type, rawUrl));
            model.setRawUrl(rawUrl);
        }

        return model;
    }

    /**
     * Like parseModel, but the type is always 2, the star flag comes from "has_collect" and an
     * orderId is read as well.
     */
    public static SingleEvlaBex parseCollectModel(JSONObject jb) {
        SingleEvlaBex model = new SingleEvlaBex();
        int srcId = jb.getIntValue("srcId");
        String rawUrl = jb.getString("url");
        short type = (short) 2;
        model.setSrcId(srcId);
        model.setType(type);
        model.setFontType(jb.getIntValue("fontId"));
        model.setAuthor(jb.getString("author"));
        model.setStar(jb.getIntValue("has_collect") != 0);
        model.setOrderId(jb.getIntValue("orderId"));
        model.setCnChar(jb.getString("cnChar"));
        model.setSource(jb.getString("source"));
        model.dirS = jb.getString("dirS");
        model.setNewsId(jb.getIntValue("newsId"));
        model.picId = jb.getIntValue("picId");
        model.position = jb.getObject("position", SingleBrushPosition.class);
        model.point = jb.getObject("point", SingleBrushPoint.class);

        if (srcId != 0) {
            model.setBreviaryUrl(buildBreviaryUrl(jb, srcId, type));
            model.setUrl(buildOriginalUrl(jb, srcId, type, rawUrl));
            model.setRawUrl(rawUrl);
        }

        return model;
    }


    public static ArrayList<SingleEvlaBex> parseModels(JSONArray jArray) {
        ArrayList<SingleEvlaBex> models = new ArrayList<>();
        int size = jArray.size();
        for (int j = 0; j < size; j++) {
            JSONObject arrobj = jArray.getJSONObject(j);
            models.add(parseModel(arrobj));
        }
        return models;
    }

    @Nullable
    public static Bitmap createTintedBitmap(String path, int targetWidth) {
        // Fills a square RGB_565 canvas with a resource colour, then draws the loaded image scaled
        // over it; the white SRC_ATOP filter turns every non-transparent pixel white, giving a
        // white silhouette on that colour. Returns null when the image cannot be loaded.
        Bitmap bg = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bg);
        canvas.drawColor(ResourceUtils.getColor2(2131034943));

        Bitmap temp = app.util.BitmapUtils.getBitmap(path);
        if (temp == null) {
            return null;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(temp, new Rect(0, 0, temp.getWidth(), temp.getHeight()), new Rect(0, 0, targetWidth, targetWidth), paint);
        return bg;
    }

    public static Bitmap drawTextBitmap(String c, int canvasWidth, int textColor, int bgColor, boolean isStroke, int strokeWidth, @Nullable Typeface typeface, boolean isBold, int original) {
        // A zero size percentage means 100; the text size is that share of the canvas width, e.g.
        // 200 px and 80 give 160 px.
        int percent = original == 0 ? 100 : original;
        // Only the first char is drawn; an empty string throws StringIndexOutOfBoundsException.
        String drawText = c.substring(0, 1);
        Bitmap bg = Bitmap.createBitmap(canvasWidth, canvasWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);

        // A zero background leaves the ARGB canvas transparent.
        if (bgColor != 0) {
            canvas.drawColor(bgColor);
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isStroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }

        paint.setTextSize(canvasWidth * (((float) percent) / 100.0f));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        paint.setFakeBoldText(isBold);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Offset from centre to baseline that centres the text box vertically. Example: ascent
        // -80, descent 20 gives 100/2 - 20 = 30, so the text spans centre-50 to centre+50.
        float textBaseY = (fontMetrics.descent - fontMetrics.ascent) / 2.0f - fontMetrics.descent;
        float center = canvasWidth / 2.0f;
        canvas.drawText(drawText, center, center + textBaseY, paint);
        return bg;
    }

    /**
     * Type 2 with a large id appends the raw url as is, other type 2 ids use a jpg path encoded
     * from the id, and any other type uses the raw url as an svg name.
     */
    public static String buildOriginalUrl(JSONObject jb, int srcId, short type, String rawUrl) {
        if (type == 2) {
            if (srcId > USER_SRC_ID_LIMIT) {
                return ApiConfig.gendocUrl + "/" + rawUrl;
            }
            return ApiConfig.gendocUrl + "/jpg/" + encodePath(srcId) + ".jpg";
        }
        return ApiConfig.gendocUrl + "/svg/" + rawUrl + ".svg";
    }

    public static String wrapSvgWithStroke(String path, @ColorInt int color, int strokeWidth) {
        String svgHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 400 400\">";
        // The regex adds a style attribute to every path element, giving an unfilled outline; the
        // fixed 400x400 viewBox means path coordinates are read in that space.
        String content = path.replaceAll("<path", "<path style=\"fill: none; stroke-width: " + strokeWidth + "; stroke:" + ColorUtils.int2RgbString(color) + ";\"");
        return svgHeader + "<g>" + content + "</g></svg>";
    }

    public static String wrapSvgWithFill(String path, @ColorInt int color) {
        String svgHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 400 400\">";
        // Same wrapping as the stroke variant, but each path is filled with the colour instead.
        String content = path.replaceAll("<path", "<path style=\"fill:" + ColorUtils.int2RgbString(color) + ";\"");
        return svgHeader + "<g>" + content + "</g></svg>";
    }

    /**
     * Splits the id by 36*36 and writes both parts in base 36, e.g. 1300 gives "1/4".
     */
    public static String encodePath(int srcId) {
        return toBase36(srcId / 1296) + "/" + toBase36(srcId % 1296);
    }

    /**
     * Groups by 2000 and writes the id with Java's base-36 digits, e.g. 5000 gives "2/3uw"; a
     * negative id keeps a minus sign, unlike toBase36.
     */
    public static String getSvgPath(int srcId) {
        return (srcId / 2000) + "/" + Integer.toString(srcId, 36);
    }

    /**
     * Type 2 large ids use the record's "dirS" path, other type 2 ids a jpgt path from encodePath,
     * and other types a png path from getSvgPath.
     */
    public static String buildBreviaryUrl(JSONObject jb, int srcId, short type) {
        String breviaryUrl;
        if (type == 2) {
            if (srcId > USER_SRC_ID_LIMIT) {
                breviaryUrl = ApiConfig.gendocUrl + "/" + jb.getString("dirS");
            } else {
                breviaryUrl = ApiConfig.gendocUrl + "/jpgt/" + encodePath(srcId) + ".jpg";
            }
        } else {
            breviaryUrl = ApiConfig.gendocUrl + "/svg_png/" + getSvgPath(srcId) + ".png";
        }
        return breviaryUrl;
    }

    /**
     * Builds author, then " " plus the character if present, then " " plus the source when it is
     * non-empty and differs from the author; a null author appears as the text "null".
     */
    public static String buildCaption(SingleEvlaBex brushEntry) {
        String author = brushEntry.getAuthor();
        String source = brushEntry.getSource();
        String suffix = "";
        if (!StringUtils.isEmpty(source) && !StringUtils.equals(author, source)) {
            suffix = " " + source;
        }

        String cnChar = brushEntry.getCnChar();
        String prefix = "";
        if (cnChar != null && !"".equals(cnChar)) {
            prefix = " " + cnChar;
        }

        return author + prefix + suffix;
    }

    /**
     * Builds digits most significant first; zero or negative input skips the loop and returns "0",
     * e.g. 1296 gives "100".
     */
    public static String toBase36(int num) {
        String str = "";

        while (num > 0) {
            int remainder = num % 36;
            num = num / 36;
            str = "0123456789abcdefghijklmnopqrstuvwxyz".substring(remainder, remainder + 1) + str;
        }
        if (str.isEmpty()) {
            return "0";
        }
        return str;
    }

    /**
     * Plain GET of a glyph file (e.g. an SVG path file) with the app's fixed client headers; the body
     * is read as UTF-8. A non-success status throws.
     */
    public static String httpGet(String url) throws Exception {
        AppLog.logDebugObject(TAG, "connect to : " + url);

        // The body is read 512 chars at a time; read returns -1 at end of stream, ending the loop.
        char[] caches = new char[512];
        StringBuffer sb = new StringBuffer();
        int readCnt = 0;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Only the connect timeout is set here; no read timeout is applied.
            urlConnection.setConnectTimeout(6000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("X-App-Build", "365");
            urlConnection.setRequestProperty("X-App-Version", "2.5.8");
            urlConnection.setRequestProperty("X-Client-OS", "android");
            urlConnection.setRequestProperty("X-Channel", "default");
            urlConnection.connect();

            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
            while ((readCnt = br.read(caches, 0, caches.length)) > 0) {
                sb.append(new String(caches, 0, readCnt));
            }
        } finally {
            // Runs even when connect or read throws, so the connection is released before the
            // exception propagates.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return sb.toString();
    }

    @Nullable
    public static String fetchWithRetry(SingleEvlaBex m) {
        String s = null;
        // Up to three attempts; a non-empty result makes the next pass break. An empty body counts
        // as a failure and is retried, and the last result, possibly null or empty, is returned.
        // Exceptions are only logged.
        for (int i = 0; i < 3; i++) {
            try {
                if (s != null && !s.equals("")) {
                    break;
                }
                s = httpGet(m.getUrl());
            } catch (Exception e) {
                AppLog.logDebugObject(TAG, e.getMessage());
            }
        }
        return s;
    }

    @Nullable
    public static Bitmap renderSvgBitmap(String svgStr, @ColorInt int color, int bitwidth, int bitheight) {
        return renderSvgBitmapWithAlpha(svgStr, 255, color, bitwidth, bitheight);
    }

    @Nullable
    public static Bitmap renderSvgBitmapWithAlpha(String svgStr, int alpha, @ColorInt int color, int bitwidth, int bitheight) {
        try {
            SVG svgImage = SVG.getFromString(svgStr);
            svgImage.setDocumentWidth(bitwidth);
            svgImage.setDocumentHeight(bitheight);
            Picture picture = svgImage.renderToPicture();
            PictureDrawable drawab = new PictureDrawable(picture);
            Bitmap bitmap = Bitmap.createBitmap(bitwidth, bitheight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            boolean useAlpha = alpha < 255;

            if (useAlpha) {
                canvas.saveLayerAlpha(new RectF(0, 0, bitwidth, bitheight), alpha, Canvas.ALL_SAVE_FLAG);
            }
            canvas.drawColor(color);
            drawab.setBounds(new Rect(0, 0, bitwidth, bitheight));
            drawab.draw(canvas);

            if (useAlpha) {
                canvas.restore();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
