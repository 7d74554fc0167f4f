/*
 * Screen for composing a seal: the user types up to six Chinese characters, then chooses a layout,
 * a font or a per-character font folder and a background, and SealView previews the result. Text
 * from the input dialog is validated, split into lines and pushed into SealView, and every config
 * change ends with requestRender. Confirming renders the config on an IO thread to a 360x360 PNG,
 * uploads it, and on success posts the new seal through EventBus and closes. Choosing a font
 * clears fontFolder and the view's per-character fonts, while a folder returned by
 * FontPreCollectionActivity or a font search for the text sets them.
 */
package com.seldalia.cloudbrush3.camera;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import brush.app.main.module.font.FontModel;
import brush.app.main.module.seal.render.SealRenderer;
import brush.app.main.module.seal.render.bg.BgModel;
import brush.app.main.net.HttpClient;
import brush.app.main.net.api.FontApi;
import brush.convert.chinese.ChineseConverter;
import app.AppContext;
import event.EventMessage;
import app.util.ActivityStarter;
import app.util.FileHelper;
import app.util.DialogHelper;
import app.util.AppLog;
import brush.core.common.util.ResourceLoader;
import app.util.ToastUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.seal.SealConfigIndicator;
import com.seldalia.cloudbrush3.camera.view.seal.SealLayoutConfigView;
import com.seldalia.cloudbrush3.camera.view.seal.SealView;
import com.seldalia.cloudbrush3.camera.view.seal.font.SealFontConfigView;
import com.seldalia.cloudbrush3.camera.view.seal.list.FF_SealModel;
import com.seldalia.cloudbrush3.camera.view.seal.seal_bg.FF_SealBgConfigView;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.dict.FontPreCollectionActivity;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 印章制作界面
 */
public class SealSimpleActivity extends BaseActivity {

    private static final String TAG = SealSimpleActivity.class.getSimpleName();

    /**
     * Uses the application context, so the intent is started through ActivityStarter rather than
     * from an activity.
     */
    public static void start(){
        Application ctx = AppContext.getApp();
        Intent intent = new Intent(ctx, SealSimpleActivity.class);
        ActivityStarter.startActivity(intent);
    }
    /**
     * With this array empty, refreshTabs changes no view and the indicator alone shows the
     * selected tab.
     */
    private View[] tabViews = new View[]{};
    private SealConfigIndicator indicator;
    private int selectedTab = 0;
    private SealView sealView;
    private CustomDialog inputDialog;
    private String inputText;
    // 分行后用于显示的文字
    private String finalText;
    private TextInputEditText inputEdit;

    private ViewGroup fontSelectWrap;

    private FontModel selectedFont;
    /**
     * Holds the last applied background model; applyBgModel compares it by reference, so picking
     * the same model again does nothing.
     */
    private BgModel currentFontModel;

    private FontFolderBean fontFolder;

    /**
     * Created lazily and shared by SealView (as sealStyle) and SealRenderer; released in
     * onDestroy.
     */
    private ResourceLoader loader;
    private FF_SealBgConfigView bgConfigView;
    private SealLayoutConfigView layoutConfigView;

    public ResourceLoader getLoader(){
        if(loader == null){
            loader = new ResourceLoader(context, 0);
        }
        return loader;
    }

