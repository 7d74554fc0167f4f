/*
 * Shows search results for calligraphy characters in a grid and can insert ad markers into it. The
 * first page comes from the source's cached results, and later pages are queried remotely with the
 * source's fields. showResults puts full-width ad markers (item type 101) before configured row
 * numbers. When the list reports no more data, onNoMoreData may add one ad view to the list
 * footer, or defer it until the fragment becomes visible. A DictResultSource must be set and
 * reloadResults called before results appear. initView calls reloadResults itself if cached
 * results are ready when the view is built.
 */
package app.dict2;

import com.seldalia.cloudbrush3.common.BaseActivity;
import app.ui.base.BaseLazyFragment;
import app.dict.remote.DictRemoteApi;
import app.util.PrefsUtils;
import app.util.ScreenUtils;

import ads.feed.FeedAdContainer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.adapter.FontListAdapter;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

import ads.AdLoader;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * 碑帖搜索结果列表的 Fragment。
 * <p>
 * 调用 {@code setSource(source)} 设置查询条件,调用 {@code reloadResults()} 重新加载结果。
 */
public class DictSearchResultFragment extends BaseLazyFragment<BaseActivity> {

    public static final String TAG = "DictSearchResultFragment";

    /**
     * Used as the page size for remote queries of page 2 and later.
     */
    public static final int PAGE_SIZE = 24;

    /**
     * 结果列表的列数,为 0 时不插入推广位
     */
    public int spanCount;

    /**
     * 加载推广位时使用的 ID 键
     */
    private static final String POS_ID_KEY = "dictResultPosId";

    /**
     * 加载推广位时使用的类型键
     */
    private static final String POS_INDEX_KEY = "dictResultPosIdType";

    /**
     * 查询条件提供者。
     */
    public DictResultSource source;

    /**
     * 设置查询条件提供者(不触发查询)。
     *
     * @param source 查询条件提供者
     */
    public void setSource(DictResultSource source) {
        // Touches no views, so it can be called before the view exists; initView then loads the
        // cached results.
        this.source = source;
    }

    /**
     * 展示一页结果,start 为该页在列表中的起始位置;非 VIP 时按配置的行号计算推广位。
     */
    public final void showResults(List<SingleEvlaBex> dataList, int start) {
        // VIP users, a spanCount of 0 (set only once the view is built) and null data all skip
        // marker insertion and go straight to the else branch.
        if (spanCount != 0 && null != dataList && !UserHelper.isVipActive()) {
            // reloadResults clears noMoreData before page 1 loads, so a normal first page still
            // goes through the row logic below.
            if (!hasMore() && start == 0) {
                // 第一页直接展示结果
                resultList.onRequestSuccess(dataList);
                return;
            }

            //读取配置的推广位插入信息
            String posId = PrefsUtils.getString3("dictResultInsertPosId", null);
            String posIndex = PrefsUtils.getString3("dictResultInsertPosRow", null);
            if (StringUtils.isEmpty(posId) || StringUtils.isEmpty(posIndex)) {
                resultList.onRequestSuccess(dataList);
                return;
            } else {
                String[] rows = posIndex.split(",");
                int count = rows.length;
                // split drops trailing empty strings, so a value of only commas such as ",," gives
                // zero rows.
                if (count == 0) {
                    resultList.onRequestSuccess(dataList);
                    return;
                } else {
                    int[] intArr = new int[count];
                    for (int i = 0; i < count; i++) {
                        intArr[i] = Integer.parseInt(rows[i]);
                    }
                    // Index into intArr that only moves forward, so the configured rows must be
                    // ascending or later rows are skipped.
                    int currRow = 0;
                    List<SingleEvlaBex> allList = new ArrayList<>();
                    List<SingleEvlaBex> newList = new ArrayList<>();

                    int size = dataList.size();
                    // i counts real items across all pages, because callers pass start as the
                    // number of non-ad items already shown.
                    for (int i = start; i < start + size; i++) {
                        // Only used when i is a multiple of spanCount, where it is the 0-based row
                        // index. Example with spanCount 4 and rows "2": item 4 gives row 1 (2 > 1,
                        // no marker), and item 8 gives row 2, so a marker is placed before item 8
                        // and the third row is pushed down.
                        int itemRow = (int) Math.ceil((float) i / spanCount);
                        if (i % spanCount == 0) {
                            // Config rows already passed are skipped. A matching row gets one
                            // marker and the loop stops. A row still ahead is kept for a later row
                            // start.
                            while (currRow < count) {
                                if (intArr[currRow] < itemRow) {
                                    currRow++;
                                } else if (intArr[currRow] == itemRow) {
                                    //添加广告位
                                    SingleEvlaBex advertise = new SingleEvlaBex();
                                    advertise.setType((short) 101);
                                    newList.add(advertise);
                                    allList.add(advertise);
                                    currRow++;
                                    break;
                                } else {
                                    break;
                                }
                            }
                        }
                        // The real item always follows any marker, so allList has the page's items
                        // in order with markers in between.
                        allList.add(dataList.get(i - start));
                    }
                    // newList only records whether any marker was added; without one, the page is
                    // handed over unchanged.
                    if (newList.size() == 0) {
                        resultList.onRequestSuccess(dataList);
                    } else {
                        resultList.onRequestSuccess(allList);
                    }
                }
            }
        } else {
            resultList.onRequestSuccess(dataList);
        }
    }

