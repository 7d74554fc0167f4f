/*
 * Shows the characters of a query, or the items of an existing folder, as a four-column grid of
 * glyph images, with a category filter and per-cell glyph replacement. onCreate sets up the
 * category controller before the list, because the adapter takes its display mode from the
 * controller. Each list refresh calls onLoadData, which shows the folder's stored items on the
 * first load and otherwise queries DictRemoteApi. Tapping a cell opens SingleFontSelectActivity,
 * and onActivityResult writes the chosen glyph back. The header button either saves the built
 * folder to the collection or, in seal mode, returns it as a result.
 */
package com.seldalia.cloudbrush3.dict;

import app.util.ActivityStarter;
import app.util.ScreenUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.FontCnLayout;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryControlView;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryController;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategorySearchOption;

import androidx.annotation.Nullable;

import app.AppContext;
import event.EventMessage;

import app.dict.remote.DictRemoteApi;

import java.util.ArrayList;

/**
 * 集字-预览
 */
public class FontPreCollectionActivity extends BaseActivity {

    public BaseQuickList<FontPreColAdapter, FontColBean> colList;
    public String query;
    public FontFolderBean fontFolder;
    /**
     * True until the first onLoadData, so only the first load may use the folder's stored items
     * instead of a remote query.
     */
    public boolean firstLoad = true;
    /**
     * Set by every load after the first and by each glyph replacement; cleared by
     * saveToCollection.
     */
    public boolean hasChanges = false;
    /**
     * Index of the cell whose glyph is being replaced in SingleFontSelectActivity, or -1 when no
     * replacement is pending; onActivityResult handles a result only while this is set.
     */
    public int selectedPosition = -1;

    public boolean forCreateSeal;

    @Nullable
    public FontCnLayout cnLayout;

    public DictCategorySearchOption searchOption;
    public DictCategoryController categoryController;
    /**
     * Snapshot taken when the category panel opens; onClosed compares against it to detect a
     * change.
     */
    public DictCategoryOption currentOption;
    /**
     * Filter passed on to SingleFontSelectActivity; it is replaced when the panel closes with a
     * changed option and when a replacement result carries one.
     */
    public DictCategoryOption options;

