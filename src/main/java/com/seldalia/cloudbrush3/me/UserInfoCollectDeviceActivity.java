/*
 * Lists three properties of the local device (manufacturer, model and OS version), each labelled
 * with how many times it was collected over a chosen day range. The range options are 7, 30 and 90
 * days. selectRange stores the index, updates the label and reloads through
 * SessionManager.getUserInfoCollect. A successful load reveals the content and binds the items,
 * and a failed one shows LoadingLayout's error with retry. The range row opens a single-choice
 * dialog that leads back into selectRange.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;
import app.util.ListUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.me.view.UserInfoCollectItemView;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;
import androidx.annotation.Nullable;
import app.dict.remote.SessionManager;

import java.util.ArrayList;
import java.util.List;

// 展示设备采集的数据
public class UserInfoCollectDeviceActivity extends BaseActivity {

    public static void launch() {
        Application context = AppContext.get();
        Intent intent = new Intent(context, UserInfoCollectDeviceActivity.class);
        ActivityStarter.startActivity(intent);
    }

    public View infoContainer;

    public LoadingLayout loadingLayout;

    public AppCompatTextView rangeText;

    public final List<DayRangeOption> rangeOptions = new ArrayList<>();

    /**
     * Stays -1 until onCreate calls selectRange(0); onRetryClick indexes rangeOptions with it, so
     * a retry must not fire before that.
     */
    public int selectedIndex = -1;

    public final void loadInfo(int range) {
        loadingLayout.showLoading();
        SessionManager.getUserInfoCollect(range, this::onInfoLoaded);
    }

    private void onInfoLoaded(Throwable throwable, UserHelper.UserCollectInfo userCollectInfo) {
        // Late callbacks after destruction are ignored.
        if (activity.isDestroyed()) return;
        loadingLayout.hideLoading();

        if (throwable == null && userCollectInfo != null) {
            showInfo(userCollectInfo);
        } else {
            loadingLayout.showError();
        }
    }

    private void onRetryClick(View view) {
        // Retries with the days of the selected option, e.g. index 1 reloads 30 days.
        loadInfo(rangeOptions.get(selectedIndex).days);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_info);

        setToolbarTitle("设备信息");

        infoContainer = findViewById(R.id.scroller);
        infoContainer.setVisibility(View.GONE);

        this.loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);

        loadingLayout.setOnRetryListener(this::onRetryClick);
        // rangeText must be bound before selectRange below, which writes the label into it.
        rangeText = (AppCompatTextView) findViewById(R.id.day_range);

        rangeOptions.add(new DayRangeOption("最近7天", 7));
        rangeOptions.add(new DayRangeOption("最近30天", 30));
        rangeOptions.add(new DayRangeOption("最近90天", 90));

        // Index 0 is the 7-day option, so the first load covers 7 days.
        selectRange(0);
    }

    private void showInfo(UserHelper.UserCollectInfo userCollectInfo) {
        infoContainer.setVisibility(View.VISIBLE);
        // Runs again on every successful load; setting the listener again replaces the previous
        // one.
        bindRangeClick();
        bindDeviceItems(userCollectInfo);
    }

    private void bindDeviceItems(UserHelper.UserCollectInfo userCollectInfo) {
        UserInfoCollectItemView brandView = (UserInfoCollectItemView) findViewById(R.id.brand_info);
        // Item text comes from the device itself through DeviceUtils; only the count comes from
        // the server result.
        bindItem(brandView, userCollectInfo, "手机品牌", DeviceUtils.getManufacturer());

        UserInfoCollectItemView deviceTypeView = (UserInfoCollectItemView) findViewById(R.id.device_info);
        bindItem(deviceTypeView, userCollectInfo, "设备型号", DeviceUtils.getModel());

        UserInfoCollectItemView osVersionView = (UserInfoCollectItemView) findViewById(R.id.os_version);
        bindItem(osVersionView, userCollectInfo, "操作系统版本", DeviceUtils.getSDKVersionName());
    }

    @SuppressLint("SetTextI18n")
    public final void bindItem(UserInfoCollectItemView itemView, UserHelper.UserCollectInfo userCollectInfo,
                          String title, String content) {
        itemView.titleText.setText(title);
        // All three items show the same count from the result, e.g. 获取5次 for a count of 5.
        itemView.subtitleText.setText("获取" +  userCollectInfo.count + "次");
        itemView.contentText.setText(content);

        // The divider is hidden on every item bound here.
        itemView.dividerView.setVisibility(View.GONE);
    }

    public final void bindRangeClick() {
        findViewById(R.id.day_range_root).setOnClickListener(this::showRangePicker);
    }

    public final void showRangePicker(View view) {
        // Labels are added in rangeOptions order, so a dialog position equals an index into
        // rangeOptions.
        List<String> options = new ArrayList<>(rangeOptions.size());
        for (int i = 0, size = rangeOptions.size(); i < size; i++) {
            options.add(rangeOptions.get(i).label);
        }

        // selectedIndex pre-checks the current range. Choosing an option calls onRangeSelected,
        // while 关闭 only closes the dialog.
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(ListUtils.toStringArray(options), selectedIndex, this::onRangeSelected)
                .setNegativeButton("关闭", UserInfoCollectDeviceActivity::dismissDialog)
                .show();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public final void onRangeSelected(DialogInterface dialog, int which) {
        // Selecting any range, even the current one again, reloads from the server before the
        // dialog closes.
        selectRange(which);
        dialog.dismiss();
    }

    /**
     * which must be a valid index into rangeOptions, otherwise get throws
     * IndexOutOfBoundsException.
     */
    public void selectRange(int which) {
        selectedIndex = which;
        DayRangeOption option = rangeOptions.get(selectedIndex);
        rangeText.setText(option.label);

        loadInfo(option.days);
    }

    /**
     * Pairs a display label with the day count sent to the server.
     */
    public static class DayRangeOption {
        public String label;

        public int days;

        public DayRangeOption(String label, int days) {
            this.label = label;
            this.days = days;
        }
    }
}
