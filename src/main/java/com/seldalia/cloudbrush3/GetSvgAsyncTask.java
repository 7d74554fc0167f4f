/*
 * Downloads SVG text in the background with up to three attempts. On the main thread it wraps the
 * text in the svg_template raw resource sized to the screen and loads that page into the WebView.
 * It also saves an outline variant of the page to preferences under KEY_CURRENT_LINMO_SVG. The URL
 * comes from the constructor, and the execute parameters are ignored.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.InputStream;

public class GetSvgAsyncTask extends AsyncTask<String, Integer, String>{
    private static final String tag = GetSvgAsyncTask.class.getName();
    // matches the filled path style, which is replaced by an outline style for copying
    private static String findRule = "path *\\{ *fill *: *#E5E5E5 *; *opacity *: *1 *; *\\}";
    /**
     * Replacement style that draws paths as thin light strokes with no fill.
     */
    private static final String newStr = "path { fill: none; stroke: #eeeeee; stroke-width: 1; opacity: 1; }";
    
    private String url;
    private Context ctx;
    private WebView wv;
    
    public GetSvgAsyncTask(Context ctx, String url, WebView wv){
        this.url = url;
        this.ctx = ctx;
        this.wv = wv;
    }
    
    @Override
    protected void onPreExecute(){

    }
    
    @Override
    protected String doInBackground(String... params) {
        String svg = "";
        Log.d(tag, "downloading " + this.url);
        int i = 0;
        // Up to three attempts. If all of them fail, svg stays empty, and onPostExecute treats
        // empty as nothing to show, just as it treats an empty successful download.
        while(i < 3){
            try {
                svg = BrushServerImpl.httpGet(this.url);
                break;
            }catch(Exception e){
                Log.d(tag, "download failed", e);
                ++i;
            }
        }
        return svg;
    }
    
    @Override
    protected void onPostExecute(String svg){
        Log.d(tag, svg);
        if(svg.isEmpty()){
            return;
        }
        WindowManager wm = (WindowManager)this.ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The page size is the shorter screen side minus 20 pixels, e.g. on a 1080 by 1920 screen
        // size is 1060 and halfsize is 530.
        int width= dm.widthPixels;
        int height = dm.heightPixels;
        if(width > height){
            width = height;
        }
        width = width - 20;
        int halfsize = width / 2;
        StringBuffer result = new StringBuffer();
        InputStream in = this.ctx.getResources().openRawResource(R.raw.svg_template);
        byte[] buf = new byte[512];
        int num;
        try{
            // Reads the template in 512-byte chunks; a read error is logged and whatever text was
            // read so far is used.
            while((num=in.read(buf, 0, buf.length)) > 0) {
                result.append(new String(buf, 0, num));
            }
        }catch(Exception e){
            Log.d(tag, e.getMessage());
        }finally{
            try{ in.close(); }catch(Exception e){ Log.d(tag, "close failed", e); }
        }
        String svgContent = result.toString();
        // replaceAll needs escaped braces because "{" is special in a regex. Every {size} and
        // {halfsize} placeholder is replaced.
        svgContent = svgContent.replaceAll("\\{size\\}", String.valueOf(width));
        svgContent = svgContent.replaceAll("\\{halfsize\\}", String.valueOf(halfsize));
        // A literal replace is used here so that "$" or "\" inside the downloaded SVG is not read
        // as a regex group reference.
        svgContent = svgContent.replace("{svg}", svg);
        // The outline copy is committed to preferences before the page itself is shown.
        String linmoSvg = getLinmoSvg(svgContent);
        this.ctx.getSharedPreferences(ConstParam.GLOBAL_DB_NAME, Context.MODE_PRIVATE).
            edit().putString(ConstParam.KEY_CURRENT_LINMO_SVG, linmoSvg).commit();
        this.wv.loadDataWithBaseURL(null, svgContent, "text/html", "UTF-8", null);
    }
    
    private static String getLinmoSvg(String svg){
        // Tabs, carriage returns and newlines become spaces first, so a style rule split over
        // several lines can still match, because " *" in findRule matches runs of spaces. The
        // colour match is case-sensitive and only matches #E5E5E5 written in upper case.
        return svg.replaceAll("\t", " ").replaceAll("\r", " ").replaceAll("\n", " ").replaceAll(findRule, newStr);
    }
    
    @Override
    protected void onProgressUpdate(Integer... progresses){

    }
    
    @Override
    protected void onCancelled(){

    }
}