    public static final String EXTRA_QUERY = "PARAM_QUERY";
    public static final String EXTRA_FONT_FOLDER = "PARAM_FONT_FOLDER";
    public static final String EXTRA_OPTIONS = "PARAM_OPTIONS";
    public static final String EXTRA_CN_LAYOUT = "PARAM_CN_LAYOUT";
    public static final String EXTRA_FOR_CREATE_SEAL = "PARAM_FOR_CREATE_SEAL";
    public static final int REQUEST_CODE = 20;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_font_pre_collection);
        initTitleBar(R.id.common_head);

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        query = intent.getStringExtra(EXTRA_QUERY);
        cnLayout = intent.getParcelableExtra(EXTRA_CN_LAYOUT);
        fontFolder = intent.getParcelableExtra(EXTRA_FONT_FOLDER);
        if (fontFolder != null) {
            // A folder's cn_char takes precedence over any query extra, so remote loads and
            // buildFolder both use the folder's characters.
            query = fontFolder.getCn_char();
        }
        searchOption = new DictCategorySearchOption();
        searchOption.keyword = query;
        // When StringUtils.isEmpty(query) holds and there is no folder, nothing below is set up.
        // colList, categoryController and the save button all stay unset.
        if (StringUtils.isEmpty(query) && fontFolder == null) {
            return;
        }
        // setupCategory must run before applySearchOption, which does nothing while
        // categoryController is null, and before initView, which reads
        // categoryController.getMode().
        colList = findViewById(R.id.font_pre_col_list);
        setupCategory();
        applySearchOption();
        initView();

        // The seal flag is read after the list is built; in seal mode the title is empty and the
        // header button returns the folder, otherwise it saves to the collection.
        forCreateSeal = intent.getBooleanExtra(EXTRA_FOR_CREATE_SEAL, false);
        setTitle(forCreateSeal ? "" : "集字");
        if (forCreateSeal) {
            setupCreateButton();
        } else {
            findViewById(R.id.common_head_save).setOnClickListener(this::onSaveClicked);
        }
    }

    private void setupCategory() {
        DictCategoryControlView categoryActionBar = findViewById(R.id.font_category_action);
        categoryController = new DictCategoryController(activity, categoryActionBar);
        categoryController.setCallback(new DictCategoryController.ControllerCallback() {
            @Override
            public void onPrimarySelected(int position) {

            }

            // Refreshes only when the option differs from the onOpened snapshot by
            // DictCategoryOption.equals; that refresh is not the first load, so onLoadData queries
            // remotely even when a folder was passed.
            @Override
            public void onClosed() {
                DictCategoryOption option = categoryController.getOption();
                if (!option.equals(currentOption)) {
                    options = new DictCategoryOption(option);
                    colList.refresh();
                }
            }

            @Override
            public void onOpened() {
                currentOption = categoryController.getOption();
            }

            // Switches cell captions between author and source; see FontPreColAdapter.convert.
            @Override
            public void onModeChanged(int mode) {
                ((FontPreColAdapter)colList.getAdapter()).setDisplayMode(mode);
            }

            @Override
            public void onSecondarySelected(int level) {

            }

            @Override
            public void onChanged() {

            }
        });
        // The same intent option seeds both the controller and options; options is a new
        // DictCategoryOption built from it.
        DictCategoryOption option = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        options = new DictCategoryOption(option);
        categoryController.setOption(option);
    }

    private void onSaveClicked(View v) {
        saveToCollection();
    }

    private void initView() {
        // With pull-to-refresh and load-more off, each refresh is one load of the whole result.
        colList.setEnablePullRefresh(false);
        colList.setEnableLoadMore(false);
        RecyclerView rv = colList.getRecyclerView();
        int padding = ScreenUtils.dpToPx(5f);
        rv.setPadding(padding, padding, padding, padding);
        // With clipToPadding off, the 5 dp padding frames the grid while cells can still scroll
        // through it.
        rv.setClipToPadding(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        rv.setLayoutManager(layoutManager);
        FontPreColAdapter adapter = new FontPreColAdapter();
        colList.setAdapter(adapter);
        adapter.setDisplayMode(categoryController.getMode());
        adapter.setOnItemClickListener((quickAdapter, view, position) -> onColItemClick(adapter, quickAdapter, view, position));
        colList.setOnLoadDataListener(page -> this.onLoadData(adapter,page));
        colList.refresh();
    }

    /**
     * Both start variants launch from the application context through ActivityStarter, so nothing
     * comes back; only the startForCreateSeal variants use REQUEST_CODE.
     */
    public static void start(FontFolderBean fontFolder, @Nullable DictCategoryOption options) {
        Application context = AppContext.getApp();
        Intent intent = new Intent(context, FontPreCollectionActivity.class);
        intent.putExtra(EXTRA_FONT_FOLDER, fontFolder);
        intent.putExtra(EXTRA_OPTIONS, options);
        ActivityStarter.startActivity(intent);
    }

    public static void start(String query, @Nullable FontCnLayout cnLayout, @Nullable DictCategoryOption options) {
        Application context = AppContext.getApp();
        Intent intent = new Intent(context, FontPreCollectionActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_CN_LAYOUT, cnLayout);
        intent.putExtra(EXTRA_OPTIONS, options);
        ActivityStarter.startActivity(intent);

    }

    /**
     * Seal mode: the header button returns the folder under "data", which parseSelectedFolder
     * reads.
     */
    public static void startForCreateSeal(Activity context, FontFolderBean fontFolder) {
        Intent intent = new Intent(context, FontPreCollectionActivity.class);
        intent.putExtra(EXTRA_FOR_CREATE_SEAL, true);
        intent.putExtra(EXTRA_FONT_FOLDER, fontFolder);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void startForCreateSeal(Activity context, String query) {
        Intent intent = new Intent(context, FontPreCollectionActivity.class);
        intent.putExtra(EXTRA_FOR_CREATE_SEAL, true);
        intent.putExtra(EXTRA_QUERY, query);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns null unless the request code is 20, the result is RESULT_OK and data is present.
     */
    @Nullable
    public static FontFolderBean parseSelectedFolder(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            return data.getParcelableExtra("data");
        }
        return null;
    }

    private DictCategorySearchOption getSearchOption() {
        return searchOption;
    }

    private void applySearchOption() {
        if (categoryController == null) {
            return;
        }
        categoryController.presenter.setSearchOption(getSearchOption());
    }

    public final void setupCreateButton() {
        if (!forCreateSeal) {
            return;
        }
        findViewById(R.id.common_head_save).setOnClickListener(this::onDoneClicked);
    }

    /**
     * Reuses the incoming folder, touching only its items, or creates one named after query;
     * either way its items become the adapter's current data, including any replaced glyphs.
     */
    public final FontFolderBean buildFolder() {
        if (fontFolder == null) {
            fontFolder = new FontFolderBean();
            fontFolder.setCn_char(query);
        }
        fontFolder.setItems((ArrayList) colList.getAdapter().getData());
        return fontFolder;
    }

    public final void onDoneClicked(View v) {
        finishWithFolder();
    }

    /**
     * Opens SingleFontSelectActivity for the tapped glyph's character, passing the controller's
     * secondaryIndex as level plus the search option and current options; the choice comes back
     * through onActivityResult.
     */
    public final void onColItemClick(FontPreColAdapter adapter, BaseQuickAdapter view, View v, int pos) {
        selectedPosition = pos;
        FontColBean colBean = adapter.getData().get(pos);
        SingleEvlaBex font = colBean.getEvlaBex();
        SingleFontSelectActivity.start(activity, font.getCnChar(), getCategoryLevel(), getSearchOption(), options);
    }

    /**
     * These four getters read primaryValue, secondaryIndex, primaryIndex and secondaryValue of the
     * controller's current option, so they need setupCategory to have run.
     */
    @Nullable
    private String getCategoryCode() {
        return categoryController.getOption().primaryValue;
    }

    private int getCategoryLevel() {
        return categoryController.getOption().secondaryIndex;
    }

    private int getCategoryIndex() {
        return categoryController.getOption().primaryIndex;
    }

    @Nullable
    private String getCategoryName() {
        return categoryController.getOption().secondaryValue;
    }

    /**
     * Remote callback: the destroyed check keeps it from touching the list after the screen has
     * closed, and a null response is shown as a failed load.
     */
    public final void onDataLoaded(ArrayList response) {
        if (activity.isDestroyed()) {
            return;
        }
        if (response == null) {
            colList.failLoad();
        } else {
            colList.onRequestSuccess(response);
        }
    }

    /**
     * The first load with a folder shows its stored items without a network call, and every other
     * load sends the current filter and the adapter's cells to the remote API. Example: after
     * opening a folder and changing the category, the first call uses folder.getItems(), while the
     * refresh from onClosed queries remotely and sets hasChanges.
     */
    public final void onLoadData(FontPreColAdapter adapter, int page) {
        if (!firstLoad) {
            hasChanges = true;
        }
        if (firstLoad && fontFolder != null) {
            colList.onRequestSuccess(fontFolder.getItems());
        } else {
            DictRemoteApi.queryDictMulti(activity, query, getCategoryLevel(), getCategoryCode(),
                    getCategoryName(), getCategoryIndex(), adapter.getData(), this::onDataLoaded);
        }
        firstLoad = false;
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage message) {
        super.handleBaseEventInMainThread(message);
        // For event code 350, a folder whose id is still 0 takes the message's arg as its id; a
        // folder that already has an id ignores the event.
        if (message.getWhat() == 350) {
            if (fontFolder != null && fontFolder.getId() == 0) {
                fontFolder.setId(message.getArg());
            }
        }
    }

    /**
     * Does nothing while the list is unset (empty query and no folder) or empty, so a result
     * always carries a folder with items.
     */
    public final void finishWithFolder() {
        if (colList == null) {
            return;
        }
        if (colList.getAdapter().getData().isEmpty()) {
            return;
        }
        FontFolderBean folder = buildFolder();
        Intent result = new Intent();
        result.putExtra("data", folder);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Same guards as finishWithFolder, but the activity stays open; FontCollectionActivity
     * receives the folder, the intent's layout and the controller's current option.
     */
    public final void saveToCollection() {
        if (colList == null) {
            return;
        }
        if (colList.getAdapter().getData().isEmpty()) {
            return;
        }
        FontFolderBean folder = buildFolder();
        FontCollectionActivity.launchFolderWithOptions(folder, cnLayout, categoryController.getOption());
        hasChanges = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handled here only while a cell is pending and a glyph came back; otherwise the result
        // goes to super and selectedPosition keeps its value. Example: tapping cell 3 and picking
        // a glyph replaces item 3, resets the position to -1 and adopts the returned option when
        // there is one.
        if (selectedPosition != -1) {
            SingleEvlaBex font = SingleFontSelectActivity.getResultWord(requestCode, resultCode, data);
            if (font != null) {
                FontColBean colBean = new FontColBean(font);
                colList.getAdapter().setData(selectedPosition, colBean);
                selectedPosition = -1;
                hasChanges = true;
                DictCategoryOption fromJian = SingleFontSelectActivity.getResultOption(requestCode, resultCode, data);
                if (fromJian != null) {
                    options = new DictCategoryOption(fromJian);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static class FontPreColAdapter extends BaseQuickAdapter<FontColBean, BaseViewHolder> {

        /**
         * 0 captions cells with the author; any other value uses the source.
         */
        public int displayMode = 0;

        public FontPreColAdapter() {
            super(R.layout.item_font_pre_col);
        }

        @Override
        public void convert(BaseViewHolder holder, FontColBean item) {
            // Example: in mode 1 an empty source falls back to the author, and an empty author as
            // well gives "无"; in mode 0 an empty author also gives "无".
            String label = displayMode == 0
                    ? item.getEvlaBex().getAuthor() : item.getEvlaBex().getSource();
            if (StringUtils.isEmpty(label)) {
                label = item.getEvlaBex().getAuthor();
            }
            label = StringUtils.isEmpty(label) ? "无" : label;
            holder.setText(R.id.word_label, label);
            ImageView imageView = holder.getView(R.id.word_image);
            boolean empty = item.isImageEmpty();
            holder.setVisible(R.id.word_text_fallback, empty);
            holder.setVisible(R.id.word_image, !empty);
            if (empty) {
                holder.setText(R.id.word_text_fallback, item.getEvlaBex().getCnChar());
            } else {
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                        .load(item.getImgUrl());
                // Type 1 glyphs are tinted with colour -1, which as an ARGB int is opaque white.
                // Other types clear the filter because cells are recycled and would otherwise keep
                // an earlier tint.
                if (item.getEvlaBex().getType() == 1) {
                    imageView.setColorFilter(-1);
                } else {
                    imageView.clearColorFilter();
                }
                requestBuilder.into(imageView);
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setDisplayMode(int newMode) {
            // Returns early on the same mode to avoid rebinding every cell; a new mode rebinds all
            // captions.
            if (newMode == displayMode) {
                return;
            }
            displayMode = newMode;
            this.notifyDataSetChanged();
        }
    }
}
