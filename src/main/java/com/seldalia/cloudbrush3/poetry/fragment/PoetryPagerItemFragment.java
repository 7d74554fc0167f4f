/*
 * Detail page for one poem inside a pager. initViews reads back the poem passed to newInstance,
 * binds the views, wires five tab buttons to five content sections by index, fetches the full
 * detail and shows tab 0. When the detail arrives, bindPoetry fills the title, author, text and
 * the four extra sections, restores the collected flag, and enables the star and the text toggle.
 * The star goes through login and account checks before posting a collect or cancel request. The
 * result of that request flips the local flag and is broadcast on EventBus.
 */
package com.seldalia.cloudbrush3.poetry.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.StringUtils;
import event.EventMessage;
import app.util.ToastUtils;
import app.util.AppLog;
import app.util.ResourceUtils;
import app.util.ScreenUtils;
import com.client.app.net.HttpRequest;
import com.client.app.user.UserManager;
import com.client.app.user.AccountChecker;

import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.poetry.bean.PAuthorModel;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;
import com.seldalia.cloudbrush3.poetry.view.PoetryListAdapter;

import org.greenrobot.eventbus.EventBus;

public class PoetryPagerItemFragment extends BaseFragment<BaseActivity> {

    private static final String TAG = PoetryPagerItemFragment.class.getSimpleName();

    private static final String ARG_POETRY = "PARAM_POETRY";

    private LoadingLayout loadingLayout;

    /**
     * Starts as the poem from the arguments and is replaced by the full detail once loading
     * succeeds.
     */
    private PoetryModel poetry;

    private AppCompatImageView starButton;
    private AppCompatTextView simpleToggle;

    private AppCompatTextView titleView;
    private NestedScrollView scrollView;
    private AppCompatButton[] tabButtons;
    /**
     * Index into both tabButtons and sectionViews; the two arrays must keep the same order so that
     * tab i shows section i.
     */
    private int selectedTab = 0;
    private View[] sectionViews;

    /**
     * Local copy of the collected state. toggleCollect uses it to pick the request URL, and it
     * sets the star's selected look.
     */
    private boolean collected = false;

    public static PoetryPagerItemFragment newInstance(PoetryModel poetry) {
        PoetryPagerItemFragment fragment = new PoetryPagerItemFragment();
        Bundle values = new Bundle();
        values.putParcelable(ARG_POETRY, poetry);
        fragment.setArguments(values);
        return fragment;
    }

    private void loadPoetry() {
        // Without a poem from the arguments there is no id to fetch, so the loading view is never
        // shown.
        if (poetry == null) {
            return;
        }
        loadingLayout.showLoading();
        PoetryListAdapter.loadDetail(poetry.getId(),
                this::onPoetryLoaded);
    }

    private void onPoetryLoaded(PoetryModel data) {
        if (mActivity.isDestroyed()) {
            return;
        }
        // showContent runs first, and showError then replaces it when the request failed.
        loadingLayout.showContent();
        if (data == null) {
            loadingLayout.showError();
        } else {
            this.poetry = data;
            bindPoetry();
        }
    }

    private void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private void bindPoetry() {
        setTitle(poetry.getName());

        TextView pName = (AppCompatTextView) mRootView.findViewById(R.id.tv_title);
        TextView pAuthor = (AppCompatTextView) mRootView.findViewById(R.id.tv_author);
        AppCompatTextView pContent = (AppCompatTextView) mRootView.findViewById(R.id.tv_content);


        pName.setText(poetry.getName());
        pAuthor.setText(poetry.getdAuthor());
        pContent.setText(poetry.getContent());

        TextView pFanyi = (AppCompatTextView) mRootView.findViewById(R.id.tv_trans);
        TextView pShangshi = (AppCompatTextView) mRootView.findViewById(R.id.tv_et);
        TextView pAbout = (AppCompatTextView) mRootView.findViewById(R.id.tv_bg);
        TextView pAttr = (AppCompatTextView) mRootView.findViewById(R.id.tv_at);
        // Blank or whitespace-only texts are replaced by a fixed placeholder, so no section is
        // left empty.
        pFanyi.setText(StringUtils.isTrimEmpty(poetry.getFanyi()) ? "暂无相关内容" : poetry.getFanyi());
        pShangshi.setText(StringUtils.isTrimEmpty(poetry.getShangxi()) ? "暂无相关内容" : poetry.getShangxi());
        pAbout.setText(StringUtils.isTrimEmpty(poetry.getAbout()) ? "暂无相关内容" : poetry.getAbout());
        PAuthorModel author = poetry.getAuthor();
        // The author section falls back to the same placeholder when the poem has no author
        // object.
        pAttr.setText(author != null ? author.getDesc() : "暂无相关内容");

        collected = poetry.isHasCollect();
        updateStarState();
        starButton.setOnClickListener(this::onStarClick);


        String fanti_content = poetry.getFanti_content();
        // The toggle stays hidden unless the alternate text is non-empty, so onToggleSimplified
        // always has text to show.
        if (!StringUtils.isEmpty(fanti_content)) {
            simpleToggle.setVisibility(View.VISIBLE);
            simpleToggle.setOnClickListener(v -> onToggleSimplified(pContent, fanti_content, v));
        }
    }

    private void bindTab(int index, AppCompatButton view) {
        view.setOnClickListener(v -> {
            selectedTab = index;
            showCurrentTab();
        });
    }

