/*
 * Builds the about screen: it appends the installed version name to the app-name label, shows a
 * downsampled picture and fills a list from AboutListAdapter. It also lets two labels copy group
 * ids to the clipboard. onCreate wires every view and listener. It also stores the two labels in
 * fields, and onClick compares the clicked view against those fields, so onCreate must run before
 * any click is handled. The action bar's home arrow closes the activity.
 */
package com.seldalia.cloudbrush3;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String tag = AboutActivity.class.getName();

    private TextView qqGroupTv = null;
    private TextView weixinGroupTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the title and turns on the up arrow; onOptionsItemSelected handles the home item
        // this produces.
        setupActionBar();

        setContentView(R.layout.activity_about);       

        // The empty default means a failed package lookup leaves the label unchanged rather than
        // appending "null".
        String versionName = "";
        try {
            PackageInfo pkginfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pkginfo.versionName;
        } catch(Exception e){
            Log.e(tag, "get local version error: " + e.getMessage());
        }

        TextView tv = (TextView)findViewById(R.id.appNameTextView);
        if (tv != null) {
            // Appends to the text the layout already gave the label, e.g. "Cloudbrush " plus
            // version "3.1" shows "Cloudbrush 3.1".
            tv.setText(tv.getText() + versionName);
        }

        ImageView iv = (ImageView)findViewById(R.id.aboutImageView);
        if (iv != null) {

            // Colour 0 is fully transparent ARGB, so the layout's background is cleared.
            iv.setBackgroundColor(0);
            // If SafeBitmap.get returns null, the view keeps whatever image the layout gave it.
            Bitmap bm = SafeBitmap.get(this, R.drawable.about, "cloudbrush", "about_imageview_bitmap_opts_samele_size");
            if (bm != null)
                iv.setImageBitmap(bm);
        }

        AboutListAdapter adapter = new AboutListAdapter(this);
        ListView lv = (ListView)findViewById(R.id.listView);
        if (lv != null) {
            lv.setAdapter(adapter);     
            // The same adapter both supplies the rows and handles row clicks.
            lv.setOnItemClickListener(adapter);
        }

        // Kept as fields so onClick can tell the two labels apart by identity.
        qqGroupTv = (TextView)findViewById(R.id.qqGroupView);
        if (qqGroupTv != null) {
            qqGroupTv.setOnClickListener(this);
        }

        weixinGroupTv = (TextView)findViewById(R.id.weixinGroupView);
        if (weixinGroupTv != null) {
            weixinGroupTv.setOnClickListener(this);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_about_app);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(tag, "" + item.getItemId());
        boolean ret;

        // The home item is the up arrow enabled in setupActionBar; it simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {
        String text;
        // Clicks on any view other than these two labels are ignored.
        if (v == qqGroupTv) {
            text = getString(R.string.qq_group_id);
        } else if (v == weixinGroupTv) {
            text = getString(R.string.weixin_group_id);
        } else {
            return;
        }

        if (text != null) {
            // Trimmed so stray whitespace in the string resource is not copied; a blank id copies
            // nothing and shows no toast.
            text = text.trim();
            if (!text.isEmpty()) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(text);

                Toast.makeText(this, R.string.copy_ok, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
