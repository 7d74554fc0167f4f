/*
 * Shows font search results as a paged grid, taking the first page from a caller-supplied
 * DataSource and later pages from FontApi.searchFonts, and can mix native ads in as full-width
 * rows plus a banner in a FrameLayout handed to the adapter. BaseQuickList drives paging: its
 * OnLoadDataListener gets a request number, and each path ends in onLoadSuccess or onLoadFailed.
 * When ads apply, loadDataWithAds asks the ad SDK for ads and delivers the page only from the SDK
 * callback. After each load, onLoadFinished may refresh the banner, deferring it through pendingAd
 * until setCurrentVisible(true) if the page is hidden. reloadData and resetList destroy every held
 * ad before restarting the list.
 */
package com.seldalia.cloudbrush3.dict.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import app.util.PrefsUtils;
import app.util.AppLog;
import app.util.ScreenUtils;
import app.brush.base.ad.AdLoader;
import app.brush.base.ad.view.BannerAdView;
import app.brush.base.dict.api.FontApi;
import app.brush.base.account.VipState;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;
import com.seldalia.cloudbrush3.dict.adapter.FontListAdapter;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import java.util.ArrayList;
import java.util.List;

public class DictSearchResultFragment extends BaseFragment<BaseActivity> {

    private static final String TAG = "DictSearchResultFragment";

    /**
     * 每次加载的数据量
     */
    public static final int PAGE_SIZE = 24;
    /**
     * The list view that owns the adapter, loading layout and paging; created in
     * createContentView, so methods that use it unguarded need the view to exist.
     */
    private BaseQuickList<FontListAdapter, SingleEvlaBex> resultList;
    private BannerAdView adView;

    /**
     * 页面不可见时需要延后显示的广告，等页面可见时再显示
     */
    private boolean pendingAd;
    /**
     * Every native ad handed over by the SDK; entries are destroyed one at a time by removeAd or
     * all together by clearAds and onDestroy.
     */
    private final List<NativeUnifiedADData> adDataList = new ArrayList<>();
    private ViewGroup adContainer;
    private DataSource dataSource;

    /**
     * Grid column count, set in createContentView; it stays 0 before that, which makes
     * loadDataWithAds deliver pages without ads.
     */
    private int spanCount;

    private View.OnClickListener retryListener;
    private BaseQuickAdapter.k_2 itemListener;

