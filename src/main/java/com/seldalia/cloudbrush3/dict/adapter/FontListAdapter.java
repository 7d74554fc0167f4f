/*
 * Shows a list of SingleEvlaBex items with three row layouts. It binds a caption and a preview
 * image into each row. The caption comes from the author or the source, depending on sourceMode,
 * and setSourceMode rebinds every row when that mode changes. While attached to a RecyclerView,
 * the adapter listens on the default EventBus and flips the star flag on the item that a favourite
 * event names. The non-ad helpers give callers lists and positions that skip ad rows.
 */
package com.seldalia.cloudbrush3.dict.adapter;

import android.annotation.SuppressLint;
import android.os.BaseBundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import event.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Rows come in three layouts chosen by SingleEvlaBex.getItemType(); ads use TYPE_AD and are
 * kept out of the non-ad index helpers below.
 */
public class FontListAdapter extends BaseMultiItemQuickAdapter<SingleEvlaBex, BaseViewHolder> {

    /**
     * convert reads this on each bind to pick the caption. Change it through setSourceMode,
     * because writing the field directly redraws nothing.
     */
    public int sourceMode = 0; //0:作者，其他：出处

    /**
     * Starts with null in place of a data list. Each item type is mapped to its row layout, so an
     * item's getItemType value picks its layout.
     */
    public FontListAdapter() {
        super(null);
        addItemType(SingleEvlaBex.TYPE_HIGH, R.layout.item_font_250);
        addItemType(SingleEvlaBex.TYPE_COMPLEXOR, R.layout.item_font_200);
        addItemType(SingleEvlaBex.TYPE_AD, R.layout.item_dict_ad);
    }

    @Override
    public void convert(BaseViewHolder helper, SingleEvlaBex item) {
        String source;
        // Example: sourceMode 1 with source "" and author "X" shows "X". In mode 0 the author is
        // read directly, so the fallback below reads the same value again.
        if (sourceMode == 0) {
            source = item.getAuthor();
        } else {
            source = item.getSource();
        }

        // If the source text fails the StringUtils.isEmpty check, the author is used instead; if that fails
        // too, "无" is shown.
        if (StringUtils.isEmpty(source)) {
            source = item.getAuthor();
        }
        helper.setText(R.id.desc, StringUtils.isEmpty(source) ? "无" : source);
        ImageView iv = helper.getView(R.id.iv_img);

        // The preview URL is loaded straight into the recycled ImageView, and Glide replaces any
        // earlier request on that view.
        Glide.with(getContext())
                .load(item.getBreviaryUrl())
                .into(iv);
    }

    // ///////////////////////////////////////////////////////////////////////////
    // 事件通知
    // ///////////////////////////////////////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage messageEvent) {
        // Runs on the main thread because it edits the adapter's data list, which binding also
        // reads. Only the first item whose type and srcId both match the bundle values is changed:
        // code 310 sets star to true and 311 sets it to false.
        int code = messageEvent.getCode();

        switch (code) {
            // 310：收藏，311：取消收藏
            case 310:
            case 311: {
                List<SingleEvlaBex> list = getData();

                BaseBundle bundle = messageEvent.getBundle();
                // getInt returns 0 for a missing key, so a bundle without these keys matches only
                // an item whose type and srcId are both 0.
                int type = bundle.getInt("type");
                int srcId = bundle.getInt("srcId");
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    SingleEvlaBex m = list.get(i);
                    if (m.getType() == type && m.getSrcId() == srcId) {
                        m.setStar(code == 310);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Scans all of the data on every call and builds a new list. Changing that list leaves the
     * rows alone, but its elements are the same objects the adapter holds.
     */
    public ArrayList<SingleEvlaBex> getNonAdItems() {
        List<SingleEvlaBex> list = getData();
        ArrayList<SingleEvlaBex> valueList = new ArrayList<>();

        for (SingleEvlaBex model : list) {
            if (model.getItemType() != SingleEvlaBex.TYPE_AD) {
                valueList.add(model);
            }
        }
        return valueList;
    }

    /**
     * Returns the position among non-ad items, not the adapter position. SingleEvlaBex has no
     * equals override, so the match is by identity.
     */
    public int indexOfNonAdItem(SingleEvlaBex model) {
        if (model == null) {
            return -1;
        }

        if (model.getItemType() == SingleEvlaBex.TYPE_AD) {
            return -1;
        }

        // Rebuilds the non-ad list on every call. Example: with data [A, ad, B], model B gives 1,
        // while its adapter position is 2.
        return getNonAdItems().indexOf(model);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSourceMode(int sourceMode) {
        // An equal mode returns early and so skips a full rebind. Any non-zero value counts as
        // source mode in convert.
        if (sourceMode == this.sourceMode) {
            return;
        }
        this.sourceMode = sourceMode;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The guard stops a second attach from registering again, which EventBus rejects by
        // throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering on detach stops events from reaching an adapter that is no longer shown.
        // Attaching again registers it through the method above.
        EventBus.getDefault().unregister(this);
    }
}
