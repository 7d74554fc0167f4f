/*
 * Renders one SingleEvlaBex word into two 750x750 image files in the app cache, word.jpeg and
 * word.png. onPreExecute must run first, since it sets the files and bounds that doInBackground
 * reads; getJpegFile and getPngFile hand those paths back to the caller. Type 1 words are
 * downloaded as SVG path markup, wrapped into a full SVG document and drawn twice: once over an
 * opaque background for the JPEG and once on a transparent bitmap for the PNG. Other words are
 * loaded as a bitmap and scaled.
 */
package app.dict.task;

import app.dict.DictRemoteClient;
import app.support.BackgroundTask;
import app.util.BitmapUtils;
import app.util.FileHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import app.AppContext;

import svg.SvgDocument;

import java.io.File;

/**
 * 保存图片
 */
public class WordBitmapTask extends BackgroundTask<Void, Void, Void> {

        public static final String TAG = "GetWordBitmapAsyncTask";
        public File jpegFile;
        public File pngFile;
    	/**
    	 * Size of the bitmaps created; drawBounds is where the SVG picture is placed inside them.
    	 * Both are 750x750 here, so the drawing fills the whole image.
    	 */
    	public Rect bitmapBounds;
    	public Rect drawBounds;
        public SingleEvlaBex evlaBex;

        public WordBitmapTask(SingleEvlaBex evlaBex) {
            this.evlaBex = evlaBex;
        }

        @Override
        public Void doInBackground(Void... arg0) {
            // type 1: the word is fetched as SVG path markup
            if(evlaBex.getType() == 1) {
                String bytes = null;
                int i;
                int retry = 3;
                // The loop ends as soon as a non-empty body arrives, so an empty reply counts as a
                // failure and is retried, up to three requests.
                for (i = 0; i < retry && (bytes == null|| bytes.equals("")); i++) {
                    try {
                        bytes = DictRemoteClient.httpGet(evlaBex.getUrl());
                    } catch (Exception e) {
                        Log.d(TAG, String.valueOf(e.getMessage()));
                    }
                }
                // With no markup, no files are written, and any earlier cache files stay as they
                // were.
                if (bytes == null || "".equals(bytes)) {
                    return null;
                }
                String data = bytes;
                String temp = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><svg version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" ";
                // The fetched paths are drawn in a 400x400 coordinate space and scaled to
                // drawBounds when rendered.
                temp += "viewBox=\"" + "0 0 400 400\"" + ">";
                temp += "<g>";
                // Each path gets an inline light gray fill so the strokes show against the dark
                // JPEG background.
                temp += data.replaceAll("<path", "<path style=\"fill:#E5E5E5;\"");
                temp += "</g>";
                temp += "</svg>";
                try {

                    SvgDocument svg = SvgDocument.parse(temp);
                    svg.setWidth(drawBounds.width());
                    svg.setHeight(drawBounds.height());
                    PictureDrawable pb = new PictureDrawable(svg.toPicture());

                    Bitmap bmp = Bitmap.createBitmap(bitmapBounds.width(), bitmapBounds.height(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    // An opaque dark background is used only for the JPEG, since JPEG has no alpha
                    // channel.
                    canvas.drawColor(0xff222529);
                    pb.setBounds(drawBounds);
                    pb.draw(canvas);

                    FileHelper.saveBitmapToFile(bmp, jpegFile, 95);
                    bmp.recycle();

                    // A fresh bitmap with no background color keeps its transparency, so the PNG
                    // holds only the glyph.
                    Bitmap pngbmp = Bitmap.createBitmap(bitmapBounds.width(), bitmapBounds.height(), Bitmap.Config.ARGB_8888);
                    Canvas pngcanvas = new Canvas(pngbmp);
                    pb.setBounds(drawBounds);
                    pb.draw(pngcanvas);

                    FileHelper.saveBitmapToFile(pngbmp, pngFile, 95);
                    pngbmp.recycle();
                } catch (Exception ex) {
                    // Any parse or save failure is printed and swallowed, and the task still
                    // completes normally.
                    ex.printStackTrace();
                }
            } else {
                Bitmap bitmap = BitmapUtils.loadBitmap(evlaBex.getUrl());
                // The loaded bitmap is scaled to bitmapBounds, and that same bitmap is saved in
                // both formats, so the PNG here keeps whatever background the source had.
                bitmap = BitmapUtils.resizeBitmap(bitmap, new Point(bitmapBounds.width(), bitmapBounds.height()));
                FileHelper.saveBitmapToFile(bitmap, jpegFile, 95);
                FileHelper.saveBitmapToFile(bitmap, pngFile, 95);
                bitmap.recycle();
            }

            return null;
        }

        public File getJpegFile() {
            return jpegFile;
        }

        public File getPngFile() {
            return pngFile;
        }

        @Override
        public void onPreExecute() {
            jpegFile = new File(FileHelper.getCacheDirectory(AppContext.get()), "word.jpeg");
            pngFile = new File(FileHelper.getCacheDirectory(AppContext.get()), "word.png");
        	bitmapBounds = new Rect(0, 0, 750, 750);
        	drawBounds = new Rect(0, 0, 750, 750);
        }

    }