    @Override
    public boolean isLoading() {

        return super.isLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Assigned only when the result parses as a folder, so other results keep fontFolder.
        FontFolderBean frameFont = FontPreCollectionActivity.parseResult(requestCode, resultCode, data);

        if(frameFont != null){
            fontFolder = frameFont;
            sealView.setFonts(frameFont.getItems());
            sealView.requestRender();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void applyFontText(){

        DialogHelper.showLoading();

        // Searches fonts for the current text; the loading dialog shown above is dismissed in
        // onFontsLoaded.
        FontApi.searchFonts(activity, inputText, - 1, null, null, 0, null, fonts ->{
            onFontsLoaded(fonts);
        });
    }

    private void onFontsLoaded(ArrayList fonts) {

        if(activity.isDestroyed()){
            return;
        }
        DialogHelper.dismissAll();
        // A null result clears the folder and the view's fonts; otherwise the fonts are wrapped in
        // a folder keyed by the input text so the hand button can reopen it.
        if(fonts == null){
            fontFolder = null;
        }else{
            fontFolder = new FontFolderBean();
            fontFolder.setCn_char(inputText);
            fontFolder.setItems(fonts);
            fontFolder.inflateWithSystemFont(activity);
        }
        sealView.setFonts(fonts);
        sealView.requestRender();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seal_simple);

        hideActionBar();
        setupNavBack();
        bindTitleView(R.id.toolbar_title);

        setTitle("");

        sealView = findViewById(R.id.sealView);
        sealView.setOnClickListener(v-> onPreviewClick(v));

        // The view draws with the same loader that saveSealImage later uses for the final render.
        sealView.sealStyle = getLoader();

        findViewById(R.id.toolbarEdit).setOnClickListener(v-> onEditClick(v));

        findViewById(R.id.btn_b_cancel).setOnClickListener(v -> onCancelClick(v));
        findViewById(R.id.btn_confirm).setOnClickListener(v -> onConfirmClick(v));

        // These run before showFontPanel because it uses layoutConfigView's buttons and the
        // fontSelectWrap found in initFontPanel.
        initLayoutConfig();
        initFontPanel();
        initHandButton();

        showFontPanel();

        tabViews = new View[0];

        indicator = findViewById(R.id.indicator);
        List<SealConfigIndicator.IndicatorItem> tabs = new ArrayList<>();
        tabs.add(new SealConfigIndicator.IndicatorItem("布局", 0));
        tabs.add(new SealConfigIndicator.IndicatorItem("字体", 1));
        indicator.setData(tabs);
        indicator.setOnClickItemListener((item, index) -> {
            onIndicatorClick(item, index);
        });

        selectTab(selectedTab);

        // The input dialog opens straight away because the seal has no text yet.
        showInputDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loader != null){
            loader.release();
        }
    }

    private void initLayoutConfig(){
        layoutConfigView = findViewById(R.id.sealLayoutConfigView);
        layoutConfigView.setOnChangeListener(v -> onLayoutChanged(v));
        layoutConfigView.setOnClickBtnFontListener(item->onFontTabClick(item));
        layoutConfigView.setOnClickBtnBgListener(item->onBgTabClick(item));
    }

    private void initHandButton(){
        findViewById(R.id.tv_hand).setOnClickListener(v->onHandClick(v));
    }

    private void onHandClick(View btn){
        // Requires text; an existing folder is passed so its per-character choices carry over,
        // otherwise a new collection starts from the text.
        if(StringUtils.isEmpty(inputText)){
            ToastUtils.showShortText("请输入内容");
            return;
        }
        if(fontFolder != null){
            FontPreCollectionActivity.startWithFolder(activity, fontFolder);
        }else{
            FontPreCollectionActivity.startWithText(activity, inputText);
        }
    }

    private void onBgTabClick(WTabBarItem item){
        showBgPanel();
    }
    private void onFontTabClick(WTabBarItem item){
        showFontPanel();
    }
    private void onLayoutChanged(Void v){

        // Copies the layout settings into the view's config, then renders them.
        layoutConfigView.applyTo(sealView.getConfig());

        sealView.requestRender();
    }
    private void onPreviewClick(View btn){
        showInputDialog();
    }

    private void onEditClick(View btn){
        showInputDialog();
    }

    private void onCancelClick(View btn){
        finish();
    }

    private void onConfirmClick(View btn){
        saveSeal();
    }

    private void onIndicatorClick(SealConfigIndicator.IndicatorItem item, int index){
        selectTab(index);
    }

    private void updateTabVisibility(int index, View item){
        item.setVisibility(index == selectedTab ? View.VISIBLE : View.GONE);
    }

    private void buildInputDialog(){
        // Built once and reused; it cannot be dismissed by back or outside taps, only by its own
        // buttons.
        inputDialog = CustomDialog.build(activity, R.layout.dialog_seal_input, (dialog, v) -> {
                            initInputDialog(dialog, v);
                        })
                        .setCancelable(false)
                        .setOnShowListener(dialog -> showKeyboard(dialog));
    }

    private void applyBgModel(BgModel model){
        if(model == currentFontModel){
            return;
        }
        currentFontModel = model;
        // A null model clears the background; otherwise the two URLs of the model become the
        // background list.
        sealView.getConfig().bgUrls = model == null ? null : new String[]{model.aUrl, model.iUrl};

        sealView.requestRender();
    }