    /**
     * 获取结果列表的适配器
     */
    public FontListAdapter getAdapter() {
        return resultList.getAdapter();
    }

    /**
     * 结果列表
     */
    public BaseQuickList<FontListAdapter, SingleEvlaBex> resultList;

    /**
     * 当前展示的推广位,未展示时为 null。
     */
    public FeedAdContainer popupView;

    /**
     * 列表尾部的推广位容器
     */
    public ViewGroup footerContainer;

    /**
     * 结果项的点击监听
     */
    public OnItemClickListener onItemClickListener;

    /**
     * 加载失败时重试按钮的点击回调。
     */
    public View.OnClickListener onRetryClickListener;

    /**
     * Set once the list reported that no more pages exist; cleared whenever the list restarts.
     */
    public boolean noMoreData = false;

    /**
     * Becomes false only after onNoMoreData, and becomes true again after stopLoading or
     * reloadResults.
     */
    public boolean hasMore() {
        return !noMoreData;
    }

    /**
     * Drops any footer ad and the end-of-data flag before refreshing without the loading
     * indicator.
     */
    public void stopLoading() {
        removePopup();
        noMoreData = false;
        resultList.refreshWithIndicator(false);
    }

    /**
     * 查询条件变更后调用,同步 source 的 sourceMode 到 adapter 并重新加载列表。
     */
    public void reloadResults() {
        // A page without its list yet loads in initView.
        if (source == null || resultList == null) {
            return;
        }
        // The adapter gets the new source mode before the refresh, so the reloaded rows bind with
        // it.
        resultList.getAdapter().setSourceMode(source.getSourceMode());
        resultList.getRecyclerView().scrollToPosition(0);
        // Clears the old footer ad and any deferred ad before the list restarts, so an ad from the
        // old results never carries over.
        removePopup();
        noMoreData = false;
        resultList.refreshWithIndicator(true);
    }

    /**
     * 创建 Fragment 实例。
     */
    public static DictSearchResultFragment newInstance() {
        // Arguments start as an empty Bundle; the fragment gets its query from setSource, not from
        // arguments.
        DictSearchResultFragment dictSearchResultFragment = new DictSearchResultFragment();
        dictSearchResultFragment.setArguments(new Bundle());
        return dictSearchResultFragment;
    }

    /**
     * 推广位因 Fragment 不可见而延后,待可见时再展示
     */
    public boolean needsReload = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewCached(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the footer ad view when the fragment is destroyed.
        removePopup();
    }

    /**
     * 加载推广位并添加到列表尾部
     */
    public final void showInsertionPopup() {
        // Ad loading may be triggered after the host has closed, so it stops here.
        if (activity.isDestroyed()) {
            return;
        }
        if (resultList.getAdapter() == null) {
            return;
        }
        if (UserHelper.isVipActive()) {
            return;
        }
        // removePopup also clears needsReload, so a deferred ad is never shown again after this
        // one.
        removePopup();
        // 先移除旧的推广位,保证只显示一条广告
        float width = ScreenUtils.pxToDp(ScreenUtils.getScreenWidth());
        // The size is given in dp: the full screen width and three quarters of it as height. A 360
        // dp wide screen gives 360 by 270.
        popupView = AdLoader.create(activity, POS_ID_KEY, POS_INDEX_KEY, width, width * 0.75f, null, true, true, false);
        // If AdLoader gives no view, the footer stays empty.
        if (popupView == null) {
            return;
        }
        // The view is placed in the footer before the ad loads, so it appears in place once it is
        // filled.
        footerContainer.addView(popupView.getView());
        popupView.loadAd();
    }

    /**
     * Unlike reloadResults, this only re-syncs the source mode into the adapter and does not
     * refetch or scroll.
     */
    public void refreshItems() {
        if (source == null) {
            return;
        }
        if (resultList.getAdapter() == null) {
            return;
        }
        // 同步当前 sourceMode 到 adapter
        resultList.getAdapter().setSourceMode(source.getSourceMode());
    }

