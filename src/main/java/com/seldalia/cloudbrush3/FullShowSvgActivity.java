/*
 * Shows one SVG item in a zoomable WebView. The intent's URL is handed to GetSvgAsyncTask, which
 * downloads the SVG, wraps it in a raw template, loads the result into this WebView and stores an
 * outline copy in preferences for CopyingActivity. Author and font type are kept in fields and
 * used for the title.
 */
package com.seldalia.cloudbrush3;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class FullShowSvgActivity extends AppCompatActivity {
    /**
     * Extra keys that GridImageAdapter fills for SVG items, i.e. items of type 1.
     */
    public static final String KEY_URL = "FullShowSvgActivity.url";
    public static final String KEY_AUTHOR = "FullShowSvgActivity.author";
    public static final String KEY_FONT_TYPE = "FullShowSvgActivity.font_type";

    private static final String tag = FullShowSvgActivity.class.getName();
    private WebView wv = null;
    private String author = null;
    private String fontType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setupActionBar();
            setContentView(R.layout.activity_fullshow_svg);
            findViewById(R.id.rootView);
            
            
            this.wv = (WebView) this.findViewById(R.id.webView);
            // Colour 0 makes the WebView background transparent.
            this.wv.setBackgroundColor(0);
            WebSettings webSettings = wv.getSettings();
            webSettings.setLoadWithOverviewMode(true);    
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            wv.getSettings().setBuiltInZoomControls(true);  
            wv.getSettings().setDisplayZoomControls(false);
            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setSupportMultipleWindows(true); 
            // Same view settings as CopyingActivity: 75 percent initial scale, wide viewport and
            // overview mode, and pinch zoom without on-screen buttons.
            wv.setInitialScale(75);
            
            String url = "";
            this.author = "";
            this.fontType = "";
            Intent intent = this.getIntent();
            if(intent != null){
                url = intent.getStringExtra(KEY_URL);
                this.author = intent.getStringExtra(KEY_AUTHOR);
                this.fontType = intent.getStringExtra(KEY_FONT_TYPE);
            }           
            // The download runs only for a non-empty URL; otherwise the WebView stays blank.
            if(!url.isEmpty()){
                // The task gets the application context, which it uses for the window service, the
                // raw template and preferences, along with this activity's WebView, which it fills
                // in onPostExecute.
                GetSvgAsyncTask svgTask = new GetSvgAsyncTask(this.getApplicationContext(), url, wv);
                svgTask.execute();
            }
            
            ActionBar actionBar = getSupportActionBar();
            // The title is the author and font type joined by " - ", replacing the one set in
            // setupActionBar.
            actionBar.setTitle(this.author + " - " + this.fontType);            
    }

    private void setupActionBar() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_introduction);
            }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the full-show menu; only the home item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_full_show, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every other item is passed to super.
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void startLinmo(){
        Intent intent = new Intent(this, CopyingActivity.class);
        intent.putExtra(CopyingActivity.KEY_AUTHOR, this.author);
        intent.putExtra(CopyingActivity.KEY_FONT_TYPE, this.fontType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

}