    private void initFontPanel(){

        fontSelectWrap = findViewById(R.id.v_fontSelectWrap);

        SealFontConfigView sealFontConfigView = findViewById(R.id.sealFontConfigView);

        AppCompatTextView tvFontName = findViewById(R.id.tv_selectedFont);

        sealFontConfigView.init(this, font -> {
            onFontSelected(tvFontName, font);
        });
    }

    private void onFontSelected(AppCompatTextView tvFontName, FontModel font){

        if(activity.isDestroyed()){
            return;
        }
        // Picking a single font drops any per-character folder, so SealView falls back to this
        // font file.
        selectedFont = font;
        fontFolder = null;
        sealView.setFonts(null);

        sealView.setFontFileName(selectedFont.getFileName());
        // inputText and finalText are set together in onInputConfirm, so a non-empty inputText
        // means finalText is ready; a font with traditional set to 1 shows it converted.
        if(!StringUtils.isEmpty(inputText)){
            sealView.setText(selectedFont != null && selectedFont.traditional == 1 ? ChineseConverter.toTraditional(finalText):finalText);

        }
        sealView.requestRender();

        tvFontName.setText(font.name);
    }

    private FF_SealBgConfigView getBgConfigView(){
        if(bgConfigView == null){
            bgConfigView = findViewById(R.id.sealBgConfigView);
            // Setup runs only the first time, but loadData runs each time the background panel is
            // shown.
            bgConfigView.setup(activity, v -> {}, (bgModel, index, selected)->onBgSelected(bgModel, index, selected));
        }
        bgConfigView.loadData(activity);
        return bgConfigView;
    }
    private void onBgSelected(BgModel model, int index, boolean isDefault){
        // Index 0 stands for no background and is applied as null.
        applyBgModel(index == 0 ? null:model);
    }

    private void showBgPanel(){
        hidePanels();
        layoutConfigView.btnBg.setSelected(true);
        getBgConfigView().setVisibility(View.VISIBLE);
    }
    private void showFontPanel(){
        hidePanels();
        layoutConfigView.btnFont.setSelected(true);
        fontSelectWrap.setVisibility(View.VISIBLE);
    }

    /**
     * Both buttons are deselected and both panels hidden before one is shown, so at most one stays
     * selected.
     */
    private void hidePanels(){
        hideFontPanel();
        hideBgPanel();
    }
    private void hideFontPanel(){
        layoutConfigView.btnFont.setSelected(false);
        fontSelectWrap.setVisibility(View.GONE);
    }

    private void hideBgPanel(){
        layoutConfigView.btnBg.setSelected(false);
        // The background panel may not exist yet, since getBgConfigView creates it on first show.
        if(bgConfigView != null){
            bgConfigView.setVisibility(View.GONE);
        }
    }

    private void saveSeal() {

        // Nothing is saved, and no message is shown, when the config text is rejected by StringUtils.isEmpty.
        if (StringUtils.isEmpty(sealView.getConfig().text)) {
            return;
        }
        // The same file name is written on every save, so each save overwrites the last image.
        final File file = new File(FileHelper.getDir(context, "seal"), "cache.png");

        ThreadUtils.getIoPool().execute(() -> saveSealImage(file));
    }

    private void saveSealImage(File file) {
        // Runs on the IO pool; the result is posted back to the UI thread before any dialog or
        // network call.
        Bitmap bitmap = SealRenderer.render(activity, getLoader(), sealView.getConfig().width(360).height(360));
        final boolean success = FileHelper.saveBitmap(bitmap, file, 100);

        activity.runOnUiThread(() -> onSaveResult(success, file));
    }

    private void onSaveResult(boolean success, File file) {
        if (!success) {
            ToastUtils.showErrorText("保存失败");
        } else {
            DialogHelper.showLoading();
            HttpClient.builder().url("/user/addUserSeal")
                    .callback((e, s) -> onSealCreated(e, s))
                    .file(file)
                    .post()
                    .execute();
        }
    }

