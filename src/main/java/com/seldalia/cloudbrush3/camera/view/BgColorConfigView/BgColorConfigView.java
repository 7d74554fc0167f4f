/*
 * Panel view that lets the user pick a foreground and a background color, either from two loaded
 * lists or from a color picker, and tune strength, thickness and softness with three seek bars.
 * The current choice is read through getCurrentBgColorModel, getCurrentFgColorModel and
 * getFilterStrength, which feed BgTransformFactory, and applied changes are reported through
 * OnChangeListener. A custom color other than TRANSPARENT always overrides the list item, and a
 * list position of -1 marks that the custom color is in use. Snapshots of the controls are kept as
 * ColorStatus on statusHistory: pause pushes one, stop pops and restores it, reset pops without
 * restoring, and start clears the stack.
 */
package com.seldalia.cloudbrush3.camera.view.BgColorConfigView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.panel.StatusHolder;
import app.prefab.model.FgBgConfig;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.obdadex.choudbrush.native_lib.opencv.FlgOpcvLibs;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.view.SelfColorButton;
import com.seldalia.cloudbrush3.camera.view.borderInset.BorderInsetAdapter;
import com.seldalia.cloudbrush3.camera.view.borderInset.BorderInsetColorSelectView;
import com.seldalia.cloudbrush3.camera.view.filterConfigView.FilterConfigView;

import callback.Callback;

import transform2.ChangeBackgroundTransformation;

import transform.BgTransformFactory;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

public class BgColorConfigView extends FrameLayout implements FilterConfigView.ConfigSection, StatusHolder<BgColorConfigView.ColorStatus>, SeekBar.OnSeekBarChangeListener {
    public static final float HALF_PROGRESS = 100 / 2f;
    /**
     * Passed as the dialog id: MODE_SINGLE for the foreground picker, MODE_DOUBLE for the
     * background picker.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    public static final int PROGRESS_MAX = 100;
    /**
     * Strength shown by default; strengthToProgress(0) = round(80 / 130 * 100) = 62, which
     * getFilterStrength turns back into round(-80 + 80.6) = 1.
     */
    public static final float DEFAULT_STRENGTH = 0f;
    //强度公式：-80 + 130 * progress / PROGRESS_MAX，progress是0就是最小值，progress是100就是最大值。
    public static final float MIN_FILTER_STRENGTH = -80f;


    /**
     * Although named for the threshold, it is checked for all three seek bars, since they share
     * one listener.
     */
    public boolean thresholdFixChangeOnEnd = false;//控制阈值修改是否实时生效


    public static final int ORIGIN_COLOR = FlgOpcvLibs.getOriginColor();
    public boolean hideVipBadge;

    public final BorderInsetColorSelectView bgColorSelectView;
    public final BorderInsetColorSelectView fgColorSelectView;
    public final SelfColorButton bgCustomButton;
    public final SelfColorButton fgCustomButton;
    public final View seekBarContainer;
    public final AppCompatSeekBar strengthSeekBar;
    public final AppCompatSeekBar thicknessSeekBar;
    public final AppCompatSeekBar softnessSeekBar;
    public final AppCompatTextView strengthText;
    public final AppCompatTextView thicknessText;
    public final AppCompatTextView softnessText;
    public OnChangeListener onChangeListener;
    /**
     * TRANSPARENT means no custom color; any other value overrides the list item in the color
     * getters and is saved in ColorStatus.
     */
    public int customerBgColor = Color.TRANSPARENT;
    public int customerFgColor = Color.TRANSPARENT;


    /**
     * Snapshots pushed by pause and consumed by stop or reset; isRunning compares the live state
     * against the top entry.
     */
    public final Stack<ColorStatus> statusHistory = new Stack<>();
    /**
     * Model delivered by the list's load callback; used as the template when a custom color is
     * turned into a CameraItem.
     */
    public CameraItem bgListModel;
    public CameraItem fgListModel;

    public BgColorConfigView(@NonNull Context context) {
        this(context, null);
    }

