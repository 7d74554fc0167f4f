/*
 * Card cell for a folder of glyph images: a row of four equal-width thumbnails above a single-line
 * title and a grey time line, on a rounded dark background inside 4dp outer padding. The
 * constructor builds the view tree once, and setModal fills it from a FontFolderBean, so a reused
 * cell is rebound by calling setModal again. Thumbnail slots past the folder's item count are
 * cleared and made invisible rather than gone, which keeps the row's layout unchanged.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cell of a saved collage (集字): the first glyph thumbnails of the folder, its text and its
 * update time. The card child has the id {@code R.id.item}; callers register clicks on it.
 */
public class FontFolderView extends FrameLayout {
    public static final int THUMB_COUNT = 4;

    public final LinearLayout card;
    /**
     * One ImageView per slot; setModal fills them in order from the folder's first items.
     */
    public final ImageView[] thumbs = new ImageView[THUMB_COUNT];
    public final TextView titleView;
    public final TextView timeView;

    public FontFolderView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = Math.round(4 * density);
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        card = new LinearLayout(context);
        card.setId(R.id.item);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad * 2, pad * 2, pad * 2, pad * 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF2B2B2B);
        bg.setCornerRadius(6 * density);
        card.setBackground(bg);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Thumbnails are 36dp high; their widths come from weight 1 on a zero base width, so the
        // four share the row equally.
        int side = Math.round(36 * density);
        for (int i = 0; i < THUMB_COUNT; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, side, 1f);
            // Every thumbnail, the last one included, keeps half the padding as a gap on its
            // right.
            lp.rightMargin = pad / 2;
            row.addView(iv, lp);
            thumbs[i] = iv;
        }
        card.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, side));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(0, pad, 0, 0);
        card.addView(titleView);

        timeView = new TextView(context);
        timeView.setTextColor(0xFF999999);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        timeView.setGravity(Gravity.START);
        card.addView(timeView);
    }

    public void setModal(FontFolderBean folder) {
        // A null folder returns at once and leaves whatever the cell showed before.
        if (folder == null) {
            return;
        }
        titleView.setText(folder.getCn_char());
        // A missing update time is shown as empty text so no earlier folder's time stays visible.
        timeView.setText(folder.getUpdated_at() == null ? "" : folder.getUpdated_at());
        ArrayList<FontColBean> items = folder.getItems();
        for (int i = 0; i < THUMB_COUNT; i++) {
            ImageView iv = thumbs[i];
            // Slots past the end of the list get null, so a folder of two items leaves slots 2 and
            // 3 empty.
            FontColBean item = i < items.size() ? items.get(i) : null;
            if (item == null) {
                // Clearing the Glide request stops a load started for an earlier binding from
                // landing in a slot that is now empty.
                Glide.with(iv).clear(iv);
                iv.setImageDrawable(null);
                // INVISIBLE keeps the slot's share of the row, so the remaining thumbnails are not
                // stretched wider.
                iv.setVisibility(View.INVISIBLE);
                continue;
            }
            iv.setVisibility(View.VISIBLE);
            SingleEvlaBex evlaBex = item.getEvlaBex();
            // Type 1 thumbnails are dark on transparent and are tinted white on the dark card.
            if (item.getLocalPath() == null && evlaBex != null && evlaBex.getType() == 1) {
                iv.setColorFilter(Color.WHITE);
            } else {
                // The tint has to be cleared explicitly because the ImageView is reused and would
                // otherwise keep a white filter from an earlier item.
                iv.clearColorFilter();
            }
            // A local path takes priority and is loaded as a File; only without one is the image
            // URL handed to Glide.
            Object source = item.getLocalPath() != null ? new File(item.getLocalPath()) : item.getImgUrl();
            Glide.with(iv).load(source).into(iv);
        }
    }
}
