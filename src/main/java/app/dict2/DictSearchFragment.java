/*
 * Searches a brush-font dictionary for Chinese characters and shows the results as five tab pages
 * of brush images. A typed search keeps one character: searchChar sends the request, and
 * onPageItemsLoaded stores the pages, updates the tab counts and reloads the pages. A
 * multi-character keyword goes through searchKeyword, which adds one image view per character and
 * fills them in onFontColsLoaded. Tapping a character image searches that character, and tapping a
 * result in collect mode swaps the brush at the selected slot. Most state is shared through
 * fields, and the category controller built in initView must exist before any search runs.
 */
package app.dict2;

import app.util.ResourceUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.StringUnicodeUtils;
import app.util.PopupMenuUtils;
import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;
import pager.BaseFragmentPagerAdapter;
import view.CountTitleView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.dalvevel.cloudbrushcore.ui.search.SimpleListHistoryView.SimpleListHistoryView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.FAuthorSelectActivity;
import com.seldalia.cloudbrush3.dict.FontPreCollectionActivity;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryControlView;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategorySearchOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryController;

import agreement.ProtocolDialogs;
import app.dict.remote.DictRemoteApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 字库搜索页面
 */
public class DictSearchFragment extends BaseLazyFragment<BaseActivity> implements
    View.OnClickListener,
    TextView.OnEditorActionListener,
    View.OnFocusChangeListener,
    TextWatcher {

  public static final String TAG = "Ya.y";

  /**
   * 集字时使用文件夹的最大字数
   */
  public static final int MAX_FOLDER_CHARS = 7;

  // ==================== 状态 ====================

  /**
   * 是否处于集字模式
   */
  public boolean _isCollecting = false;
  /**
   * 上次搜索的字，可能是输入框中选中的，不是必然与输入框中的值一致。
   */
  public String _lastChar = null;
  /** 当前选中的单字索引 */
  public int _selectedIndex;
  /** 搜索关键字 */
  public String _searchText;
  /** 多字查询结果 */
  public ArrayList<FontColBean> _fontColList;
  /** 每页搜索结果 */
  public ArrayList<ArrayList<SingleEvlaBex>> _brushModelsInPages;
  /** 笔刷搜索的加载状态 */
  public boolean _isLoading = false;

  // ==================== 视图容器 ====================

  /** 顶部容器 */
  public ViewGroup _topLayout;
  /** 单字图片动态加载容器 */
  public ViewGroup _charRootLayout;
  /** 搜索结果分页适配器 */
  public DictPagerAdapter _pagerAdapter;
  /** 搜索结果分页 */
  public ViewPager _viewPager;
  /** 确定 / 取消 / 集字按钮 */
  public AppCompatButton _confirmButton;
  /** 字库分类控制器 */
  public DictCategoryController _controller;
  /** 分类按钮（全部字 / 矢量字 / 高清字） */
  public AppCompatButton _categoryButton;

  // ==================== 输入搜索框 ====================

  /** 搜索输入框 */
  public EditText _searchInput;
  /** 清空按钮 */
  public View _clearButton;
  /** 输入联想容器 */
  public ViewGroup _dropdownPanel;
  /** 输入联想的历史记录列表 */
  public SimpleListHistoryView _historyList;
  /** 确认按钮状态 */
  public ButtonState _buttonState;

  /**
   * 分类标签：
   * 全部字 / 矢量字 / 高清字
   */
  public final String[] _categoryLabels = {"全部字", "矢量字", "高清字"};
  /**
   * 分类菜单项 id，顺序与 {@link #_categoryLabels} 对应
   */
  public final int[] _categoryMenuItemIds = {2131232041, 2131232042, 2131232043};
  /**
   * 搜索分类索引：0 全部字 / 1 矢量字 / 2 高清字
   *
   * @see #_savedCategory
   */
  public int _categoryIndex = 0;
  /**
   * 通过分类菜单选择的分类，用于 {@link #restoreCategory()}
   */
  public int _savedCategory = 0;

  // ==================== 控制器配置 ====================

  /** 字典分类配置 */
  public DictCategoryOption _categoryOption;


  /** 构造方法必须为 public */
  public DictSearchFragment() {
    // Asks the host activity to send options-menu callbacks to this fragment. The constructor
    // takes no arguments so the framework can recreate the fragment.
    setHasOptionsMenu(true);
  }

  // ==================== 网络请求 ====================

  /**
   * 根据关键字搜索，关键字可能是多个字，每个字来一次搜索请求。
   *
   * @param isUser 搜索是否由用户输入发起，为 true 时重置分类选项。
   */
  private void searchKeyword(String keyword, boolean isUser) {
    // An empty keyword returns before any state changes, so the previous _searchText and character
    // strip stay on screen.
    if (StringUtils.isEmpty(keyword)) {
      return;
    }
    _searchText = keyword;
    // A user search first resolves the category through restoreCategory. It then builds a fresh
    // option that keeps only that category index and drops any scope, limit or source chosen in
    // the panel.
    if (isUser) {
      restoreCategory();
      // 由输入框搜索的，就设成默认值
      DictCategoryOption option = new DictCategoryOption();
      option.categoryIndex = _categoryIndex;
      _controller.dismiss();
      _controller.setOption(option);
    }
    // 清理上一次的结果
    _charRootLayout.removeAllViews();
    _selectedIndex = 0;
    // 先按字数添加单字图片
    addCharViews(keyword.length());
    DictSearchFragment that = this;
    // 查询所有的单字
    DictRemoteApi.queryDictMulti(
        activity,
        keyword,
        getSearchLimit(),
        getSearchScope(),
            getSourceName(),
            getSearchType(),
        _fontColList,
        that::onFontColsLoaded
    );
    // By default the first character is searched. Example: a non-user search for "永和九" with
    // _lastChar "和" finds index 1, so "和" is searched and _selectedIndex becomes 1.
    String optionKeyword = keyword.substring(0, 1);
    if (!isUser) {
      int index = keyword.indexOf(_lastChar);
      if (index >= 0) {
        // 如果原有的选项在新的内容中还含有，采用原有的。
        optionKeyword = _lastChar;
        _selectedIndex = index;
      }
    }
    // This call does nothing while an earlier single-character request is still loading.
    searchChar(optionKeyword, isUser);
  }

  // ==================== 操作 ====================

  /**
   * 对关键字集字
   *
   * @param keyword 集字关键字
   */
  private void collectCharacters(String keyword) {
    if (StringUtils.isEmpty(keyword)) {
      return;
    }
    // Without protocol confirmation the method shows the dialog and returns before touching
    // _searchText or the search panel.
    if (!ProtocolDialogs.isProtocolConfirmed()) {
      ProtocolDialogs.showRestartDialog(activity, DictSearchFragment::onCollectLoginResult);
      return;
    }
    _searchText = keyword;
    closeSearchInput();

    // Example: a 4-character keyword with loaded per-character results opens the collection screen
    // as a folder of those beans. An 8-character keyword, or one with no results yet, takes the
    // plain-text path below.
    if (keyword.length() <= MAX_FOLDER_CHARS && _fontColList != null &&
        !_fontColList.isEmpty()) {

      FontFolderBean bean = new FontFolderBean();
      bean.setCn_char(keyword);
      bean.setItems(_fontColList);
      FontPreCollectionActivity.start(bean, _controller.getOption());
      return;
    }
    // The text path passes a new option that carries only the controller's category index.
    DictCategoryOption option = new DictCategoryOption();
    option.categoryIndex = getSearchType();
    FontPreCollectionActivity.start(_searchText, null, option);
  }

  // ==================== 通用 ====================

  public static DictSearchFragment newInstance() {
    DictSearchFragment fragment = new DictSearchFragment();
    return fragment;
  }

  /**
   * 结果列表中的笔刷被点击；集字模式下替换当前选中的字
   *
   * @see #ensureLogin(int, ArrayList)
   */
  private void replaceBrush(int newPosition, SingleEvlaBex newModel,
                            ArrayList<SingleEvlaBex> currentList) {

    // 不在集字模式
    if (!_isCollecting) {
      // Outside collect mode a result click only runs the protocol check in ensureLogin.
      ensureLogin(newPosition, currentList);
      return;
    }
    if (_fontColList == null) {
      return;
    }
    // _selectedIndex is the slot chosen through selectChar, or the one set in searchKeyword, and
    // it indexes both _fontColList and the character views.
    FontColBean fontColBean = _fontColList.get(_selectedIndex);
    SingleEvlaBex oldModel = fontColBean.getEvlaBex();
    // A slot holding a local character is never replaced.
    if (fontColBean.getLocalPath() != null) {
      // 本地字，不替换
      return;
    }
    // Brushes are compared by thumbnail URL, and a match is handled like a click outside collect
    // mode.
    if (oldModel.getBreviaryUrl().equals(newModel.getBreviaryUrl())) {
      // 两个相同，不替换
      ensureLogin(newPosition, currentList);
      return;
    }
    // 不相同，替换该位置的字。
    newModel.setCnChar(oldModel.getCnChar());
    FontColBean newBean = new FontColBean(newModel);
    _fontColList.set(_selectedIndex, newBean);
    // This is the view that addCharViews created for the same index.
    ImageView imageView = (AppCompatImageView) _charRootLayout.getChildAt(_selectedIndex);
    if (newModel.getBreviaryUrl() != null) {
      Glide.with(activity).load(newModel.getBreviaryUrl()).into(imageView);
    }
    // The filter is set or cleared on every swap because the image view is reused, so a filter
    // left from an earlier type-1 brush would otherwise stay.
    if (newModel.getType() == 1) {
      // 类型 1 的图加白色滤镜
      imageView.setColorFilter(Color.WHITE);
    } else {
      imageView.clearColorFilter();
    }
  }

  private void searchFromInput() {
    String keyword = getInputText();
    if (!TextUtils.isEmpty(keyword)) {
      // If nothing remains after extraction, a toast asks for Chinese characters and no search
      // runs.
      keyword = StringUnicodeUtils.extractChinese(keyword);
    }
    if (TextUtils.isEmpty(keyword)) {
      ToastUtils.showSuccessText("请输入汉字进行查询");
      return;
    }
    // Only one character is searched: if extraction yields "永和", the search is for "永".
    keyword = keyword.substring(0, 1);
    // Leaving collect mode and clearing the multi-character results turns off the slot handling in
    // replaceBrush and selectChar.
    _isCollecting = false;
    _fontColList = null;
    _searchText = keyword;
    // 关闭搜索栏
    closeSearchInput();
    _historyList.addHistory(keyword);
    // 只搜索单个字
    searchChar(keyword, true);
    onSearchDone();
  }

  // ==================== 视图构建 ====================

  /**
   * 搜索完成
   */
  private void onSearchDone() {

  }

  /**
   * 按字数添加单字图片，宽度按屏幕宽度均分（至少按 5 个字计算）
   */
  @SuppressLint("RestrictedApi")
  private void addCharViews(int size) {

    // Views are square, and the divisor is at least 5 so short keywords do not get huge images.
    // Example: a 1080 px screen with 16dp equal to 48 px gives 1032 / 5 = 206 px for 3 characters,
    // and 1032 / 8 = 129 px for 8.
    int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(16.0F)) / Math.max(size, 5);
    for (int i = 0; i < size; i++) {
      AppCompatImageView imageView = new AppCompatImageView(activity);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageView.setLayoutParams(lp);
      // The lambda needs an effectively final copy of the loop index.
      int finalI = i;
      imageView.setOnClickListener(v -> onCharClicked(finalI, v));
      _charRootLayout.addView(imageView);
    }
  }

  /**
   * 点击了单字图片
   * @param position 单字索引
   */
  private void selectChar (int position) {
    // Tapping the slot that is already selected does nothing.
    if (_selectedIndex == position) {
      return;
    }
    // 点击了别的字
    if (_fontColList == null || _fontColList.size() - 1 < position) {
      return;
    }
    FontColBean clickedBean = _fontColList.get(position);
    if (clickedBean.getLocalPath() != null) {
      // 本地字不处理
      return;
    }
    _selectedIndex = position;
    // 搜索点击了的字
    searchChar(clickedBean.getEvlaBex().getCnChar(), false);
  }

  /**
   * 切换字库分类（全部字 / 矢量字 / 高清字）
   *
   * @param index  0:全部字 1:矢量字 2:高清字
   * @param search 是否立即重新搜索
   * @see #_savedCategory
   */
  private void setCategory(int index, boolean search) {

    // index must be 0 to 2 because it indexes _categoryLabels directly.
    _categoryIndex = index;
    _categoryButton.setText(_categoryLabels[index]);
    // The default category shows white text, and the others show the blue colour resource.
    _categoryButton.setTextColor(index == 0 ?
        Color.WHITE : ResourceUtils.getColor2(R.color.base_blue_0));
    // The controller is still null when setupCategoryButton runs from initView, because
    // setupCategoryPanel runs later.
    if (_controller != null) {
      // The current option is copied so scope, limit and source survive, and only the category
      // changes.
      DictCategoryOption option = new DictCategoryOption(_controller.getOption());
      option.categoryIndex = index;
      _controller.setOption(option);
    }
    // Only a category chosen from the menu (search true) is remembered for restoreCategory and
    // re-runs the typed search.
    if (search) {
      _savedCategory = _categoryIndex;
      if (!StringUtils.isEmpty(getInputText())) {
        searchFromInput();
      }
    }
  }

  /**
   * 检查协议是否已确认，未确认时弹出对话框。
   *
   * @param position      笔刷格子的索引
   * @param currentResult 当前结果列表
   */
  private void ensureLogin(int position, ArrayList<SingleEvlaBex> currentResult) {
    // Protocol confirmation is the only check made here.
    if (!ProtocolDialogs.isProtocolConfirmed()) {
      ProtocolDialogs.showRestartDialog(activity, DictSearchFragment::onSearchLoginResult);
    }
  }

  /**
   * 关闭搜索输入联想
   *
   * @see #showDropdown()
   */
  private void closeSearchInput() {
    // Clearing focus fires onFocusChange, which calls this method again. That second pass runs on
    // a field that has already lost focus.
    _searchInput.clearFocus();
    _dropdownPanel.setVisibility(View.GONE);
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
        Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // 关闭输入法
      imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
    // The panel is hidden by now, so the button takes its closed-panel state.
    updateButtonState();
  }

  /**
   * 单字查询
   *
   * @param isUser 搜索是否由用户输入发起，为 true 时重置分类选项。
   */
  private void searchChar(String keyword, boolean isUser) {
    if (StringUtils.isEmpty(keyword)) {
      return;
    }
    // A request made while another is pending is dropped, not queued, and the flag is cleared only
    // in onPageItemsLoaded.
    if (_isLoading) {
      // 上次搜索未完成
      return;
    }
    _isLoading = true;
    // Only the first character is kept. Retry, author selection, view restore and the result pages
    // all read _lastChar.
    _lastChar = keyword.substring(0, 1);
    if (isUser) {
      restoreCategory();
      // 由输入框搜索的，就设成默认值
      DictCategoryOption option = new DictCategoryOption();
      option.categoryIndex = _categoryIndex;
      _controller.dismiss();
      _controller.setOption(option);
    }
    DictSearchFragment that = this;
    DictRemoteApi.queryDictByChar(
        _lastChar, getSearchScope(),
        getSourceName(),
        getSearchType(),
        24, that::onPageItemsLoaded);
    // User searches push the current keyword into the controller's presenter after the request is
    // sent.
    if (isUser) {
      applySearchOption();
    }
  }

  /**
   * 集字时对话框的结果回调，不做处理
   *
   * @see #collectCharacters(String)
   */
  private static void onCollectLoginResult(Boolean name) {
  }

  /**
   * 同上
   *
   * @see #ensureLogin(int, ArrayList)
   */
  private static void onSearchLoginResult(Boolean name) {
  }

  // ====================== 回调 ======================

  /**
   * 单字查询结果回调
   *
   * @param items 查询结果
   */
  private void onPageItemsLoaded(ArrayList<ArrayList<SingleEvlaBex>> items) {
    // Results that arrive after the activity is destroyed are dropped before any view is touched.
    if (activity.isDestroyed()) {
      return;
    }
    _isLoading = false;
    // Each inner list is one tab page, in tab order. updateTabs and the pages then read them
    // through DictResultSource.getItems.
    _brushModelsInPages = items;
    updateTabs();
    _pagerAdapter.refreshFragments();
  }

  /**
   * 点击登录按钮后对话框的结果回调，不做处理
   *
   * @see #onLoginClicked(View)
   */
  private static void onCategoryLoginResult(Boolean name) {
  }

  /** 更新各标签的选中状态和数量角标 */
  private void updateTabs() {
    // The same title views are installed as tab custom views in setupTabs, so changing them here
    // updates the visible tabs.
    CountTitleView[] brushViews = _pagerAdapter.getBrushViews();
    // 无结果时角标显示 0
    for (int i = 0; i < brushViews.length; i++) {
      CountTitleView view = brushViews[i];
      view.setSelected(i == _viewPager.getCurrentItem());
      // Tabs without a matching result page show 0.
      view.setNum(_brushModelsInPages == null || i >= _brushModelsInPages.size() ? 0 : _brushModelsInPages.get(i).size());
    }
  }

  /**
   * 选择作者的返回
   *
   * @param requestCode 请求码
   * @param resultCode  结果码
   * @param data        result
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    // After an author is picked, the last character is searched again as a user search, which
    // resets the category. Other results go to the base class.
    if (FAuthorSelectActivity.parseSelectedAuthor(requestCode, resultCode, data) != null) {
      searchChar(_lastChar, true);
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {

    // The action depends on the state set by updateButtonState. CANCEL closes the panel, and
    // COLLECT collects the input's characters once a search has set _searchText. Any other state
    // searches the input.
    if (v == _confirmButton) {
      if (_buttonState == ButtonState.CANCEL) {
        closeSearchInput();
      } else if (_buttonState == ButtonState.COLLECT) {
        if (StringUtils.isEmpty(_searchText)) {
          searchFromInput();
        } else {
          collectCharacters(StringUnicodeUtils.extractChinese(getInputText()));
        }
      } else {
        searchFromInput();
      }
    } else if (v == _clearButton) {
      // Clearing the text also fires onTextChanged, and the extra update keeps the clear button
      // and confirm button in line.
      _searchInput.setText("");
      updateButtonState();
    }
  }

  /** 回车键事件 */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only hardware Enter events are handled. The search runs on key up, and both down and up
    // return true so the Enter key has no other effect; null events are passed on.
    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        searchFromInput();
      }
      return true;
    }
    return false;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Focus on the input opens the suggestion panel, and losing focus closes it.
    if (hasFocus) {
      showDropdown();
    } else {
      closeSearchInput();
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Each edit recomputes the visibility and label of the clear and confirm buttons.
    updateButtonState();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Nullable
  @Override
  public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_dict_search, container, false);
  }

  @Override
  public boolean canLoadChildren() {
    // Checks run in order: an open category panel closes first, then an open suggestion panel.
    // Either case returns true, and a null history list means the views are not built yet.
    if (_controller != null && _controller.dismissIfOpen()) {
      return true;
    }
    if (_historyList == null) {
      return false;
    }
    if (isDropdownVisible()) {
      closeSearchInput();
      return true;
    }
    return super.canLoadChildren();
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  private boolean onCategoryMenuSelected(MenuItem item) {
    // The menu item id is mapped to a category index through the order of _categoryMenuItemIds,
    // and the typed search is run again.
    setCategory(ArrayUtils.indexOf(_categoryMenuItemIds, item.getItemId()), true);
    return false;
  }

  private void showCategoryMenu(View anchor) {
    PopupMenuUtils.showPopupMenu(anchor, R.menu.menu_dict_category, this::onCategoryMenuSelected);
  }

  /**
   * 多字查询的结果回调，加载单字图片
   *
   * @param fontColBeans 多字查询结果
   */
  private void onFontColsLoaded(ArrayList<FontColBean> fontColBeans) {
    if (activity.isDestroyed()) {
      return;
    }
    // A null result keeps the previous _fontColList.
    if (fontColBeans == null) {
      return;
    }
    // The new list replaces the old one with indexes aligned to the character views built by
    // searchKeyword.
    _fontColList = fontColBeans;

    // 图片单字
    for (int i = 0, size = fontColBeans.size(); i < size; i++) {
      FontColBean bean = fontColBeans.get(i);
      // 本地字跳过。
      if (bean.getLocalPath() != null) {
        continue;
      }
      SingleEvlaBex model = bean.getEvlaBex();
      if (model.getBreviaryUrl().isEmpty()) {
        continue;
      }
      AppCompatImageView imageView = (AppCompatImageView) _charRootLayout.getChildAt(i);
      // A missing view is skipped when the list has more beans than the strip has views.
      if (imageView == null) {
        continue;
      }
      // The filter is applied before Glide loads the image.
      if (model.getType() == 1) {
        // 类型 1 的图加白色滤镜
        imageView.setColorFilter(Color.WHITE);
      } else {
        imageView.clearColorFilter();
      }
      Glide.with(activity).load(model.getBreviaryUrl()).into(imageView);
    }
  }

  /**
   * 单字图片被点击
   */
  private void onCharClicked(int position, View view) {
    // position is the strip index captured in addCharViews.
    selectChar(position);
  }

  /**
   * 历史文本被点击
   *
   * @param item 历史文本
   */
  private void onHistoryItemClicked(String item) {
    // setText fires the text watcher before searchFromInput reads the new text.
    _searchInput.setText(item);
    searchFromInput();
  }

  // ==================== View 交互事件 ====================

  @Override
  public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
    // Order matters here. setupCategoryButton runs while the controller is still null,
    // setupCategoryPanel must come before any search, and setupTabs must come before results are
    // shown.
    super.initView(view, savedInstanceState);

    View root = rootView;
    _topLayout = root.findViewById(R.id.layout_top_menu);
    _charRootLayout = root.findViewById(R.id.layout_char);
    _confirmButton = root.findViewById(R.id.btn_comment_confirm);
    _confirmButton.setOnClickListener(this);
    // 分类按钮
    setupCategoryButton();
    // 搜索输入框
    _searchInput = root.findViewById(R.id.et_search_content);
    _searchInput.setOnEditorActionListener(this);
    _searchInput.setOnFocusChangeListener(this);
    _searchInput.addTextChangedListener(this);
    // 清空按钮
    _clearButton = root.findViewById(R.id.btn_clear_search);
    _clearButton.setOnClickListener(this);
    _dropdownPanel = root.findViewById(R.id.layout_dropdown);
    _historyList = root.findViewById(2131231526);
    // Search history is stored and read under this fixed key.
    _historyList.setRecordKey("DICT_HISTORY_KEY");
    _historyList.setOnItemClickListener(this::onHistoryItemClicked);
    // 分类控制
    setupCategoryPanel();
    setupTabs();
    // When _lastChar is already set as the view is rebuilt, the last search is repeated and its
    // character is put back in the input.
    if (!StringUtils.isEmpty(_lastChar)) {
      // 已有上次搜索的字时恢复搜索
      applySearchOption();
      searchChar(_lastChar, false);
      _searchInput.setText(_lastChar);
    }
    root.findViewById(R.id.tv_comment_normal_login).setOnClickListener(this::onLoginClicked);
  }

  private void onLoginClicked(View v) {
    ProtocolDialogs.showRestartDialog(activity, DictSearchFragment::onCategoryLoginResult);
  }

  /**
   * Five fixed tabs, each a DictSearchResultFragment. Each page reads its data live from the outer
   * fragment through the DictResultSource set in setupFragment.
   */
  public class DictPagerAdapter extends BaseFragmentPagerAdapter<DictSearchResultFragment> {

    public DictPagerAdapter() {
      // Child fragments belong to this fragment, not to the activity.
      super(DictSearchFragment.this.getChildFragmentManager());
    }

    public final String[] categoryTitles = {"篆", "隶", "楷", "行", "草"};

    /** 各标签的自定义视图 */
    public CountTitleView[] brushViews;

    @Override
    public int getCount() {
      return categoryTitles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      return categoryTitles[position];
    }

    @Override
    public DictSearchResultFragment createFragment(int position) {
      return DictSearchResultFragment.newInstance();
    }

    public void refreshFragments() {
      // Every page fragment the base adapter currently holds is told to reload its results.
      SparseArray<DictSearchResultFragment> keys = getFragments();
      for (int i = 0, size = keys.size(); i < size; i++) {
        DictSearchResultFragment fragment = keys.valueAt(i);
        fragment.reloadResults();
      }
    }

    /**
     * 各标签的标题视图，首次调用时创建。
     */
    public CountTitleView[] getBrushViews() {

      // The title views are created once, on first use, and the same array is returned afterwards.
      if (brushViews == null) {
        brushViews = new CountTitleView[categoryTitles.length];
        for (int i = 0; i < categoryTitles.length; i++) {
          CountTitleView titleView = new CountTitleView(DictSearchFragment.this.context);
          titleView.setTitle(getPageTitle(i));
          brushViews[i] = titleView;
        }
      }
      return brushViews;
    }

    /**
     * Unlike refreshFragments, this calls refreshItems on each page.
     */
    public void notifyFragments() {
      SparseArray<DictSearchResultFragment> keys = getFragments();
      for (int i = 0, size = keys.size(); i < size; i++) {
        DictSearchResultFragment fragment = keys.valueAt(i);
        fragment.refreshItems();
      }
    }

    /**
     * 每个结果页，暴露出当前使用的选项
     */
    @Override
    public void setupFragment(DictSearchResultFragment fragment, int position) {
      // The source's methods read the outer fields on each call, so pages always see the latest
      // _lastChar, category and results. position is fixed per page.
      super.setupFragment(fragment, position);
      fragment.setSource(new DictSearchResultFragment.DictResultSource() {
        @Override
        public int getPosition() {
          return position;
        }

        @Nullable
        @Override
        public String getSearchScope() {
          return DictSearchFragment.this.getSearchScope();
        }

        @Override
        public String getLastChar() {
          return _lastChar;
        }

        @Override
        public int getMode() {
          return _controller.getMode();
        }

        @Override
        public int getCategoryIndex() {
          return _categoryIndex;
        }

        @Nullable
        @Override
        public List<SingleEvlaBex> getItems() {
          // A page gets null when there are no results yet or when fewer pages came back than
          // there are tabs.
          if (_brushModelsInPages == null) {
            return null;
          }
          if (position >= _brushModelsInPages.size()) {
            return null;
          }
          return _brushModelsInPages.get(position);
        }

        @Nullable
        @Override
        public String getSource() {
          return DictSearchFragment.this.getSourceName();
        }
      });
      fragment.setOnItemClickListener2((adapter, view, index) -> onItemClicked(fragment, adapter, view, index));
      fragment.setOnRetryClickListener(DictPagerAdapter.this::onRetrySearch);
    }

    private void onItemClicked(DictSearchResultFragment fragment, 
        BaseQuickAdapter adapter, View view, int index) {
      // 获取点击的对象
      SingleEvlaBex model = fragment.getAdapter().getItem(index);
      if (model == null) {
        return;
      }
      // 获取当前实际列表的索引
      index = fragment.getAdapter().indexOf(model);
      if (index == -1) {
        return;
      }
      replaceBrush(index, model, fragment.getAdapter().getItems());
    }

    private void onRetrySearch(View v) {
      // Retry repeats the last character without resetting the category options.
      searchChar(_lastChar, false);
    }
  }

  /**
   * 设置分类按钮，展示分类
   */
  private void setupCategoryButton() {
    _categoryButton = rootView.findViewById(R.id.btn_comment_search_font);
    // search is false, so showing the starting category does not trigger a search.
    setCategory(_categoryIndex, false);
    _categoryButton.setOnClickListener(this::showCategoryMenu);
  }

  /** 初始化结果分页和标签 */
  private void setupTabs() {
    TabLayout tabs = rootView.findViewById(R.id.layout_dict_result_tab);
    _viewPager = rootView.findViewById(R.id.vp_result_pager);
    // The limit of 10 is above the five pages, so all pages stay attached and receive refresh
    // calls.
    _viewPager.setOffscreenPageLimit(10);
    _pagerAdapter = new DictPagerAdapter();
    _viewPager.setAdapter(_pagerAdapter);
    tabs.setupWithViewPager(_viewPager);
    // Custom views are set after setupWithViewPager, because that call rebuilds the tabs from the
    // adapter titles.
    for (int i = 0, size = tabs.getTabCount(); i < size; i++) {
      TabLayout.Tab tab = tabs.getTabAt(i);
      if (tab != null) {
        tab.setCustomView(_pagerAdapter.getBrushViews()[i]);
      }
    }
    // 默认选中楷书页
    _viewPager.setCurrentItem(2);
  }

  /**
   * 联想搜索下拉面板是否可见。
   *
   * @return 可见返回 {@code true}，否则 {@code false}
   */
  private boolean isDropdownVisible() {
    return _dropdownPanel != null &&
        _dropdownPanel.getVisibility() == View.VISIBLE;
  }

  /**
   * 构建搜索选项
   */
  private DictCategorySearchOption buildSearchOption() {
    // Only the keyword is filled in, and it comes from _searchText.
    DictCategorySearchOption option = new DictCategorySearchOption();
    option.keyword = _searchText;
    return option;
  }

  @Nullable
  private String getSearchScope() {
    // This getter and the three below read the controller's current option, so they fail if called
    // before setupCategoryPanel.
    return _controller.getOption().searchScope;
  }

  private int getSearchLimit() {
    return _controller.getOption().searchLimit;
  }

  private int getSearchType() {
    return _controller.getOption().categoryIndex;
  }

  @Nullable
  private String getSourceName() {
    return _controller.getOption().sourceName;
  }

  /** 根据输入内容和下拉面板状态更新清空按钮和确认按钮 */
  private void updateButtonState() {
    // With the panel open, the clear button shows when there is text, and the button reads CANCEL
    // for empty text or CONFIRM otherwise. With the panel closed, empty text gives CONFIRM, one
    // Chinese character or fewer hides the button, and more gives COLLECT. Example: "永和" with the
    // panel closed gives COLLECT.
    String inputText = getInputText();
    if (isDropdownVisible()) {
      if (_clearButton != null) {
        _clearButton.setVisibility(!inputText.isEmpty() ? View.VISIBLE : View.GONE);
      }
      if (StringUtils.isEmpty(inputText)) {
        setButtonState(ButtonState.CANCEL);
      } else {
        setButtonState(ButtonState.CONFIRM);
      }
    } else {
      if (_clearButton != null) {
        _clearButton.setVisibility(View.GONE);
      }
      if (StringUtils.isEmpty(inputText)) {
        setButtonState(ButtonState.CONFIRM);
      } else if (StringUnicodeUtils.extractChinese(inputText).length() <= 1) {
        // 不超过一个汉字时不显示按钮
        setButtonState(ButtonState.NONE);
      } else {
        setButtonState(ButtonState.COLLECT);
      }
    }
  }

  /**
   * 获取输入框文本
   *
   * @return 输入框文本
   */
  private String getInputText() {
    // The input is null before initView, so an empty string is returned then.
    if (_searchInput == null) {
      return "";
    }
    return _searchInput.getText().toString().trim();
  }

  /**
   * 展示联想搜索下拉面板
   */
  private void showDropdown() {
    // The button state is recomputed with the panel now visible.
    _dropdownPanel.setVisibility(View.VISIBLE);
    updateButtonState();
  }

  /**
   * 恢复分类：只有当前分类与 {@link #_savedCategory} 一致时保留，否则恢复为全部字
   */
  private void restoreCategory() {
    // Example: saved 2 with current 2 keeps 2, saved 2 with current 1 falls back to 0, and saved 0
    // stays 0. search is always false here, so no re-search follows.
    if (_savedCategory == 0) {
      setCategory(0, false);
    } else if (_categoryIndex != _savedCategory) {
      setCategory(0, false);
    } else {
      setCategory(_savedCategory, false);
    }
  }

  /**
   * 设置确认按钮的状态
   *
   * @param state 按钮状态
   */
  public final void setButtonState(ButtonState state) {
    // The state is recorded even before the button exists, so the click dispatch in onClick can
    // use it.
    _buttonState = state;
    if (_confirmButton == null) {
      return;
    }
    // NONE hides the button, and every other state shows it with its own label.
    _confirmButton.setVisibility(state == ButtonState.NONE ? View.GONE : View.VISIBLE);
    switch (state) {

      case CONFIRM:
        _confirmButton.setText(R.string.deterheter);
        break;
      case CANCEL:
        _confirmButton.setText(com.blankj.utilcode.R.string.name_cancel);
        break;
      case COLLECT:
        _confirmButton.setText("集字");
        break;
      default:
    }
  }

  private void applySearchOption() {
    // This sends the search option built from _searchText to the controller's presenter.
    _controller.presenter.setSearchOption(buildSearchOption());
  }

  private void setupCategoryPanel() {

    DictCategoryControlView panel = rootView.findViewById(R.id.category_control_panel);
    // The controller wraps the panel view. Its callbacks below tie panel actions to the category
    // button, the pages and new searches.
    _controller = new DictCategoryController(activity, panel);
    _controller.setCallback(new DictCategoryController.ControllerCallback() {
      @Override
      public void onCategorySelected(int index) {
        // Picking a category in the panel only updates the button and option. No search runs until
        // the option is confirmed.
        setCategory(index, false);
      }

      @Override
      public void onOptionConfirmed() {
        DictCategoryOption option = _controller.getOption();
        // The confirmed option is compared with the snapshot from onOptionSaved, and an unchanged
        // option does nothing.
        if (option.equals(_categoryOption)) {
          // 未改变的选项
          return;
        }
        setCategory(option.categoryIndex, false);

        // 通知结果页刷新
        _pagerAdapter.notifyFragments();

        // 切换到选项对应的页
        if (getSearchLimit() >= 0) {
          _viewPager.setCurrentItem(getSearchLimit());
        }

        // Collect mode re-runs the whole keyword. Otherwise a new request goes out only when
        // isSameSearch reports a difference.
        if (_isCollecting) {
          // 集字模式下按整个关键字重新搜索
          searchKeyword(_searchText, false);
        } else if (!option.isSameSearch(_categoryOption)) {
          searchChar(_lastChar, false);
        }
      }

      @Override
      public void onOptionSaved() {
        // This snapshot is what onOptionConfirmed compares the next confirmed option against.
        _categoryOption = _controller.getOption();
      }

      @Override
      public void onDropdownOpened(int height) {
        // 通知结果页刷新
        _pagerAdapter.notifyFragments();
      }

      @Override
      public void onDropdownClosed() {

      }

      @Override
      public void onPageSwitched(int position) {
        // 切换到选项对应的页
        if (getSearchLimit() >= 0) {
          // As in onOptionConfirmed, a non-negative searchLimit picks the tab to show.
          _viewPager.setCurrentItem(getSearchLimit());
        }
      }
    });
  }

  /**
   * Values set by updateButtonState and read by onClick. NONE hides the confirm button, and the
   * other three give its label.
   */
  public enum ButtonState {

    NONE, CONFIRM, CANCEL, COLLECT
  }
}
