/*
 * Takes a list of SingleEvlaBex from the fonts extra and shows it in a RecyclerView grid whose
 * columns and rows come from a GridConfig.SizeSpec. Two panels, grid type and colour, and size,
 * open one at a time under the grid; their listeners update the adapter or the visible cells.
 * Saving runs a chain of callbacks: data present, logged in, album permission, a positive
 * SessionManager.addAction answer, and then the grid is drawn into a bitmap and written with
 * FileHelper.
 */
package com.seldalia.cloudbrush3.gtie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.component.MiGeView;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.gtie.adapter.GoodTieCFontAdapter;
import com.seldalia.cloudbrush3.gtie.view.MiGeTypeSelector;
import com.seldalia.cloudbrush3.gtie.view.MigeSizeSelector;
import com.seldalia.cloudbrush3.gtie.view.WordSizeSelector;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.AppContext;
import app.dict.remote.SessionManager;
import app.support.PermissionDialogs;
import app.util.ActivityStarter;
import app.util.FileHelper;
import app.util.ToastUtils;
import grid.GridConfig;

/**
 * 生成字帖: the characters picked in GoodTieWordSelectActivity laid out in a grid of rice-grid
 * cells. The grid type and colour and the character size (columns and rows) can be changed; the page can
 * be saved to the album (login and the save quota of /news/addAction apply).
 */
public class GoodTieCreateTieActivity extends BaseActivity {
    /**
     * Key of the parcelable list read in onCreate.
     */
    public static final String EXTRA_FONTS = "fonts";

    public RecyclerView gridView;
    public GridLayoutManager layoutManager;
    public GoodTieCFontAdapter adapter;
    public MiGeTypeSelector typeSelector;
    public MigeSizeSelector sizeSelector;
    /**
     * Last colour picked in the type panel.
     */
    public int migeColor = MiGeTypeSelector.DEFAULT_COLOR;

    public static void startWithFonts(ArrayList<SingleEvlaBex> fonts) {
        // Built on the application context, so any caller can start it.
        Intent intent = new Intent(AppContext.get(), GoodTieCreateTieActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_FONTS, fonts);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_tie_create_tie);
        initStatusBar();
        initTitleBar(R.id.toolbar);
        setToolbarTitle("生成字帖");

        ArrayList<SingleEvlaBex> fonts = getIntent().getParcelableArrayListExtra(EXTRA_FONTS);
        // A missing extra gives an empty grid.
        if (fonts == null) {
            fonts = new ArrayList<>();
        }
        gridView = findViewById(R.id.create_tie_grid);
        // The grid opens with the size that the size selector shows as selected.
        WordSizeSelector sizes = findViewById(R.id.wsl);
        GridConfig.SizeSpec size = WordSizeSelector.SIZES[sizes.getSelectedIndex()];
        // The size's columns become the span count; its rows go to the adapter.
        layoutManager = new GridLayoutManager(this, size.columns);
        gridView.setLayoutManager(layoutManager);
        adapter = new GoodTieCFontAdapter();
        adapter.setSelectedType(MiGeTypeSelector.DEFAULT_TYPE);
        adapter.rows = size.rows;
        gridView.setAdapter(adapter);
        // The panels under the grid change its height: the cells are sized to the new height.
        gridView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            // Only a height change rebinds; posting it runs the rebind after the current layout
            // pass, not inside it.
            if (b - t != oldB - oldT) {
                v.post(adapter::notifyDataSetChanged);
            }
        });
        adapter.setList(fonts);

        typeSelector = findViewById(R.id.create_tie_type_selector);
        typeSelector.setOnChangeTypeListener(adapter::setSelectedType);
        typeSelector.setOnChangeColorListener(this::onMigeColorChanged);
        sizeSelector = findViewById(R.id.create_tie_size_selector);
        sizeSelector.setOnChangeListener(this::onSizeChanged);

        findViewById(R.id.create_tie_type_btn).setOnClickListener(v -> togglePanel(typeSelector, sizeSelector));
        findViewById(R.id.create_tie_size_btn).setOnClickListener(v -> togglePanel(sizeSelector, typeSelector));
        findViewById(R.id.create_tie_save_btn).setOnClickListener(this::onSaveClick);
    }

    public final void togglePanel(View show, View other) {
        other.setVisibility(View.GONE);
        // The other panel is closed first, so at most one is open; pressing the same button again
        // closes its panel.
        show.setVisibility(show.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public final void onSizeChanged(GridConfig.SizeSpec size) {
        layoutManager.setSpanCount(size.columns);
        adapter.rows = size.rows;
        // Full rebind, since every cell's size depends on columns and rows.
        adapter.notifyDataSetChanged();
    }

    public final void onMigeColorChanged(Integer color) {
        migeColor = color;
        // Walks only the cells currently attached to the RecyclerView.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            MiGeView mige = gridView.getChildAt(i).findViewById(R.id.cwf_migeview);
            if (mige != null) {
                mige.setColor(color);
            }
        }
    }

    public final void onSaveClick(View v) {
        if (adapter.getData().isEmpty()) {
            ToastUtils.showCustomText("没有可保存的图片");
            return;
        }
        if (!UserHelper.isLoggedIn()) {
            UserHelper.showLoginDialog(this, null);
            return;
        }
        // onSaveAllowed gets the permission result.
        PermissionDialogs.requestAlbumPermission(this, null, null, null, null, this::onSaveAllowed);
    }

    public final void onSaveAllowed(Boolean allowed) {
        if (isDestroyed() || !allowed) {
            return;
        }
        // Saving goes on in saveIfGranted only if the value passed back is positive.
        SessionManager.addAction(2, this::saveIfGranted);
    }

    public final void saveIfGranted(Integer given) {
        // Checks isDestroyed again because the answer may arrive after the screen has closed.
        if (isDestroyed() || given == null || given <= 0) {
            return;
        }
        Bitmap bitmap = renderPage();
        if (bitmap == null) {
            return;
        }
        // The name carries the time down to the second, so two saves in one second share a name.
        String name = "shufazidian_tie_" + TimeUtils.getNowString(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")) + ".jpg";
        FileHelper.saveBitmap(bitmap, name);
        ToastUtils.showWarningText("图片已保存至相册");
    }

    public final Bitmap renderPage() {
        int w = gridView.getWidth();
        int h = gridView.getHeight();
        // An unmeasured grid gives no bitmap and nothing is saved.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fill first, so transparent parts of the cells come out white.
        canvas.drawColor(Color.WHITE);
        // Draws only what the grid shows at its current size.
        gridView.draw(canvas);
        return bitmap;
    }
}
