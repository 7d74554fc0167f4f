/*
 * Binds camera frames to RecyclerView rows that show either the frame's small image or, when the
 * frame has no file URL, a cropped and scaled copy of the source bitmap, plus a selection marker
 * and an optional VIP badge. Selection is tracked by frame id rather than position, and
 * onBindViewHolder compares each item's id with selectedId to decide which row is highlighted, so
 * the choice follows the frame when the list is replaced. Taps and setSelectedId both report to
 * OnFrameSelectListener, which receives the frame looked up by id, or null when no frame in the
 * list has that id, together with a flag marking a user action.
 */
package com.seldalia.cloudbrush3.camera.view.frameView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import app.util.BitmapUtils;
import app.util.RectUtils;
import app.util.ScreenUtils;
import com.brush.app.camera.effect.frame.CameraFrame;
import com.brush.app.camera.effect.frame.CameraFrameLoader;

import com.seldalia.cloudbrush3.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameraFrameAdapter extends RecyclerView.Adapter<CameraFrameAdapter.FrameViewHolder> {

    private List<CameraFrame> data = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Id of the selected frame; it starts at 0, so a frame with id 0 is highlighted until another
     * is chosen.
     */
    private int selectedId = 0;
    private FrameViewHolder selectedHolder;
    private final Bitmap previewBitmap;
    private OnFrameSelectListener listener;
    private boolean hideVipBadge;

    public CameraFrameAdapter(Context context, Bitmap srcBitmap) {
        this.context = context;

        Bitmap scaledBitmap = srcBitmap;
        // cropRect can return null; then the whole source bitmap is scaled, otherwise only the
        // clipped region is.
        Rect srcRect = RectUtils.cropRect(srcBitmap.getWidth(), srcBitmap.getHeight(), 500, 500);
        if (srcRect != null) {
            scaledBitmap = ImageUtils.clip(srcBitmap, srcRect.left, srcRect.top, srcRect.width(), srcRect.height());
        }
        // Scales the result to fit a square box min pixels on each side, shared by every row whose
        // frame has no file URL.
        int min = ScreenUtils.dp2px(80);
        previewBitmap = BitmapUtils.scaleToPointWithOrientation(scaledBitmap, new Point(min, min), false);

        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Tapping the frame that is already selected returns here, so the listener is not told again.
     */
    private void selectItem(CameraFrame frame, FrameViewHolder holder, View v) {
        if (selectedId == frame.id) return;

        if (selectedHolder != null) {
            selectedHolder.setSelected(false);
        }
        holder.setSelected(true);
        selectedHolder = holder;
        selectedId = frame.id;

        notifySelected(true);
    }

    /**
     * Loads a frame's small bitmap off the main thread and sets it on the view afterwards; the
     * weak reference lets the view be collected while the load runs, in which case the result is
     * dropped.
     */
    public static class FrameLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final CameraFrame frame;

        public FrameLoadTask(CameraFrame frame, ImageView iv) {
            this.frame = frame;
            this.imageViewRef = new WeakReference<>(iv);
        }

        public WeakReference<ImageView> imageViewRef;

        @Override
        public Bitmap doInBackground(Void... voids) {
            return CameraFrameLoader.loadBitmap(frame.smallFileUrl, frame.type);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (imageViewRef.get() != null) {
                imageViewRef.get().setImageBitmap(bitmap);
            }
        }
    }

    @Nullable
    public CameraFrame getItem(int pos) {
        if (data == null) {
            return null;
        }
        if (pos < 0 || pos > data.size() - 1) {
            return null;
        }
        return data.get(pos);
    }

    @Nullable
    public CameraFrame getFrameById(int fid) {
        return getItem(indexOfFrame(fid));
    }

    /**
     * Linear search returning the first frame with that id, or -1 when none matches.
     */
    public int indexOfFrame(int fid) {
        List<CameraFrame> list = getData();
        int N = list.size();
        for (int i = 0; i < N; i++) {
            CameraFrame frame = list.get(i);

            if (frame.id == fid) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedId() {
        return selectedId;
    }

    public List<CameraFrame> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    /**
     * Returns the index of the first frame with this sub-tab type, or -1 when none has it.
     */
    public int indexOfSubTabType(int subTabType) {
        List<CameraFrame> items = getData();
        int N = items.size();
        for (int i = 0; i < N; i++) {
            CameraFrame frame = items.get(i);

            if (frame.subTabType == subTabType) {
                return i;
            }
        }
        return -1;
    }

    public boolean isVipBadgeHidden() {
        return hideVipBadge;
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView iconView;
        public AppCompatImageView selectedView;
        public AppCompatImageView vipView;
        public FrameLoadTask loadTask;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setClickable(true);

            iconView = itemView.findViewById(R.id.iv_icon);
            selectedView = itemView.findViewById(R.id.iv_selected);
            vipView = itemView.findViewById(R.id.iv_vip);
        }

        public void bind(CameraFrame frame) {
            itemView.setTag(getAbsoluteAdapterPosition());
            RequestManager requestManager = Glide.with(context);
            // A frame without fileUrl shows the shared preview; any other frame loads its
            // smallFileUrl through Glide.
            if (frame.fileUrl == null) {
                requestManager
                        .load(previewBitmap)
                        .into(iconView);
            } else {
                requestManager
                        .load(frame.smallFileUrl)
                        .into(iconView);
            }

            // The badge shows only for a VIP frame while badges are not hidden.
            vipView.setVisibility(hideVipBadge || !frame.vip ? View.GONE : View.VISIBLE);
        }

        public void setSelected(boolean selected) {
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onBindViewHolder(@NonNull final FrameViewHolder holder, int pos) {
        final int bindingAdapterPosition = holder.getAbsoluteAdapterPosition();
        final CameraFrame item = data.get(bindingAdapterPosition);

        // Rebinding the selected frame's row refreshes selectedHolder, so a later tap clears the
        // highlight on the right view.
        if (item.id == selectedId) {
            selectedHolder = holder;
            holder.setSelected(true);
        } else {
            holder.setSelected(false);
        }
        holder.bind(item);
        holder.itemView.setOnClickListener(v -> CameraFrameAdapter.this.selectItem(item, holder, v));
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_camera_frame, parent, false);
        return new FrameViewHolder(v);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        notifyDataSetChanged();
    }

    public void setOnSelectItemListener(OnFrameSelectListener onSelectItemListener) {
        this.listener = onSelectItemListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedId(int selectedId) {
        if (selectedId != this.selectedId) {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }

        notifySelected(false);
    }

    public void notifySelected(boolean changingIsFromUserAction) {
        if (this.listener != null) {
            this.listener.onItemSelected(getFrameById(selectedId), changingIsFromUserAction);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<CameraFrame> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Receives the selected frame, null when its id is not in the list, and whether a tap caused
     * the change.
     */
    public interface OnFrameSelectListener {
        void onItemSelected(CameraFrame frame, boolean changingIsFromUserAction);
    }
}