    public BgColorConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without attaching and then added, so the layout root is added exactly once as a
        // child of this FrameLayout.
        @SuppressLint("ResourceType") View root = LayoutInflater.from(context).inflate(R.layout.features_view_bg_color_config, this, false);
        addView(root);

        {
            bgColorSelectView = root.findViewById(R.id.bg_list_view);
            bgColorSelectView.setItemSize(ScreenUtils.dpToPx(40));
            // hideVipBadge is still false here, so badges and color fills start visible until
            // setHideVipBadge changes them.
            bgColorSelectView.setHideVipBadge(hideVipBadge);

            fgColorSelectView = root.findViewById(R.id.fg_list_view);
            fgColorSelectView.setItemSize(ScreenUtils.dpToPx(40));
            fgColorSelectView.setHideVipBadge(hideVipBadge);

            bgCustomButton = root.findViewById(R.id.bg_custom_btn);
            bgCustomButton.colorFill.setVisibility(hideVipBadge ? GONE : VISIBLE);

            fgCustomButton = root.findViewById(R.id.fg_custom_btn);
            fgCustomButton.colorFill.setVisibility(hideVipBadge ? GONE : VISIBLE);

            bindBgButton(bgCustomButton);
            bindFgButton(fgCustomButton);
        }

        {
            seekBarContainer = root.findViewById(R.id.seek_bars);
            strengthText = root.findViewById(R.id.tv_strength_value);
            strengthSeekBar = root.findViewById(R.id.strength_seek_bar);
            // All three bars report to this view, so onProgressChanged and the touch callbacks
            // handle them alike.
            strengthSeekBar.setOnSeekBarChangeListener(this);

            thicknessText = root.findViewById(R.id.tv_thickness_value);
            thicknessSeekBar = root.findViewById(R.id.thickness_seek_bar);
            thicknessSeekBar.setOnSeekBarChangeListener(this);

            softnessText = root.findViewById(R.id.tv_softness_value);
            softnessSeekBar = root.findViewById(R.id.softness_seek_bar);
            softnessSeekBar.setOnSeekBarChangeListener(this);
        }