    private void onSealCreated(Exception error, String body) {

        DialogHelper.dismissAll();
        try {
            // The error is rethrown so that network errors and a non-zero server code share one
            // failure path, shown through DialogHelper.showErrorToast.
            if (error != null) throw error;
            JSONObject res = JSON.parseObject(body);
            if (res.getIntValue("code") != 0) {
                throw new Exception(res.getString("message"));
            }
            // The created seal is read from the response's data object.
            FF_SealModel newSeal = res.getJSONObject("data").toJavaObject(FF_SealModel.class);
            Bundle data = new Bundle();
            data.putParcelable("data", newSeal);
            // EventMessage 601 carries the new seal as a Parcelable under the key "data".
            EventBus.getDefault().post(new EventMessage(601, data));

            // The upload can outlast the screen, so finish is skipped once it is destroyed.
            if(!activity.isDestroyed()){
                finish();
            }

        } catch (Exception e) {
           AppLog.logDebugObject(TAG,  e.getMessage());
           DialogHelper.showErrorToast(e.getMessage());
        }
    }


    private void showInputDialog(){
        if(inputDialog == null){
            buildInputDialog();
        }
        inputDialog.show();
    }
    private void showKeyboard(BaseDialog dialogInstance) {
        KeyboardUtils.showSoftInput(inputEdit);
    }
    private void initInputDialog(CustomDialog dialog, View v){
        TextInputEditText editText = v.findViewById(R.id.et_input);
        View btnCancel = v.findViewById(R.id.btn_cancel);
        View btnConfirm = v.findViewById(R.id.btn_confirm);

        inputEdit = editText;

        editText.setText(inputText);

        btnConfirm.setOnClickListener(btn -> onInputConfirm(editText,dialog, btn));
        btnCancel.setOnClickListener(btn -> {
            KeyboardUtils.hideSoftInput(editText);
            dialog.doDismiss();
        });
    }

    private void onInputConfirm(TextInputEditText editText, CustomDialog dlg, View btn){
        // A null editable counts as empty text.
        String input = "";
        if(editText.getText() != null){
            input = editText.getText().toString().trim();
        }
        String text = input;
        if(StringUtils.isEmpty(text)){
            ToastUtils.showShortText("内容不能为空");
            return;
        }
        // Removing everything except characters in the pattern's range and newlines must leave the
        // text unchanged; "云a" becomes "云" and is rejected.
        if(!text.replaceAll("[^\u4E00-\u9FA5\n]+", "").equals(text)){
            ToastUtils.showShortText("请输入中文");
            return;
        }
        if(StringUtils.isEmpty(text)){
            return;
        }
        String nonBlank = text.replace("\n", "");
        // Newlines are not counted: "一二三\n四五六七" has 7 characters and is rejected.
        if(nonBlank.length() > 6){
            ToastUtils.showShortText("不能超过6个汉字");
            return;
        }
        inputText = text;
        // 未手动换行时按字数自动分行
        if(text.length() == nonBlank.length()) {
            switch (text.length()) {
            case 8:
            case 9:
                text = text.substring(0, 3) + "\n"+ text.substring(3, 6) +"\n"+ text.substring(6);
                break;
            case 7:
            case 6:
            case 5:
                text = text.substring(0, 3) + "\n" + text.substring(3);
                break;
            case 4:
                text = text.substring(0, 2) + "\n" + text.substring(2);
                break;
            case 3:
                text = text.substring(0, 1) + "\n" + text.substring(1);
                break;
            default:
                break;
        }
        }

        finalText = text;

        KeyboardUtils.hideSoftInput(editText);

        dlg.doDismiss();

        sealView.setText(selectedFont != null && selectedFont.traditional == 1 ? ChineseConverter.toTraditional(finalText):finalText);

        // With a folder active, its fonts are searched again for the new text before rendering;
        // otherwise the current font renders at once.
        if(fontFolder != null){
            applyFontText();
        }else{
            sealView.requestRender();
        }
    }

    private void selectTab(int selectedIdx){
        selectedTab = selectedIdx;
        // The indicator is set from the same index that refreshTabs uses for tab visibility.
        indicator.setSelectedType(selectedIdx);
        refreshTabs();
    }
    private void refreshTabs(){
        ArrayUtils.<View>forAllDo(tabViews, (index, item)->{
            updateTabVisibility(index, item);
        });
    }
}