    /**
     * 在数据列表中插入广告后再添加到列表
     *
     * @param loadData    数据列表
     * @param curDataSize 当前数据列表中数据的量
     */
    private void loadDataWithAds(List<SingleEvlaBex> loadData, int curDataSize) {
        // 没有行数说明没初始化，不能加载
        // 以及要处理下不加广告的逻辑
        if (spanCount == 0 || loadData == null || VipState.isAdFree()) {
            // A null page is passed through unchanged, so BaseQuickList decides how to treat it.
            resultList.onLoadSuccess(loadData);
            return;
        }
        // 首次加载且看不到时不插入广告
        if (!isCurrentlyVisible() && curDataSize == 0) {
            // Only the first page is affected; later pages still get ads while the page is hidden.
            resultList.onLoadSuccess(loadData);
            return;
        }
        String adPosId = PrefsUtils.getString3("dictResultInsertPosId", null);
        String insertRowPos = PrefsUtils.getString3("dictResultInsertPosRow", null);

        if (StringUtils.isEmpty(adPosId) || StringUtils.isEmpty(insertRowPos)) {
            resultList.onLoadSuccess(loadData);
            return;
        }
        String[] loadRows = insertRowPos.split(",");
        int insertCount = loadRows.length;
        // A value made only of commas, such as ",", splits into an empty array, so no ads are
        // placed.
        if (insertCount == 0) {
            resultList.onLoadSuccess(loadData);
            return;
        }
        int[] rowPos = new int[insertCount];
        for (int i = 0; i < insertCount; i++) {
            // Each entry must be a plain integer; anything else throws NumberFormatException here
            // and the page is never delivered.
            rowPos[i] = Integer.parseInt(loadRows[i]);
        }

        // 要插入广告的数据
        List<SingleEvlaBex> adModel = new ArrayList<>();
        // 包含插入广告后的数据
        List<SingleEvlaBex> newData = new ArrayList<>();

        // 计算此次在哪里插入数据
        int endIndex = curDataSize + loadData.size();
        // i keeps counting from the items already shown, so row numbers stay global across pages;
        // ad placeholders are not counted.
        int startIndex = curDataSize;

        // 遍历插入
        int rowPosIndex = 0;
        for (int i = startIndex; i < endIndex; i++) {
            //当前所处的行位置
            int row = (int) Math.ceil((float) i / spanCount);
            if (i % spanCount == 0) {
                //行首
                boolean hasAd = false;
                while (rowPosIndex < insertCount) {
                    // Rows already passed, including ones handled on earlier pages, are skipped,
                    // so the list is expected in ascending order; a smaller row listed after a
                    // larger one is never matched.
                    if (rowPos[rowPosIndex] < row) {
                        //小于当前行，则指向下一个点
                        rowPosIndex++;
                        continue;
                    }
                    if (rowPos[rowPosIndex] == row) {
                        // 本行需要插入广告
                        hasAd = true;
                        rowPosIndex++;
                    }
                    break;
                }
                if (hasAd) {
                    SingleEvlaBex add = new SingleEvlaBex();
                    // Type 101 marks an ad placeholder; getSpanSize and onLoadFinished recognise
                    // ads by this value.
                    add.setType((short) 101);
                    adModel.add(add);
                    newData.add(add);
                }
            }
            // 开始填充数据
            newData.add(loadData.get(i - startIndex));
        }
        int adCount = adModel.size();
        if (adCount == 0) {
            resultList.onLoadSuccess(loadData);
            return;
        }
        // The merged list is delivered only from the callback, so the page waits for the SDK to
        // answer.
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(mActivity, adPosId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> ads) {
                // If the activity is gone, the new ads are destroyed and the page is never
                // delivered.
                if (mActivity.isDestroyed()) {
                    for (NativeUnifiedADData ad : ads) {
                        ad.destroy();
                    }
                    return;
                }
                //插入广告
                adDataList.addAll(ads);
                for (int i = 0; i < adCount; i++) {
                    // Ads fill placeholders in order; if the SDK returns 1 of 3 requested, the 2nd
                    // and 3rd placeholders are dropped from newData.
                    if (i + 1 > ads.size()) {
                        // 没有那么多的数据
                        newData.remove(adModel.get(i));
                    } else {
                        adModel.get(i).adData = ads.get(i);
                    }
                }
                resultList.onLoadSuccess(newData);
            }

            @Override
            public void onNoAD(AdError adError) {
                if (mActivity.isDestroyed()) {
                    return;
                }
                AppLog.logError(TAG, "onNoAd error code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
                // A failed ad request still delivers the data without ads, so ad errors never fail
                // a page.
                resultList.onLoadSuccess(loadData);
            }
        });
        nativeUnifiedAD.loadData(adCount);
    }

    /**
     * 广告项占满整行，其余项占一格
     */
    private int getSpanSize(GridLayoutManager layoutManager, int position) {
        // An ad fills the whole row and a result fills one cell; a position with no item, or no
        // adapter yet, also gets the full row.
        SingleEvlaBex models;
        if (getAdapter() != null) {
            models = getAdapter().getItem(position);
            if (models == null) {
                return layoutManager.getSpanCount();
            }
            return models.getItemType() == 101 ?
                    layoutManager.getSpanCount() : 1;
        }
        return layoutManager.getSpanCount();
    }

    /**
     * 移除掉指定的广告
     *
     * @param adapter 结果列表适配器
     * @param ad      广告数据
     */
    private void removeAd(FontListAdapter adapter, NativeUnifiedADData ad) {
        // Invoked through the adapter's adCloseListener; the row is found by identity against
        // adData, and nothing is removed if that ad is no longer listed.
        if (ad == null) {
            return;
        }
        adDataList.remove(ad);
        ad.destroy();
        int pos = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            SingleEvlaBex model = adapter.getItem(i);
            if (model != null && model.adData == ad) {
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            return;
        }
        adapter.getData().remove(pos);
        adapter.notifyItemRemoved(pos);
    }

    private void onRetryClick(View item) {
        // 直接把点击事件外抛
        if (retryListener != null) {
            retryListener.onClick(item);
        }
    }

    /**
     * 显示广告
     */
    private void showAd() {
        if (mActivity.isDestroyed()) {
            return;
        }
        // Requires createContentView to have run, since adContainer is created there.
        if (resultList.getAdapter() == null) {
            // 如果数据列表还没初始化
            return;
        }
        if (VipState.isAdFree()) {
            // 不显示广告
            return;
        }
        // The earlier banner is destroyed first, so at most one banner sits in
        // adContainer.
        if (adView != null) {
            adContainer.removeAllViews();
            adView.destroy();
            adView = null;
        }

        // The banner is as wide as the screen in dp and 3/4 as tall, e.g. 360 dp wide gives 270
        // dp.
        float width = ScreenUtils.pxToDp(ScreenUtils.getScreenWidth());
        adView = AdLoader.createAd(mActivity, "dictResultPosId", "dictResultPosIdType",
                width, width * 3 / 4, null, true, true, false);
        // When no banner is returned, the container stays empty.
        if (adView == null) {
            //没有合适的广告
            return;
        }
        adContainer.addView(adView.getView());
        adView.load();
    }

    public static DictSearchResultFragment newInstance() {
        DictSearchResultFragment fragment = new DictSearchResultFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void clearAds() {
        // The banner is only torn down once the adapter exists; pendingAd is cleared so a deferred
        // banner is not shown after a reset.
        if (adView != null && getAdapter() != null) {
            adContainer.removeAllViews();
            adView.destroy();
            adView = null;
        }
        pendingAd = false;
        for (NativeUnifiedADData ad : adDataList) {
            ad.destroy();
        }
        adDataList.clear();
    }

    /**
     * 重置列表
     */
    public void resetList() {
        clearAds();
        resultList.restart(false);
    }

    /**
     * 数据重新加载
     */
    public void reloadData() {
        if (dataSource == null) {
            return;
        }
        // 每次都从头开始加载
        resultList.getAdapter().T1(dataSource.getStartIndex());
        resultList.getRecyclerView().scrollToPosition(0);
        // Old ads are destroyed before restart so they are not left attached to the new list.
        clearAds();
        resultList.restart(true);
    }

    public FontListAdapter getAdapter() {
        return resultList.getAdapter();
    }

    public void refreshItems() {
        if (dataSource == null) {
            return;
        }
        if (resultList.getAdapter() == null) {
            // 还没初始化
            return;
        }
        resultList.getAdapter().T1(dataSource.getStartIndex());
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setItemListener(BaseQuickAdapter.k_2 itemListener) {
        this.itemListener = itemListener;
        // When set before the view exists, initViews applies it later.
        if (resultList != null) {
            resultList.getAdapter().w1(itemListener);
        }
    }

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resultList = new BaseQuickList<>(mContext);
        resultList.setup();
        resultList.setEnablePullRefresh(false);
        resultList.setPageSize(PAGE_SIZE);
        RecyclerView recyclerView = resultList.getRecyclerView();
        int padding = ScreenUtils.dp2px(5);
        recyclerView.setPadding(0, padding, 0, padding);
        recyclerView.setClipToPadding(false);
        // Columns are the usable screen width divided by the width of 105 dp, held between 3 and
        // 8. Example: if 105 dp is 315 px on a 1080 px screen, 1070 / 315 gives 3 columns.
        spanCount = Math.min(Math.max(3, (ScreenUtils.getScreenWidth() - 10) / ScreenUtils.dp2px(105)), 8);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, spanCount));

        FontListAdapter adapter = new FontListAdapter();
        resultList.setAdapter(adapter);

        // Span sizes come from getSpanSize, so ad rows stretch across the grid.
        adapter.D1((layoutManager, position) -> getSpanSize(layoutManager, position));

        adapter.adCloseListener = ad -> removeAd(adapter, ad);
        //设置数据加载失败时的界面
        resultList.getLoadingLayout()
                .setErrorImage(-1)
                .setErrorViewHandler(itemView -> itemView.findViewById(R.id.retry_button).setVisibility(View.GONE))
                .setErrorText("数据加载失败，请稍后再试")
                .setOnErrorClickListener(itemView -> {
                    onRetryClick(itemView);
                });


        adContainer = new FrameLayout(mContext);
        adapter.f1(adContainer);

        // 每页几个广告位
        int posNum = PrefsUtils.getInt2("dictResultPosNum", 0);

        resultList.setOnLoadDataListener(new BaseQuickList.OnLoadDataListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onLoadFinished() {
                if (mActivity.isDestroyed()) {
                    return;
                }
                // 刷新广告
                List<SingleEvlaBex> data = adapter.getData();
                int lastAdPos = -1;
                for (int i = data.size() - 1; i >= 0; i--) {
                    SingleEvlaBex model = data.get(i);
                    if (model.getItemType() == 101) {
                        lastAdPos = i;
                        break;
                    }
                }
                // Counts the items after the last ad; with no ad lastAdPos is -1, so the whole
                // list counts. Example: 30 items, last ad at 25 gives 4, so with posNum 6 the
                // banner is kept.
                if (data.size() - 1 - lastAdPos < posNum) {
                    // 最后一个广告之后的数据不够，不刷新广告
                    return;
                }
                // A hidden page only records the request; setCurrentVisible shows it later.
                if (!isCurrentlyVisible()) {
                    pendingAd = true;
                } else {
                    showAd();
                }
            }

            @Override
            public void onLoadData(int requestTime) {
                // 加载数据
                if (dataSource == null) {
                    // 不执行任何操作
                    resultList.onLoadSuccess(null);
                    return;
                }
                // Request 1 comes from the DataSource; each later request number is sent to
                // searchFonts as the page, with PAGE_SIZE items.
                if (requestTime == 1) {
                    // 第一次加载的时候，数据就从dataSource获取
                    List<SingleEvlaBex> loadData = dataSource.getFirstPageData();
                    if (loadData == null) {
                        // 没有数据，则加载失败
                        resultList.onLoadFailed();
                    } else {
                        // 数据每次都单独插入
                        if (VipState.isAdFree()) {
                            // 不加广告
                            resultList.onLoadSuccess(loadData);
                        } else {
                            // 加广告
                            loadDataWithAds(loadData, 0);
                        }
                    }
                } else {
                    // 其他页单独请求
                    FontApi.searchFonts(
                            dataSource.getQueryType(),
                            dataSource.getKeyword(),
                            dataSource.getExtraFilter(),
                            dataSource.getSource(),
                            dataSource.getOrderType(),
                            requestTime, PAGE_SIZE,
                            (list) -> handleLoadedList(adapter, list));
                }
            }
        });
        return resultList;
    }

    private void handleLoadedList(FontListAdapter adapter, ArrayList list) {
        // Results arriving after the activity is gone are dropped without telling the list.
        if (mActivity.isDestroyed()) {
            return;
        }
        if (list == null) {
            resultList.onLoadFailed();
        } else {
            // 加载成功，即为需要进行广告的插入
            if (VipState.isAdFree()) {
                // 不加广告
                resultList.onLoadSuccess(list);
            } else {
                // 加广告
                loadDataWithAds(list, adapter.R1().size());
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is reused, so createContentView's setup runs with the view rather than on
        // every visit.
        setReuseRootView(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner and every held native ad when the fragment is destroyed.
        clearAds();
    }

    @Override
    public void setCurrentVisible(boolean currentVisible) {
        super.setCurrentVisible(currentVisible);
        // Shows a deferred banner once, then clears the flag so later visibility changes do not
        // reload it.
        if (currentVisible && pendingAd) {
            pendingAd = false;
            showAd();
        }
    }

    @Override
    public void initViews(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.initViews(contentView, savedInstanceState);
        // Applies a listener that setItemListener stored before the adapter existed.
        if (itemListener != null) {
            resultList.getAdapter().w1(itemListener);
        }
    }

    /**
     * Supplies the first page directly and the query values used to fetch every later page;
     * getStartIndex is passed to the adapter on reload and refresh.
     */
    public interface DataSource {
        /**
         * 获取第一页的结果列表数据
         *
         * @return 如果没有，返回null
         */
        @Nullable
        List<SingleEvlaBex> getFirstPageData();

        int getQueryType();

        String getKeyword();

        int getOrderType();

        int getStartIndex();

        @Nullable
        String getExtraFilter();

        /**
         * @return 来源
         */
        @Nullable
        String getSource();
    }
}
