/*
 * Lets the user pick characters of one tie for a copy sheet, then passes them to
 * GoodTieCreateTieActivity with this screen's picture style set on each. Characters load in pages
 * keyed by the order id of the last loaded one. A first-run hint overlay is shown until it is
 * dismissed. Its selected state records whether it is showing, and dismissing it stores a
 * preference flag under TAG so it does not appear again.
 */
package com.seldalia.cloudbrush3.gtie;

import app.util.ActivityStarter;
import app.util.PrefsUtils;
import app.util.ToastUtils;
import com.seldalia.cloudbrush3.common.BaseActivity;
import app.AppContext;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.gtie.adapter.GoodTieFontAdapter;
import com.seldalia.cloudbrush3.gtie.adapter.GoodTieFontSelectAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodTieWordSelectActivity extends BaseActivity {
    /**
     * Also serves as the preference key for the hint flag.
     */
    public static final String TAG = GoodTieWordSelectActivity.class.getSimpleName();

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PIC_STYLE = "pic_style";

    public BaseQuickList<GoodTieFontSelectAdapter, SingleEvlaBex> fontList;
    public GoodTieFontSelectAdapter fontAdapter;
    /**
     * isSelected() marks the hint as showing; the back key and the confirm button hide it.
     */
    public ViewGroup hintView;

    public int tieId;
    public int picStyle;

    public static void start(int id, int ps) {
        Application context = AppContext.getApplication();
        Intent starter = new Intent(context, GoodTieWordSelectActivity.class);
        starter.putExtra(EXTRA_ID, id);
        starter.putExtra(EXTRA_PIC_STYLE, ps);
        ActivityStarter.startActivity(starter);
    }

    @Override
    public boolean handleBackPressed() {
        // While the hint is showing, a back press only hides the hint instead of leaving the
        // screen.
        if (hintView.isSelected()) {
            hideHint();
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_tie_word_select);
        setToolbarTitle("生成临摹打印稿");

        Intent intent = getIntent();
        if (intent != null) {
            tieId = intent.getIntExtra(EXTRA_ID, 0);
            picStyle = intent.getIntExtra(EXTRA_PIC_STYLE, 0);
        }

        fontList = findViewById(R.id.id_swipe_refresh);
        fontList.useDarkLoadMoreView();
        hintView = findViewById(R.id.good_tie_hint);

        findViewById(R.id.tie_confirm_select).setOnClickListener(this::onConfirmClick);

        initView();
        showHintIfNeeded();
    }

    private void onConfirmClick(View v) {
        hideHint();
    }

    private void initView() {
        fontList.getRecyclerView().setLayoutManager(new GridLayoutManager(context, 4));
        fontList.setEnablePullRefresh(false);
        fontList.setPageSize(GoodTieFontAdapter.getPageSize());

        fontAdapter = new GoodTieFontSelectAdapter();
        fontList.setAdapter(fontAdapter);

        fontList.setOnLoadDataListener(this::loadFonts);

        // Starts the first load as soon as the list is set up.
        fontList.refreshWithIndicator(true);
    }

    private void loadFonts(int nextPage) {
        // Page 1 starts from order id 0. Later pages continue after the order id of the last item
        // already in the adapter, so they need at least one loaded item.
        int orderId = nextPage == 1 ? 0 : fontAdapter.getData().get(fontAdapter.getData().size() - 1).getOrderId();
        GoodTieFontAdapter.requestWordList(tieId, orderId, this::onFontLoaded);
    }

    private void onFontLoaded(List<SingleEvlaBex> list) {
        if (activity.isDestroyed()) {
            return;
        }
        fontList.onRequestSuccess(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tie_select, menu);

        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // tie_confirm builds the sheet from the selection; tie_reset clears the selection.
            case R.id.tie_confirm:
                createTie();
                return false;

            case R.id.tie_reset:
                confirmSelection();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void confirmSelection() {
        // Shows a prompt if nothing is selected, otherwise clears the selection.
        if (fontAdapter.getSelectedModels().isEmpty()) {
            ToastUtils.showSuccessText("请先选择字");
            return;
        }
        fontAdapter.clearSelection();
    }

    private void createTie() {
        ArrayList<SingleEvlaBex> list = fontAdapter.getSelectedModels();
        if (list.isEmpty()) {
            ToastUtils.showSuccessText("请先选择字");
            return;
        }

        // Each selected model gets this screen's picture style before it is passed on.
        for (SingleEvlaBex model : list) {
            model.setPic_style(picStyle);
        }

        GoodTieCreateTieActivity.startWithFonts(list);
    }

    public final void hideHint() {
        // Only a showing hint is hidden. The flag is saved at once, the view fades out over 300
        // ms, and it is removed from layout after the fade.
        if (!hintView.isSelected()) {
            return;
        }

        hintView.setSelected(false);
        PrefsUtils.putBoolean2(TAG, true);
        hintView.animate().setDuration(300).alpha(0.0f);

        AppContext.getMainHandler().postDelayed(this::onHintHidden, 300L);
    }

    public final void onHintHidden() {
        // Skips the view change if the screen was destroyed during the fade.
        if (activity.isDestroyed()) {
            return;
        }

        hintView.setVisibility(View.GONE);
    }

    public final void showHintIfNeeded() {
        // The hint is shown only until the flag has been saved once.
        if (PrefsUtils.getBooleanDefaultFalse(TAG)) {
            return;
        }

        showHint();
    }

    public final void showHint() {
        // A second call while the hint is showing does nothing. Otherwise the view starts
        // transparent and fades in over 300 ms.
        if (hintView.isSelected()) {
            return;
        }

        hintView.setSelected(true);
        hintView.setAlpha(0.0f);
        hintView.setVisibility(View.VISIBLE);
        hintView.animate().setDuration(300).alpha(1f);
    }
}