    private void showCurrentTab() {
        // These guards let the method run from setUserVisibleHint, which can be called before the
        // views exist or after the activity is gone.
        if (mActivity != null && mActivity.isDestroyed()) {
            return;
        }
        if (mRootView == null) {
            return;
        }
        resetTabs();
        // Every tab is first deselected and every section hidden; then only the chosen tab and its
        // section are turned on, and the page scrolls back to the top.
        tabButtons[selectedTab].setSelected(true);
        sectionViews[selectedTab].setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
    }

    private void resetTabs() {
        ArrayUtils.<AppCompatButton>forAllDo(tabButtons, (index, v) -> {
            v.setSelected(false);
        });
        ArrayUtils.<View>forAllDo(sectionViews, (index, v) -> {
            v.setVisibility(View.GONE);
        });
    }

    private void setupScrollIfReady() {
        // With no poem from the arguments, the title fade listener is not installed.
        if (poetry == null) {
            return;
        }
        setupScrollListener();
    }

    private void setupScrollListener() {
        final int maxScroll = ScreenUtils.dp2px(100);
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The title fades in over the first 100 dp of scroll: at 50 dp alpha is 0.5, and at 0
            // it is 0.
            float alpha = (float) scrollY / maxScroll;
            titleView.setAlpha(alpha);
        });
    }

    @Override
    @Nullable
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_poetry, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page resets it to the first tab, so coming back starts on the poem text.
        if (!isVisibleToUser) {
            selectedTab = 0;
            showCurrentTab();
        }
    }

    @Override
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loadingView);
        loadingLayout.setOnRetryListener(this::onRetryClick);
        starButton = (AppCompatImageView) rootView.findViewById(R.id.btn_star);
        simpleToggle = (AppCompatTextView) rootView.findViewById(R.id.btn_simple_toggle);

        Bundle bundle = getArguments();
        if (bundle != null) {
            poetry = bundle.getParcelable(ARG_POETRY);
        }

        mRootView.findViewById(R.id.btn_nav_back).setOnClickListener(this::onBackClick);

        titleView = (AppCompatTextView) rootView.findViewById(R.id.toolbar_title);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.scrollView);

        // This order must match sectionViews below, because bindTab stores each button's index and
        // showCurrentTab uses that index in both arrays.
        tabButtons = new AppCompatButton[]{
                rootView.findViewById(R.id.btn_poetry),
                rootView.findViewById(R.id.btn_trans),
                rootView.findViewById(R.id.btn_et),
                rootView.findViewById(R.id.btn_bg),
                rootView.findViewById(R.id.btn_author)
        };
        ArrayUtils.<AppCompatButton>forAllDo(tabButtons, this::bindTab);

        sectionViews = new View[]{
                rootView.findViewById(R.id.v_poetry),
                rootView.findViewById(R.id.v_trans),
                rootView.findViewById(R.id.v_et),
                rootView.findViewById(R.id.v_bg),
                rootView.findViewById(R.id.v_author)
        };

        // The fetch is asynchronous. Tab 0 is shown right away, and the texts are filled when
        // onPoetryLoaded runs.
        loadPoetry();

        setupScrollIfReady();

        showCurrentTab();
    }

    private void onBackClick(View view) {
        mActivity.finish();
    }

    private void onRetryClick(View v) {
        loadPoetry();
    }

    private void collectPoetry() {
        // When not logged in, the login screen opens and this tap toggles nothing.
        if (!UserManager.isLogin()) {
            UserManager.toLogin(mActivity, null);
            return;
        }

        AccountChecker.check(mActivity, this::onLoginResult);
    }

    private void onLoginResult(Boolean succeed) {
        // A failed check leaves the collected state unchanged.
        if (!succeed) {
            return;
        }

        toggleCollect();
    }

    private void toggleCollect() {
        final int id = poetry.getId();
        // The current flag decides the call: a collected poem sends a cancel request, an
        // uncollected one sends a collect request, and both carry the poem id.
        HttpRequest.create().url(collected ? "/poetry/cancelCollect" : "/poetry/collect")
                .param("id", id)
                .callback((exception, response) -> onCollectResult(id, exception, response))
                .post()
                .execute();
    }

    private void onCollectResult(int id, Exception exception, String response) {
        if (exception != null) {
            ToastUtils.showShortText(exception.getMessage());
            return;
        }

        try {
            // The flag flips on any callback without an exception; the response body is not read.
            collected = !collected;
            ToastUtils.showSuccessText(collected ? "收藏成功" : "取消收藏成功");
            // Code 410 is posted after collecting and 411 after cancelling, each carrying the poem
            // id. Both are posted even if the activity is already destroyed; only the star refresh
            // is skipped then.
            EventBus.getDefault().post(EventMessage.create(collected ? 410 : 411, id));

            if (mActivity.isDestroyed()) {
                return;
            }

            updateStarState();
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            ToastUtils.showShortText(ResourceUtils.getString(R.string.error_data));

        }
    }

    private void updateStarState() {
        starButton.setSelected(collected);
    }

    private void onStarClick(View v) {
        collectPoetry();
    }

    private void onToggleSimplified(AppCompatTextView contentView, String fantiContent, View v) {
        // The toggle's selected state records which text is shown: selected shows the alternate
        // text with the label "简", and unselected restores the poem's main content with the label
        // "繁".
        simpleToggle.setSelected(!simpleToggle.isSelected());
        final boolean simplified = simpleToggle.isSelected();
        simpleToggle.setText(simplified ? "简" : "繁");
        String content = simplified ? fantiContent : poetry.getContent();
        contentView.setText(content);
    }
}
