/*
 * Dialog that offers three square sizes in a three-column grid and reports the chosen size on
 * confirm. SizeAdapter keeps the selected row index and rebinds every row when it changes. Tapping
 * a VIP row while UserHelper reports no VIP shows a prompt and leaves the selection unchanged.
 * vipUnlocked only decides whether VIP rows draw the cover overlay. Confirming dismisses the
 * dialog first and then passes the selected item's size to sizeListener when both exist.
 */
package app.panel;

import ui.dialog.BaseDialog2;

import app.util.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class BrushSizePanel extends BaseDialog2 {
    public SizeAdapter sizeAdapter;
    public SuperTextView confirmButton;
    public boolean vipUnlocked;
    public OnSizeSelectedListener sizeListener;
    /**
     * SIZE_HIGH and SIZE_MAX share 2560; only the first three are used for the rows built here.
     */
    public static final int SIZE_LOW = 640, SIZE_MID = 1280, SIZE_HIGH = 2560, SIZE_MAX = 2560;

    public interface OnSizeSelectedListener {
        void onSizeSelected(int size);
    }

    public BrushSizePanel(Context context) {
        super(context);
    }

    @Override
    public Object getLayoutId() {
        return R.layout.layout_settings_4;
    }

    @Override
    public void bindContent(View panelView) {
        RecyclerView iconRecycler = panelView.findViewById(R.id.rv_setting_icon);
        confirmButton = panelView.findViewById(R.id.stv_cancel);
        iconRecycler.setLayoutManager(new GridLayoutManager(context, 3));
        iconRecycler.setAdapter(sizeAdapter = new SizeAdapter());
        // Row order fixes positions: 0 is 640, 1 is 1280, and 2 is 2560, which is the only VIP
        // row.
        List<SizeItem> items = new ArrayList<SizeItem>();
        items.add(new SizeItem("低", SIZE_LOW, false));
        items.add(new SizeItem("中", SIZE_MID, false));
        items.add(new SizeItem("高", SIZE_HIGH, true));
        sizeAdapter.setNewData(items);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    /**
     * Dismisses unconditionally, so the dialog closes even when there is no item or no listener
     * and nothing is reported.
     */
    private void onConfirmClick(View view) {
        SizeItem selected = sizeAdapter.getSelectedItem();
        dismiss();
        if (selected == null) return;
        if (sizeListener == null) return;
        sizeListener.onSizeSelected(selected.getSize());
    }

    public SuperTextView getConfirmButton() {
        return confirmButton;
    }

    public boolean isVipUnlocked() {
        return vipUnlocked;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setVipUnlocked(boolean unlocked) {
        vipUnlocked = unlocked;
        // The adapter exists only after bindContent, hence the null check. A full refresh rebinds
        // every row so the cover overlays match the new flag.
        if (sizeAdapter != null) sizeAdapter.notifyDataSetChanged();
    }

    public void setListener(OnSizeSelectedListener listener) {
        sizeListener = listener;
    }

    public class SizeAdapter extends BaseQuickAdapter<SizeItem, BaseViewHolder> {
        /**
         * Starts at 0, so confirming without any tap reports 640.
         */
        public int selectedPosition = 0;

        public SizeAdapter() {
            super(R.layout.item_image_size_5);
            setOnItemClickListener(this::onItemClicked);
        }

        private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
            SizeItem item = getItem(position);
            if (item == null) return;
            // This check uses UserHelper.isVip(), not the panel's vipUnlocked flag, which only
            // drives the cover overlay in convert.
            if (item.isVip() && !UserHelper.isVip()) {
                UserHelper.showVipPrompt();
                return;
            }
            selectPosition(position);
        }

        @Override
        public void convert(BaseViewHolder holder, BrushSizePanel.SizeItem item) {
            SuperTextView container = holder.getView(R.id.stv_container);
            AppCompatTextView nameView = holder.getView(R.id.tv_name);
            AppCompatTextView sizeView = holder.getView(R.id.tv_size);
            AppCompatTextView vipView = holder.getView(R.id.tv_vip);
            nameView.setText(item.getName());
            sizeView.setText(item.getSizeDisplayName());
            vipView.setText(item.isVip() ? "VIP" : "免费");
            // The cover shows only on a VIP row while vipUnlocked is false, for example on the
            // 2560 row before setVipUnlocked(true).
            holder.setVisible(R.id.iv_cover, !BrushSizePanel.this.vipUnlocked && item.isVip());
            // The selected row gets the gray resource color and every other row gets white,
            // applied to the container and all three texts.
            int color = selectedPosition == holder.getAbsoluteAdapterPosition()
                    ? ResourceUtils.getColor2(R.color.gray)
                    : Color.WHITE;
            container.z0(color);
            nameView.setTextColor(color);
            sizeView.setTextColor(color);
            vipView.setTextColor(color);
        }

        public SizeItem getSelectedItem() {
            return getItem(selectedPosition);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void selectPosition(int position) {
            selectedPosition = position;
            // A full refresh is needed because the previously selected row must also rebind back
            // to white.
            notifyDataSetChanged();
        }
    }

    public static final class SizeItem {
        private String name;
        private int size;
        private boolean isVip;

        public SizeItem(String name, int size, boolean isVip) {
            this.name = name;
            this.size = size;
            this.isVip = isVip;
        }

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }

        public String getSizeDisplayName() {
            // For 1280 this yields "1280*1280".
            return size + "*" + size;
        }

        public boolean isVip() {
            return isVip;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setVip(boolean isVip) {
            this.isVip = isVip;
        }
    }
}