    /**
     * 变为可见时,补充展示之前延后的推广位。
     */
    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // The flag is cleared first, and showInsertionPopup clears it again through removePopup.
        if (isVisibleToUser && needsReload) {
            needsReload = false;
            showInsertionPopup();
        }
    }

    /**
     * 移除当前推广位,并清除延后展示的标记。
     */
    public final void removePopup() {
        // With no adapter the footer is left alone, but the deferral flag is still cleared below.
        if (null != popupView && getAdapter() != null) {
            footerContainer.removeAllViews();
            popupView.destroy();
            popupView = null;
        }
        needsReload = false;
    }

    /**
     * 设置结果列表的点击监听
     */
    public void setOnItemClickListener2(OnItemClickListener listener) {
        this.onItemClickListener = listener;
        // Before the view exists the listener is only stored, and initView attaches it.
        if (resultList != null) {
            resultList.getAdapter().setOnItemClickListener(listener);
        }
    }

    /**
     * 设置加载失败时重试按钮的点击监听。
     */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.onRetryClickListener = listener;
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list in code; createContentView runs before initView, which relies on
        // resultList existing.
        resultList = new BaseQuickList<>(context);
        resultList.useDarkLoadMoreView();
        resultList.setEnablePullRefresh(false);
        resultList.setPageSize(24);
        RecyclerView recyclerView = resultList.getRecyclerView();
        int padding = ScreenUtils.dpToPx(5f);
        recyclerView.setPadding(0, padding, 0, padding);
        recyclerView.setClipToPadding(false);
        // Column count is the screen width divided by about 105 dp, limited to 3 to 8. A 1080 px
        // screen at density 3 gives 1070 / 315 = 3 columns, and a very wide tablet is capped at 8.
        int spanCount = Math.max(3, (ScreenUtils.getScreenWidth() - 10) / ScreenUtils.dpToPx(105));
        spanCount = Math.min(spanCount, 8);
        this.spanCount = spanCount;
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        FontListAdapter adapter = new FontListAdapter();
        resultList.setAdapter(adapter);
        // 占位推广 item 独占一整行,强制 full span
        adapter.setGridSpanSizeLookup((gridLayoutManager, viewType, position) -> getSpanSize(gridLayoutManager, position));
        // Tapping the empty state hides its hint text, and the retry button forwards to the
        // listener set through setOnRetryClickListener.
        resultList.getLoadingLayout()
                .setIconRes(-1)
                .setOnEmptyClickListener(view -> hideEmptyHint(view))
                .setErrorText("数据加载失败，请稍后再试")
                .setOnRetryClickListener(this::onRetryClick);
        // An empty footer that later holds the end-of-list ad from showInsertionPopup.
        footerContainer = new FrameLayout(context);
        adapter.setFooterView(footerContainer);

        // Read once when the view is built; the listener below uses this value for the whole life
        // of the view.
        int posNum = PrefsUtils.getInt2("dictResultPosNum", 0);

        resultList.setOnLoadDataListener(new BaseQuickList.OnLoadDataListener() {
            @Override
            public void loadData(int page) {
                // Without a source, the load ends with null instead of querying.
                if (sourceOf(DictSearchResultFragment.this) == null) {
                    resultListOf(DictSearchResultFragment.this).onRequestSuccess(null);
                    return;
                }
                if (page == 1) {
                    // Page 1 never goes to the network; it uses results the source already holds,
                    // and null there counts as a failed load.
                    List<SingleEvlaBex> dataList = sourceOf(DictSearchResultFragment.this).getCachedResults();
                    if (dataList == null) {
                        resultListOf(DictSearchResultFragment.this).failLoad();
                    } else if (UserHelper.isVipActive()) {
                        resultListOf(DictSearchResultFragment.this).onRequestSuccess(dataList);
                    } else {
                        showResults(dataList, 0);
                    }
                } else {
                    // Pages 2 and up are fetched remotely with the same query fields and
                    // PAGE_SIZE.
                    DictRemoteApi.queryDictPage(
                            sourceOf(DictSearchResultFragment.this).getType(),
                            sourceOf(DictSearchResultFragment.this).getKeyword(),
                            sourceOf(DictSearchResultFragment.this).getCategory(),
                            sourceOf(DictSearchResultFragment.this).getSource(),
                            sourceOf(DictSearchResultFragment.this).getSortOrder(),
                            page,
                            PAGE_SIZE,
                            list -> onQueryResult(adapter, list)
                    );
                }
            }

            private void onQueryResult(FontListAdapter adapter, ArrayList<SingleEvlaBex> list) {
                // The reply can arrive after the host activity is gone, and then it is ignored.
                if (hostActivity(DictSearchResultFragment.this).isDestroyed()) {
                    return;
                }
                if (list == null) {
                    resultListOf(DictSearchResultFragment.this).failLoad();
                } else if (UserHelper.isVipActive()) {
                    resultListOf(DictSearchResultFragment.this).onRequestSuccess(list);
                } else {
                    // Starting from the count of real items, not of all adapter items, keeps row
                    // numbers free of earlier markers.
                    showResults(list, adapter.getNonAdItems().size());
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onNoMoreData() {
                // The flag is set before the destroyed check, so hasMore reports false even if the
                // activity has closed.
                noMoreData = true;
                if (activityOf(DictSearchResultFragment.this).isDestroyed()) {
                    return;
                }
                // 判断是否显示推广位
                List<SingleEvlaBex> list = adapter.getData();
                // 最后一个推广位的位置
                int position = -1;
                // Searches from the end for the last marker; position stays -1 if there is none.
                for (int i = list.size() - 1; i >= 0; i--) {
                    SingleEvlaBex cellBrush = list.get(i);
                    if (cellBrush.getItemType() == 101) {
                        position = i;
                        break;
                    }
                }
                // Counts real items after the last marker. Example: 30 items with the last marker
                // at 20 gives 9, so with posNum 10 no footer ad is shown. With no marker, the
                // count is the whole list size.
                int currNum = list.size() - 1 - position;
                if (currNum < posNum) {
                    // 不需要展示推广广告
                    return;
                }
                // While the fragment is not visible the popup is deferred, and onUserVisibleChanged
                // shows it the next time the fragment becomes visible.
                if (!isVisibleToUser()) {
                    // onUserVisibleChanged checks this flag and shows the ad on the next visible
                    // change.
                    needsReload = true;
                    return;
                }
                showInsertionPopup();
            }
        });
        return resultList;
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        if (onItemClickListener != null) {
            // Attaches a listener that was set before the list was created.
            resultList.getAdapter().setOnItemClickListener(onItemClickListener);
        }
        // A page whose list comes after the chars arrived loads them now.
        if (source != null && source.getCachedResults() != null) {
            // Covers a source whose results were cached before the view existed; without this, the
            // list would stay empty.
            reloadResults();
        }
    }

    /**
     * These static accessors give the anonymous load listener access to the fragment's fields and
     * methods.
     */
    public static Activity activityOf(DictSearchResultFragment f) {
        return f.activity;
    }

    public static boolean setNeedsReload(DictSearchResultFragment f, boolean b) {
        return f.needsReload = b;
    }

    public static void showPopupIfNeeded(DictSearchResultFragment DictSearchResultFragment) {
        DictSearchResultFragment.showInsertionPopup();
    }

    public static Activity hostActivity(DictSearchResultFragment dictSearchResultFragment) {
        return dictSearchResultFragment.activity;
    }

    /**
     * Used as the empty state's click action and hides the hint text inside the clicked view.
     */
    public static void hideEmptyHint(View v) {
        v.findViewById(R.id.emptyHintTextView).setVisibility(View.GONE);
    }

    public static BaseQuickList resultListOf(DictSearchResultFragment f) {
        return f.resultList;
    }

    public static void appendResults(DictSearchResultFragment f, List<SingleEvlaBex> d, int s) {
        f.showResults(d, s);
    }

    public static DictResultSource sourceOf(DictSearchResultFragment f) {
        return f.source;
    }

    /**
     * Ad markers and positions where getItemOrNull finds no item, such as the footer, span the
     * whole row; every other item takes one column.
     */
    public final int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
        if (getAdapter() != null) {
            SingleEvlaBex cellBrush = getAdapter().getItemOrNull(position);
            if (cellBrush != null && cellBrush.getItemType() != 101) {
                return 1;
            }
        }
        return gridLayoutManager.getSpanCount();
    }

    /**
     * 重试按钮的点击:转交给外部设置的监听。
     */
    public final void onRetryClick(View v) {
        // Without an external listener, a retry tap does nothing.
        if (onRetryClickListener != null) {
            onRetryClickListener.onClick(v);
        }
    }

    /**
     * Supplies the query fields for remote pages, the source mode for the adapter and the cached
     * first page.
     */
    public interface DictResultSource {
        int getType();

        @Nullable
        String getCategory();

        String getKeyword();

        int getSourceMode();

        int getSortOrder();

        @Nullable
        List<SingleEvlaBex> getCachedResults();

        @Nullable
        String getSource();
    }
}
