package com.seldalia.cloudbrush3.dict.view.HomeMsgList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import event.EventMessage;
import app.core.common.link.LinkOpener;
import app.core.common.util.LogUtil;
import app.brush.common.net.HttpRequest;
import app.brush.common.news.model.TieziData;
import app.brush.common.news.route.TieziRouter;
import app.brush.common.ui.home.model.HomeMsgItem;
import app.brush.common.user.UserInfo;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Layouts for types 1 (post) and 2 (ad) are registered here. The adapter is also the ad load
 * listener, so refreshList hands results back to onADLoaded or onNoAD.
 */
public class HomeMsgListAdapter extends BaseMultiItemQuickAdapter<HomeMsgItem, BaseViewHolder> implements NativeADUnifiedListener {
    private final List<NativeUnifiedADData> adList = new ArrayList<>();
    private List<TieziData> tieziList;
    private Activity activity;

    public HomeMsgListAdapter() {
        super(null);
        addItemType(1, R.layout.article_item);
        addItemType(2, R.layout.item_home_msg_ad);
        
        setupListeners();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Guarded because the adapter can be attached again after a detach, and EventBus throws
        // when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
        // Destroys every ad held in adList and empties it, so a later load starts with no stale
        // ads.
        releaseAds();
    }
    
    private void releaseAds() {
        for(NativeUnifiedADData ad : this.adList) {
            ad.destroy();
        }
        this.adList.clear();
    }

    private void setupListeners() {
        setOnItemClickListener((rcAdapter, view, position) -> {
            onItemClicked(rcAdapter, view, position);
        });
        setOnItemChildClickListener(((rcAdapter, view, position) -> {
            if(view.getId() != R.id.btn_close_ad) {
                return;
            }
            
            // Only ad rows wire up the close button (see convert), so this removes just the tapped
            // ad.
            rcAdapter.remove(position);
        }));
    }
    
