/*
 * Shows a stored SVG outline in a WebView next to a handwriting view so the user can trace it,
 * then saves the drawing to the device image gallery. The outline HTML comes from the preference
 * that GetSvgAsyncTask writes; the intent supplies only the author and font type shown in the
 * title. Menu actions clear the drawing, save it, or toggle the outline. The toggle detaches and
 * reattaches the WebView and tracks its state in isOutlineShow.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class CopyingActivity extends AppCompatActivity {
    /**
     * Extra keys read in onCreate; their string values are the same as those defined in
     * FullShowPicActivity.
     */
    public static final String KEY_AUTHOR = "FullShowPicActivity.author";
    public static final String KEY_FONT_TYPE = "FullShowPicActivity.font_type";
	private static final String tag = CopyingActivity.class.getName();
	
	private HandWriteView handWriteView = null;
	private LinearLayout webViewParent = null;
	private WebView wv = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and sets up-navigation and the base title, which the end of
        // onCreate extends.
        setupActionBar();
        setContentView(R.layout.activity_copying);
        // An empty string is the default when no outline has been stored yet, and the WebView then
        // loads an empty page.
        String linmoSvg = this.getSharedPreferences(ConstParam.GLOBAL_DB_NAME, Context.MODE_PRIVATE).
                getString(ConstParam.KEY_CURRENT_LINMO_SVG, "");
        Log.d(tag, linmoSvg);
        this.webViewParent = (LinearLayout) this.findViewById(R.id.backview_parent);
        this.wv = (WebView) this.findViewById(R.id.webView);
        // Colour 0 is fully transparent, so the WebView paints no background of its own.
        this.wv.setBackgroundColor(0);
        WebSettings webSettings = wv.getSettings();
        webSettings.setLoadWithOverviewMode(true);    
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        wv.getSettings().setBuiltInZoomControls(true);  
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setSupportMultipleWindows(true); 
        // Together with the wide viewport and overview mode, the page starts at 75 percent scale,
        // and pinch zoom works without on-screen buttons.
        wv.setInitialScale(75);
        // With a null base URL the HTML has no origin, so relative references in it are not
        // resolved against any site.
        wv.loadDataWithBaseURL(null, linmoSvg, "text/html", "UTF-8", null);
        // Must match whether wv is attached to webViewParent, because the outline toggle removes
        // or adds the view based on this flag alone.
        this.isOutlineShow = true;
        
        this.handWriteView = new HandWriteView(this);       
        LinearLayout handWriteViewParent = (LinearLayout) this.findViewById(R.id.hand_write_view_parent);
        handWriteViewParent.addView(this.handWriteView);
        String author = "";
        String fontType = "";
        Intent intent = this.getIntent();
        if(intent != null){
            author = intent.getStringExtra(KEY_AUTHOR);
            fontType = intent.getStringExtra(KEY_FONT_TYPE);
        }
        
        ActionBar actionBar = getSupportActionBar();
        // Appends the author and font type to the base title set in setupActionBar.
        actionBar.setTitle(actionBar.getTitle() + "-" + author + " - " + fontType);
	}

    private void setupActionBar() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.linmo);
            }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "" + item.getItemId());
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }else if(item.getItemId() == R.id.action_rewrite){
            // Rewrite clears the drawing and then falls through to super, unlike save, which
            // returns true.
            this.handWriteView.finishWrite();
        }else if(item.getItemId() == R.id.action_create_pic){
            Bitmap bm = this.handWriteView.getResult();
            if(bm != null){
                // The gallery entry is named with the title followed by whole seconds since the
                // epoch, e.g. "X" at 12345 seconds gives "X12345", and the title is used as the
                // description. The toast only appears when the view returned a bitmap.
                MediaStore.Images.Media.insertImage(this.getContentResolver(), bm, getSupportActionBar().getTitle().toString() + System.currentTimeMillis()/1000, getSupportActionBar().getTitle().toString());
                Toast.makeText(this, R.string.create_pic_succ, Toast.LENGTH_LONG).show();
            }
            return true;
        }else if(item.getItemId() == R.id.action_hide_outline){
            // Detaching the view hides the outline without reloading it. Reattaching adds it back
            // as the last child of webViewParent.
            if(this.isOutlineShow){
                this.webViewParent.removeView(this.wv);
                item.setTitle(R.string.show_outline);
                this.isOutlineShow = false;
            }else{
                this.webViewParent.addView(this.wv);
                item.setTitle(R.string.hide_outline);
                this.isOutlineShow = true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Starts true and is set true again in onCreate once the WebView is attached.
     */
    boolean isOutlineShow = true;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_copying, menu);
        return true;
    }
}
