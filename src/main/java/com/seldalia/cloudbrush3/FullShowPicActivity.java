/*
 * Shows one image full screen, loading it from the intent's URL with LoadImageAsyncTask. The
 * screen is titled with the author and font type passed in the same intent, and up-navigation
 * closes it.
 */
package com.seldalia.cloudbrush3;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

public class FullShowPicActivity extends AppCompatActivity {
    /**
     * Extra keys that GridImageAdapter fills when it opens this activity.
     */
    public static final String KEY_URL = "FullShowPicActivity.url";
    public static final String KEY_AUTHOR = "FullShowPicActivity.author";
    public static final String KEY_FONT_TYPE = "FullShowPicActivity.font_type";
    
    private static final String tag = FullShowPicActivity.class.getName();
    private ImageView iv = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setupActionBar();
            setContentView(R.layout.activity_fullshow_pic);
            this.iv = (ImageView) this.findViewById(R.id.imageView);
            String url = "";
            String author = "";
            String fontType = "";
            Intent intent = this.getIntent();
            if(intent != null){
                url = intent.getStringExtra(KEY_URL);
                author = intent.getStringExtra(KEY_AUTHOR);
                fontType = intent.getStringExtra(KEY_FONT_TYPE);
                // The load is started only when an intent is present, using AsyncTask's default
                // executor.
                new LoadImageAsyncTask(url, this.iv).execute();
            }
            
            ActionBar actionBar = getSupportActionBar();
            // The title is the author and font type joined by " - ".
            actionBar.setTitle(author + " - " + fontType);            
    }

    private void setupActionBar() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_introduction);
            }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "" + item.getItemId());
        // Home finishes the activity and consumes the event; all other items go to super.
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
