/*
 * Shows one poem's detail page: title, author, text, extra text sections, five tab buttons, a
 * collect toggle and an optional traditional-script view. initView reads the passed PoetryModel
 * and starts loadPoetry; its result arrives in onPoetryLoaded and is drawn by bindPoetry. The
 * collect icon and script toggle get their click listeners only in bindPoetry, after a full model
 * is present. A collect tap passes login and permission checks to reach requestCollect, and
 * onCollectResult flips the shared collected flag and posts the change on EventBus. Scrolling
 * fades the title in, while tab clicks and the page being hidden both route through selectTab.
 */
package wb;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.StringUtils;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryListAdapter;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.api.SignedApiRequest;
import app.support.PermissionDialogs;
import event.EventMessage;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.ResourceUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import org.greenrobot.eventbus.EventBus;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PoetryDetailFragment extends BaseLazyFragment<BaseActivity> {
    /**
     * 标题
     */
    public AppCompatTextView titleView;
    /**
     * 搜藏按钮
     */
    public AppCompatImageView collectIcon;
    public AppCompatTextView traditionalToggle;
    /**
     * 频道按钮
     */
    public AppCompatButton[] tabButtons;
    /**
     * 频道指示器
     */
    public View[] tabIndicators;
    /**
     * 滚动视图
     */
    public NestedScrollView scrollView;

    public LoadingLayout loadingLayout;

    public static final String ARG_POETRY = "PARAM_POETRY";
    public static final String TAG = "t";
    public PoetryModel poetry;
    /**
     * 当前选中的选项
     */
    public int selectedTab = 0;
    /**
     * Set from the loaded model in bindPoetry, and inverted only after a successful collect or
     * cancel call.
     */
    public boolean collected = false;
    /**
     * True while a collect or cancel request is in flight, so repeated taps don't send overlapping
     * requests. It is cleared as the first step of onCollectResult.
     */
    private boolean collectPending = false;

    private void bindTabs() {
        AppCompatButton[] tabButtons = this.tabButtons;
        // Clears every tab and hides every indicator, so selectTab can then mark exactly one.
        ArrayUtils.forAllDo(tabButtons, (int index, AppCompatButton element) -> element.setSelected(false));
        View[] tabIndicators = this.tabIndicators;
        ArrayUtils.forAllDo(tabIndicators, (int index, View view) -> view.setVisibility(View.GONE));
    }

    private void setupScroll() {
        // The scroll listener is only attached when a poem came in the arguments.
        if (null == this.poetry) {
            return;
        }
        setupScrollListener();
    }

    private void onRetry(View view) {
        loadPoetry();
    }

    private void loadPoetry() {
        if (null == this.poetry) {
            return;
        }
        // Covers the page until onPoetryLoaded either hides it or shows the error view, whose
        // retry runs this method again.
        loadingLayout.showLoading();
        int poetryId = this.poetry.getId();
        PoetryListAdapter.fetchPoetryDetail(
                poetryId,
                this::onPoetryLoaded
        );
    }

    public static PoetryDetailFragment newInstance(PoetryModel data) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_POETRY, data);

        PoetryDetailFragment fragment = new PoetryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void checkLoginAndCollect() {
        if (!UserHelper.isLoggedIn()) {
            // A logged-out user only sees the login dialog; no request is sent, and they must tap
            // again after logging in.
            UserHelper.showLoginDialog(activity, null);
            return;
        }
        // The granted result goes to onLoginResult, which sends the request only when it is true.
        PermissionDialogs.invokeGranted(activity, this::onLoginResult);
    }

    private void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private void selectTab() {
        // setUserVisibleHint can run before the view exists or after the activity is destroyed, so
        // both cases return before any view is touched.
        if (null != activity && activity.isDestroyed()) {
            return;
        }
        if (null == rootView) {
            return;
        }
        bindTabs();
        int selectedTab = this.selectedTab;
        tabButtons[selectedTab].setSelected(true);
        tabIndicators[selectedTab].setVisibility(View.VISIBLE);
        // 设置滚动到顶
        scrollView.scrollTo(0, 0);
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater,
                                    @Nullable ViewGroup container,
                                    @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poetry_detail_layout, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Leaving the page resets to the first tab and scrolls to the top, so the next visit
            // starts there.
            selectedTab = 0;
            selectTab();
        }
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingLayout.setOnRetryListener(this::onRetry);
        collectIcon = view.findViewById(R.id.collectIcon);
        traditionalToggle = view.findViewById(R.id.traditionalToggle);

        // poetry must be read before loadPoetry and setupScroll run, because both do nothing while
        // it is null.
        Bundle arguments = getArguments();
        if (null != arguments) {
            this.poetry = arguments.getParcelable(ARG_POETRY);
        }
        // 返回图标
        rootView.findViewById(R.id.backIcon)
                .setOnClickListener(this::onBackClick);
        titleView = view.findViewById(R.id.titleView);
        scrollView = view.findViewById(R.id.scrollView);
        // 频道选择
        tabButtons = new AppCompatButton[]{
                view.findViewById(R.id.tabButton1),
                view.findViewById(R.id.tabButton2),
                view.findViewById(R.id.tabButton3),
                view.findViewById(R.id.tabButton4),
                view.findViewById(R.id.tabButton5),
        };
        // Each click listener captures its button's array index, which onTabSelected stores as
        // selectedTab.
        ArrayUtils.forAllDo(tabButtons,
                (int index, AppCompatButton button) ->
                        button.setOnClickListener((v) -> onTabSelected(index, v))
        );
        tabIndicators = new View[]{
                view.findViewById(R.id.tabIndicator1),
                view.findViewById(R.id.tabIndicator2),
                view.findViewById(R.id.tabIndicator3),
                view.findViewById(R.id.tabIndicator4),
                view.findViewById(R.id.tabIndicator5),
        };

        // All views above are found before this call, because the load callback draws into them.
        loadPoetry();
        setupScroll();
        selectTab();
    }

    public final void onToggleTraditional(AppCompatTextView textView, String traditional, View view) {
        traditionalToggle.setSelected(!traditionalToggle.isSelected());
        boolean selected = traditionalToggle.isSelected();
        // The label names the script the next tap switches to: it reads 简 while traditional text
        // is shown, and 繁 otherwise.
        traditionalToggle.setText(selected ? "简" : "繁");
        // Turning the toggle off restores getContent() of the current poetry rather than a saved
        // copy of the earlier text.
        textView.setText(selected ? traditional : poetry.getContent());
    }

    public final void requestCollect() {
        if (collectPending) {
            return;
        }
        // Set before the request is built, and cleared in onCollectResult on both success and
        // error.
        collectPending = true;
        int poetryId = this.poetry.getId();
        SignedApiRequest request = SignedApiRequest.newInstance();
        // The endpoint follows the current state: a collected poem is cancelled and any other poem
        // is collected. The id is captured so the callback reports the poem this request was for.
        request.setUrl(collected ? "/poetry/cancelCollect" : "/poetry/collect")
                .addParam("id", poetryId)
                .withCallback((error, data) -> onCollectResult(poetryId, error, data))
                .get()
                .execute();
    }

    public final void onScrollChanged(int maxDistance, NestedScrollView v,
                                      int scrollX, int scrollY,
                                      int oldScrollX, int oldScrollY) {
        // Title opacity grows linearly with scroll. For example, with maxDistance 300px, scrollY
        // 150 gives 0.5 and scrollY 300 gives 1.
        float alpha = (float) scrollY / maxDistance;
        titleView.setAlpha(alpha);
    }

    public final void onCollectResult(int poetryId, Exception error, String data) {
        // Cleared first so that even a failed request lets the user try again.
        collectPending = false;
        if (null != error) {
            DialogHelper.showErrorToast(error.getMessage());
            return;
        }
        try {
            // Success is taken to mean the toggle happened: collected is inverted and data is not
            // read.
            collected = !collected;
            ToastUtils.showWarningText(
                    collected ? "收藏成功" : "取消收藏成功"
            );
            // Event code 410 announces a new collect and 411 a cancel, each carrying the poem id.
            // It is posted before the destroyed check, so EventBus subscribers receive it even
            // when this page is gone.
            EventBus.getDefault().post(
                    EventMessage.of(
                            collected ? 410 : 411,
                            poetryId
                    )
            );

            if (activity.isDestroyed()) {
                return;
            }
            updateCollectState();
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            DialogHelper.showErrorToast(ResourceUtils.getString(R.string.common_parse_failed));
        }
    }

    public final void onPoetryLoaded(PoetryModel poetry) {
        if (activity.isDestroyed()) {
            return;
        }
        loadingLayout.hideLoading();
        // A null result shows the error view; its retry listener, set in initView, calls
        // loadPoetry again.
        if (null == poetry) {
            loadingLayout.showError();
            return;
        }
        // The fetched model replaces the one from the arguments, so later reads of poetry use the
        // full detail, including the toggle text and the collect id.
        this.poetry = poetry;
        bindPoetry();
    }

    public final void onLoginResult(Boolean granted) {
        if (!granted) {
            return;
        }
        requestCollect();
    }

    public final void onCollectClick(View view) {
        checkLoginAndCollect();
    }

    public final void onBackClick(View view) {
        activity.finish();
    }

    public final void onTabSelected(int index, View view) {
        selectedTab = index;
        selectTab();
    }

    public final void bindPoetry() {
        setTitle(poetry.getName());

        AppCompatTextView poetView = rootView.findViewById(R.id.poetView);
        AppCompatTextView dAuthorView = rootView.findViewById(R.id.dAuthorView);
        AppCompatTextView quoteView = rootView.findViewById(R.id.quoteView);

        poetView.setText(poetry.getName());
        dAuthorView.setText(poetry.getdAuthor());
        quoteView.setText(poetry.getContent());

        // 翻译
        AppCompatTextView fanyiView = rootView.findViewById(R.id.fanyiView);
        // 赏析
        AppCompatTextView shangxiView = rootView.findViewById(R.id.shangxiView);
        // 创作背景
        AppCompatTextView aboutView = rootView.findViewById(R.id.aboutView);
        // 作者介绍
        AppCompatTextView authIntroView = rootView.findViewById(R.id.authIntroView);
        // When StringUtils.isTrimEmpty is true for a field, the placeholder "暂无相关内容" is shown instead. For the
        // author, only a null author gets the placeholder.
        fanyiView.setText(StringUtils.isTrimEmpty(poetry.getFanyi()) ? "暂无相关内容" : poetry.getFanyi());
        shangxiView.setText(StringUtils.isTrimEmpty(poetry.getShangxi()) ? "暂无相关内容" : poetry.getShangxi());
        aboutView.setText(StringUtils.isTrimEmpty(poetry.getAbout()) ? "暂无相关内容" : poetry.getAbout());
        PAuthorModel author = poetry.getAuthor();
        authIntroView.setText(null == author ? "暂无相关内容" : author.getDesc());

        // 收藏图标
        collected = poetry.isHasCollect();
        // The collect click listener is attached only here, so collecting can't start until a
        // detail has loaded.
        updateCollectState();
        collectIcon.setOnClickListener(this::onCollectClick);

        // 繁体
        String fanti_content = poetry.getFanti_content();
        // The toggle is only made visible when traditional text is non-empty.
        if (!StringUtils.isEmpty(fanti_content)) {
            traditionalToggle.setVisibility(View.VISIBLE);
            // The lambda captures quoteView and this poem's traditional text, so each tap swaps
            // quoteView between that text and getContent().
            traditionalToggle.setOnClickListener(v -> {
                onToggleTraditional(quoteView, fanti_content, v);
            });
        }
    }

    public final void setupScrollListener() {
        // Converted from 100dp to pixels once; the title reaches full opacity after scrolling that
        // far.
        int maxOffset = ScreenUtils.dpToPx(100.0F);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    onScrollChanged(
                            maxOffset,
                            v, scrollX, scrollY, oldScrollX, oldScrollY
                    );
                }
        );
    }

    public final void updateCollectState() {
        // The icon's selected state tracks collected. This runs after each bind and each
        // successful toggle.
        collectIcon.setSelected(collected);
    }
}