        // Starts with an empty history and default control values without notifying the listener.
        clearAndReset(false);
    }

    public static BorderInsetColorSelectView getFgColorSelectView(BgColorConfigView view) {
        return view.fgColorSelectView;
    }

    public static BorderInsetColorSelectView getBgColorSelectView(BgColorConfigView view) {
        return view.bgColorSelectView;
    }

    private int getDefaultStrengthProgress() {
        return strengthToProgress(DEFAULT_STRENGTH);
    }

    public void loadColorLists(final Activity activity, @Nullable final Callback<Boolean> onFinish, final BorderInsetAdapter.OnItemClickListener onFgItemSelected, final BorderInsetAdapter.OnItemClickListener onBgItemSelected) {
        // Counts list loads still to succeed; a list that already has a confirmed selection is not
        // waited for, and -1 marks that a failure ended the wait.
        final AtomicInteger count = new AtomicInteger(2);
        if (fgColorSelectView.hasConfirmedSelection()) {
            count.addAndGet(-1);
        }
        if (bgColorSelectView.hasConfirmedSelection()) {
            count.addAndGet(-1);
        }
        fgColorSelectView.load(activity, "/param/fgList", (bool, model) -> {
            // A failed load ends the countdown and reports false once, if not yet finished.
            if (!bool) {
                if (count.getAndSet(-1) > 0 && onFinish != null) onFinish.invoke(false);
                return;
            }
            this.fgListModel = model;
            if (model != null) {
                fgCustomButton.setVisibility(VISIBLE);
            }
            // Only the decrement that lands on exactly 0 reports success: starting at 2, the
            // second successful load fires onFinish(true), while after a failure the count is
            // negative and never reaches 0.
            final int remainCount = count.addAndGet(-1);
            if (remainCount == 0 && onFinish != null) {
                onFinish.invoke(true);
            }
        }, (model, position, isUserSelected) -> {
            // A real list click clears the custom color, while position -1 comes from a custom
            // pick and keeps it; the listener receives the effective model, not the clicked one.
            if (position != -1) setCustomerFgColor(Color.TRANSPARENT);
            onFgItemSelected.onItemSelected(getCurrentFgColorModel(), position, isUserSelected);
        });
        bgColorSelectView.load(activity, "/param/bgList", (bool, model) -> {
            if (!bool) {
                if (count.getAndSet(-1) > 0 && onFinish != null) onFinish.invoke(false);
                return;
            }
            this.bgListModel = model;
            if (model != null) {
                bgCustomButton.setVisibility(VISIBLE);
            }
            final int remainCount = count.addAndGet(-1);
            if (remainCount == 0 && onFinish != null) {
                onFinish.invoke(true);
            }
        }, (model, position, isUserSelected) -> {
            if (position != -1) setCustomerBgColor(Color.TRANSPARENT);
            onBgItemSelected.onItemSelected(getCurrentBgColorModel(), position, isUserSelected);
        });
    }


    /**
     * Same check loadColorLists uses to decide which lists it need not wait for.
     */
    public boolean areListsReady() {
        return fgColorSelectView.hasConfirmedSelection() && bgColorSelectView.hasConfirmedSelection();
    }

    public final void notifyChange() {
        if (onChangeListener != null) {
            onChangeListener.onChanged();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateLabels() {
        // Labels show derived values: strength via getFilterStrength, thickness as progress * 2 +
        // 1 (progress 1 shows 3), softness as the raw progress.
        int thresholdFix = getFilterStrength();
        int denoise = thicknessSeekBar.getProgress() * 2 + 1;
        int smooth = softnessSeekBar.getProgress();
        strengthText.setText(String.valueOf(thresholdFix));
        thicknessText.setText(String.valueOf(denoise));
        softnessText.setText(String.valueOf(smooth));
    }

    @Override
    public void onResult(boolean isApply) {
        //清空选择的状态
        setFgColorSelectedPosition(0);
        setBgColorSelectedPosition(0);
        // Defaults: first item in both lists, strength progress 62 (shown as 1), thickness and
        // softness progress 1.
        strengthSeekBar.setProgress(getDefaultStrengthProgress());
        thicknessSeekBar.setProgress(1);
        softnessSeekBar.setProgress(1);

        updateLabels();

        // Only an applied reset notifies; clearAndReset(false) in the constructor resets silently.
        if (isApply) {
            notifyChange();
        }
    }

    @Override
    public boolean isRunning() {
        try {
            // lastElement throws on an empty history; that is caught, so nothing counts as running
            // before pause has pushed a snapshot.
            return !getStatus().equals(statusHistory.lastElement());
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void reset() {
        // Discards the latest snapshot without restoring it, unlike stop.
        if (statusHistory.isEmpty()) return;
        statusHistory.pop();
    }

    @Override
    public void attach(Activity activity) {
        fgColorSelectView.startLoad(activity);
        bgColorSelectView.startLoad(activity);
    }

    @Override
    public void start() {
        statusHistory.clear();
    }

    public int getCurrentBgColor() {
        // Resolution order: custom color, then the origin color when no item is selected or the
        // item uses its own color, then the item's color.
        if (customerBgColor != Color.TRANSPARENT) return customerBgColor;
        CameraItem bgItem = bgColorSelectView.getCurrentItem();
        if (bgItem == null || bgItem.isUseOwnColor()) return FlgOpcvLibs.getOriginColor();
        return bgItem.color;
    }

    @Nullable
    public CameraItem getCurrentBgColorModel() {
        if (customerBgColor != Color.TRANSPARENT) {
            // Builds a new CameraItem from bgListModel carrying the custom color, so callers get a
            // model even when no list item is selected.
            CameraItem item = new CameraItem(bgListModel);
            item.color = customerBgColor;
            return item;
        }
        return bgColorSelectView.getCurrentItem();
    }

    @Nullable
    public ChangeBackgroundTransformation getCurrentChangeBgTransformation() {
        CameraItem fg = getCurrentFgColorModel();
        // May return null; onProgressChanged then shows a toast and skips the change notification.
        return BgTransformFactory.create(getCurrentBgColorModel(), fg, getFilterStrength());
    }

    public int getCurrentFgColor() {
        if (customerFgColor != Color.TRANSPARENT) return customerFgColor;
        CameraItem fgItem = fgColorSelectView.getCurrentItem();
        if (fgItem == null || fgItem.isUseOwnColor()) return FlgOpcvLibs.getOriginColor();
        return fgItem.color;
    }

    @Nullable
    public CameraItem getCurrentFgColorModel() {
        if (customerFgColor != Color.TRANSPARENT) {
            CameraItem item = new CameraItem(fgListModel);
            item.color = customerFgColor;
            return item;
        }
        return fgColorSelectView.getCurrentItem();
    }

    public int getFilterStrength() {
        final int progress = strengthSeekBar.getProgress();
        final float process = progress / (float) PROGRESS_MAX;
        // 80 * 1.625 is the 130 of the formula above; progress 50 gives round(-80 + 65) = -15 and
        // progress 100 gives 50.
        return Math.round(MIN_FILTER_STRENGTH + 80 * 1.625f * process);
    }

    public View getSeekBarCon() {
        return seekBarContainer;
    }

    @Override
    public void stop() {
        if (statusHistory.isEmpty()) return;
        // Restores the latest pause snapshot; setStatus also refreshes labels and notifies the
        // listener.
        setStatus(statusHistory.pop());
    }

    public final int strengthToProgress(float strength) {
        // Inverse of getFilterStrength: strength -15 gives progress 50; the result is not clamped
        // here, so strengths outside -80..50 rely on the seek bar limiting progress to 0..100.
        return Math.round(0 + (strength - MIN_FILTER_STRENGTH) / (80f * 1.625f) * PROGRESS_MAX);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Labels refresh on every change, including programmatic ones from setStatus or onResult,
        // but only user drags go on to notify.
        updateLabels();
        if (!fromUser) return;
        final ChangeBackgroundTransformation changeBgTransform = getCurrentChangeBgTransformation();
        if (changeBgTransform == null) {
            // Shows a toast asking for a background to be chosen first; no notification is sent
            // while no transformation exists.
            ToastUtils.showSuccessText("请选择背景再进行微调");
            return;
        }
        //阈值修改不实时生效时，在松手时再通知
        if (thresholdFixChangeOnEnd) {
            return;
        }

        notifyChange();
    }

    public int touchStartProgress;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Remembered so onStopTrackingTouch can skip notifying when a drag ends where it began.
        this.touchStartProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!thresholdFixChangeOnEnd) {
            return;
        }
        if (seekBar.getProgress() != touchStartProgress) {
            notifyChange();
        }
    }


    @Override
    public void pause() {
        // Snapshot of the current controls, so a later stop can roll back to it.
        statusHistory.push(getStatus());
    }

    public final void bindBgButton(View view) {
        view.setOnClickListener(this::onBgButtonClick);
    }

    public final void bindFgButton(View view) {
        view.setOnClickListener(this::onFgButtonClick);
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }

    public void setBgColorSelectedPosition(int position) {
        bgColorSelectView.setSelectedPosition(position);
        // Position -1, used for a custom color, is passed as the selection but the list scrolls to
        // the first item.
        bgColorSelectView.scrollToIndex(Math.max(0, position));
    }

    public void setCustomerBgColor(int color) {
        this.customerBgColor = color;
        // The button's selected state mirrors the custom color: any non-transparent color marks it
        // selected.
        if (bgCustomButton == null) return;
        bgCustomButton.setSelected(color != Color.TRANSPARENT);
    }

    public void setCustomerFgColor(int color) {
        this.customerFgColor = color;
        if (fgCustomButton == null) return;
        fgCustomButton.setSelected(color != Color.TRANSPARENT);
    }

    public void setFgColorSelectedPosition(int position) {
        fgColorSelectView.setSelectedPosition(position);
        fgColorSelectView.scrollToIndex(Math.max(0, position));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        bgColorSelectView.setHideVipBadge(hideVipBadge);
        fgColorSelectView.setHideVipBadge(hideVipBadge);
        bgCustomButton.colorFill.setVisibility(hideVipBadge ? GONE : VISIBLE);
        fgCustomButton.colorFill.setVisibility(hideVipBadge ? GONE : VISIBLE);
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setThresholdFixChangeOnEnd(boolean thresholdFixChangeOnEnd) {
        this.thresholdFixChangeOnEnd = thresholdFixChangeOnEnd;
    }

    public void setValueWithConfig(FgBgConfig fgBgConfig) {
        CameraItem fgColorModel = fgBgConfig.fgColorModel;
        // The list item is selected when the config has no model, or when its type is not 2 and it
        // is found in the list; any other model is applied as a custom color with list position
        // -1.
        if (fgColorModel == null || (fgColorModel.type != 2 && fgColorSelectView.indexOfItem(fgColorModel) != -1)) {
            setCustomerFgColor(Color.TRANSPARENT);
            fgColorSelectView.selectItem(fgBgConfig.fgColorModel);
        } else {
            setCustomerFgColor(fgBgConfig.fgColorModel.color);
            setFgColorSelectedPosition(-1);
        }

        CameraItem bgColor = fgBgConfig.bgColor;
        if (bgColor == null || (bgColor.type != 2 && bgColorSelectView.indexOfItem(bgColor) != -1)) {
            setCustomerBgColor(Color.TRANSPARENT);
            bgColorSelectView.selectItem(fgBgConfig.bgColor);
        } else {
            setCustomerBgColor(fgBgConfig.bgColor.color);
            setBgColorSelectedPosition(-1);
        }


        // Only strength is restored from the config; thickness and softness keep their current
        // progress.
        strengthSeekBar.setProgress(strengthToProgress(fgBgConfig.thresholdFix));
        updateLabels();
        notifyChange();
    }

    private void onBgButtonClick(View view) {
        final int color = getCurrentBgColor();


        // The top activity must be a FragmentActivity for this cast and for the fragment manager
        // used below.
        FragmentActivity activity = (FragmentActivity) ActivityUtils.getTopActivity();
        // Picker starts at the current color, or at white when that is TRANSPARENT or the origin
        // color; the result arrives in BgColorPickListener.
        final ColorPickerDialog fragment = ColorPickerDialog.newBuilder()
                .setDialogId(MODE_DOUBLE)
                .setShowAlphaSlider(false)
                .setAllowPresets(false)
                .setDialogType(0)
                .setColor(color == Color.TRANSPARENT || color == FlgOpcvLibs.getOriginColor() ? Color.WHITE : color)
                .create();
        fragment.setColorPickerDialogListener(new BgColorPickListener(this));
        fragment.show(activity.getSupportFragmentManager(), "color-picker-dialog");
    }

    private void onFgButtonClick(View view) {
        final int color = getCurrentFgColor();
        FragmentActivity activity = (FragmentActivity) ActivityUtils.getTopActivity();
        // Same setup as the background picker, with the result going to FgColorPickListener.
        final ColorPickerDialog fragment = ColorPickerDialog.newBuilder()
                .setDialogId(MODE_SINGLE)
                .setShowAlphaSlider(false)
                .setAllowPresets(false)
                .setDialogType(0)
                .setColor(color == Color.TRANSPARENT || color == FlgOpcvLibs.getOriginColor() ? Color.WHITE : color)
                .create();
        fragment.setColorPickerDialogListener(new FgColorPickListener(this));
        fragment.show(activity.getSupportFragmentManager(), "color-picker-dialog");
    }

    public void clearAndReset(boolean doApply) {
        // Empties the history first, then resets the controls; the listener is notified only when
        // doApply is true.
        start();
        onResult(doApply);
    }

    @Override
    public ColorStatus getStatus() {
        // Captures list positions, custom colors and all three progress values; equals compares
        // exactly these seven fields, so two snapshots match only when every control is the same.
        ColorStatus colorStatus = new ColorStatus();
        ColorStatus.setFgPosition(colorStatus, fgColorSelectView.getSelectedPosition());
        ColorStatus.setBgPosition(colorStatus, bgColorSelectView.getSelectedPosition());
        ColorStatus.setFgCustomColor(colorStatus, customerFgColor);
        ColorStatus.setBgCustomColor(colorStatus, customerBgColor);
        ColorStatus.setStrengthProgress(colorStatus, strengthSeekBar.getProgress());
        ColorStatus.setThicknessProgress(colorStatus, thicknessSeekBar.getProgress());
        ColorStatus.setSoftnessProgress(colorStatus, softnessSeekBar.getProgress());
        return colorStatus;
    }

    @Override
    public void setStatus(ColorStatus colorStatus) {
        // A snapshot with position -1 and a custom color restores the custom pick; the listener is
        // notified at the end of every restore.
        setCustomerFgColor(ColorStatus.getFgCustomColor(colorStatus));
        setFgColorSelectedPosition(ColorStatus.getFgPosition(colorStatus));
        setCustomerBgColor(ColorStatus.getBgCustomColor(colorStatus));
        setBgColorSelectedPosition(ColorStatus.getBgPosition(colorStatus));
        strengthSeekBar.setProgress(ColorStatus.getStrengthProgress(colorStatus));
        thicknessSeekBar.setProgress(ColorStatus.getThicknessProgress(colorStatus));
        softnessSeekBar.setProgress(ColorStatus.getSoftnessProgress(colorStatus));
        updateLabels();
        notifyChange();
    }

    /**
     * Plain snapshot of the panel's controls for statusHistory; each static setter returns the
     * value it assigns.
     */
    public static class ColorStatus {
        public int fgPosition;
        public int bgPosition;
        public int fgCustomColor;
        public int bgCustomColor;
        public int strengthProgress;
        public int thicknessProgress;
        public int softnessProgress;

        public static int getFgPosition(ColorStatus status) {
            return status.fgPosition;
        }

        public static int setFgPosition(ColorStatus status, int position) {
            return status.fgPosition = position;
        }

        public static int getBgPosition(ColorStatus status) {
            return status.bgPosition;
        }

        public static int setBgPosition(ColorStatus status, int position) {
            return status.bgPosition = position;
        }

        public static int getFgCustomColor(ColorStatus status) {
            return status.fgCustomColor;
        }

        public static int setFgCustomColor(ColorStatus status, int color) {
            return status.fgCustomColor = color;
        }

        public static int getBgCustomColor(ColorStatus status) {
            return status.bgCustomColor;
        }

        public static int setBgCustomColor(ColorStatus status, int color) {
            return status.bgCustomColor = color;
        }

        public static int getStrengthProgress(ColorStatus status) {
            return status.strengthProgress;
        }

        public static int setStrengthProgress(ColorStatus status, int progress) {
            return status.strengthProgress = progress;
        }

        public static int getThicknessProgress(ColorStatus status) {
            return status.thicknessProgress;
        }

        public static int setThicknessProgress(ColorStatus status, int progress) {
            return status.thicknessProgress = progress;
        }

        public static int getSoftnessProgress(ColorStatus status) {
            return status.softnessProgress;
        }

        public static int setSoftnessProgress(ColorStatus status, int progress) {
            return status.softnessProgress = progress;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) return false;
            if (!(obj instanceof ColorStatus)) return false;
            ColorStatus other = (ColorStatus) obj;
            return other.fgPosition == fgPosition &&
                    other.bgPosition == bgPosition &&
                    other.fgCustomColor == fgCustomColor &&
                    other.bgCustomColor == bgCustomColor &&
                    other.strengthProgress == strengthProgress &&
                    other.thicknessProgress == thicknessProgress &&
                    other.softnessProgress == softnessProgress;
        }
    }

    /**
     * Fired by user drags, setValueWithConfig, setStatus and applied resets.
     */
    public interface OnChangeListener {
        void onChanged();
    }
}