    private void onItemClicked(BaseQuickAdapter rcAdapter, View view, int position) {
        HomeMsgItem item = (HomeMsgItem)rcAdapter.getItem(position);
        if(item == null) {
            return;
        }
        final TieziData tiezi = item.tieziData;
        // Rows without a post are ads, and their clicks go through bindAdToView instead of here.
        if(tiezi == null) {
            return;                // 不可点击广告
        }
        
        // The read count grows only in the displayed item. Nothing is sent to the server here.
        tiezi.setHits(tiezi.getHits() + 1);
        notifyItemChanged(position);

        if (!tiezi.getShow_direction()) {
            // 显示单帖
            TieziRouter.show(tiezi);
        } else {
            // 直接打开链接
            LinkOpener.open(tiezi.getLink(), mContext);
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void convert(BaseViewHolder holder, HomeMsgItem itemData) {
        TieziData tiezi = itemData.tieziData;
        if(tiezi != null) {
            TextView titleTV = holder.getView(R.id.tv_title);
            TextView authorTV = holder.getView(R.id.tv_author);
            TextView hitsTV = holder.getView(R.id.tv_hits);

            titleTV.setText(tiezi.getTitle());
            authorTV.setText(tiezi.getAuthor());
            // A zero count shows an empty label rather than "阅读 0".
            hitsTV.setText(
                tiezi.getHits() == 0 ?
                    "" :
                    "阅读 " + tiezi.getHitsText()
            );

            ImageView imageView = holder.getView(R.id.iv_image);
            String imageUrl = tiezi.getImageUrl();
            // A null URL hides the image. The else branch restores VISIBLE for recycled holders.
            if(imageUrl == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(mContext)
                        .load(imageUrl)
                        .i()
                        .into(imageView);
            }
        } else {
            NativeUnifiedADData adData = itemData.adData;
            if(adData != null) {
                // Lets the item-child listener in setupListeners receive clicks on the close
                // button.
                holder.addOnClickListener(R.id.btn_close_ad);
                ImageView iv_image = holder.getView(R.id.iv_image);
                com.bumptech.glide.Glide.with(mContext).load(adData.getImgUrl()).into(iv_image);
                holder.setText(R.id.tv_title,adData.getTitle());
                NativeUnifiedADAppMiitInfo info = adData.getAppMiitInfo();
                if (info != null) {
                    holder.setText(R.id.tv_appName, info.getAppName());
                }
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(iv_image);
                clickableViews.add(holder.getView(R.id.tv_title));
                List<ImageView> imageViews = new ArrayList<>();
                imageViews.add(iv_image);


                // The image and title become the ad's click targets inside its container.
                adData.bindAdToView(mContext, holder.<NativeAdContainer>getView(R.id.native_ad_container), null, clickableViews);
                if (!imageViews.isEmpty()) {
                    adData.bindImageViews(imageViews, 0);
                }
            }
        }
    }
    
    /**
     * HTTP result callback. It stops early once the page is destroyed, so no list or ad work runs
     * against a dead activity.
     */
    private void onPinnedLoaded(Exception e, String data) {
        if (activity.isDestroyed()) {        // 页面已销毁
            return;
        }
        
        // A failed request still refreshes with no posts, so non-VIP users can still get ads.
        if (e != null) {
            tieziList = null;
            refreshList();
            return;
        }
        
        List<TieziData> tieziList;
        // Unparseable data is treated like having no posts rather than throwing.
        try {
            tieziList = JSON.parseArray(data, TieziData.class);
        } catch (Exception e2) {
            tieziList = null;
        }
        this.tieziList = tieziList;
        this.refreshList();
    }
    
    public void loadPinned() {
        // Without an activity, the isDestroyed check in the callback could not run, so nothing is
        // requested.
        if (activity == null) {
            return;
        }
        HttpRequest.create()
                .path("/news/categories/pinneds2")
                .onResult(this::onPinnedLoaded)
                .get()
                .send();
    }
    
    private void refreshList() {
        // VIP users get only the posts, in server order. Others trigger a load of 3 ads, and the
        // list is built in onADLoaded or onNoAD.
        if (UserInfo.isVip()) {       // vip 用户不用加载广告了
            List<HomeMsgItem> newData = new ArrayList<>();
            if (tieziList != null) {
                for (TieziData tiezi : tieziList) {
                    newData.add(new HomeMsgItem(tiezi));
                }
            }
            
            this.setNewData(newData);
            return;
        }

        NativeUnifiedAD nativeAD = new NativeUnifiedAD(mContext, "YOUR_NATIVE_AD_POS_ID",this);
        nativeAD.loadData(3);
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        if(list == null) {
            list = new ArrayList<>();
        }

        // Added before the destroyed check so releaseAds also destroys this batch.
        this.adList.addAll(list);
        // 加入原动态数据中去
        if(this.activity.isDestroyed()) {
            releaseAds();
            return;
        }

        if (this.tieziList == null) {
            // Null posts (a failed or unparseable load) become empty so ads can still show alone.
            this.tieziList = new ArrayList<>();
        }
        List<TieziData> tieziList = this.tieziList;
        
        List<HomeMsgItem> newData = new ArrayList<>();
        
        // Alternates post and ad one for one, then appends what is left of the longer list. For
        // example, 5 posts and 3 ads give P A P A P A P P.
        int ai = 0, ti = 0;
        while (ti < tieziList.size() || ai < list.size()) {
            if (ti < tieziList.size()) {
                newData.add(new HomeMsgItem(tieziList.get(ti)));
                ti++;
            }
    
            if (ai < list.size()) {
                newData.add(new HomeMsgItem(list.get(ai)));
                ai++;
            }
        }
        
        this.setNewData(newData);
        this.e1(false);
    }

    @Override
    public void onNoAD(AdError adError) {
        String msg = "onNoAd error code: " +
            adError.getErrorCode() +
            ", error msg: " +
            adError.getErrorMsg();
        LogUtil.e("HomeMsgListAdapter", msg);
        // 没有广告时仍显示帖子
        onADLoaded(null);
    }
    
    /**
     * Kept so that register in onAttachedToRecyclerView finds a subscriber method. EventBus
     * rejects classes without one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage msg) {
    }
}
