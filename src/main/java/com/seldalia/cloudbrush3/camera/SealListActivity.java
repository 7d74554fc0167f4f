/*
 * Shows the signed-in user's seals in a list, lets the user delete a seal or save its image to the
 * album, and opens the seal maker from the add button. onCreate builds the view and calls refresh,
 * and the list's load listener fetches seals through SealApi into the adapter. Later changes
 * arrive as EventBus messages on the main thread, which add, remove or reload rows. Saving a seal
 * downloads its bitmap on a pooled thread and writes the file back on the main thread. Each async
 * callback checks whether the activity is destroyed before it touches the screen or writes a file.
 */
package com.seldalia.cloudbrush3.camera;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.support.PermissionDialogs;
import app.util.ActivityStarter;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.seal.list.FF_SealModel;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

import androidx.annotation.Nullable;

import event.EventMessage;

import font.SealApi;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class SealListActivity extends BaseActivity {

    /**
     * Bound as the add button's click listener in onCreate.
     */
    private static void onAddClick(View v) {
        // Same as SealActivity.start(), named by class name so that this screen does not depend
        // on the seal maker being built.
        ActivityStarter.startActivity(new Intent().setClassName(AppContext.getApplication(),
                "com.seldalia.cloudbrush3.camera.SealActivity"));
    }

    /**
     * Builds the Intent from the application context, so it can be called without an Activity at
     * hand.
     */
    public static void start() {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, SealListActivity.class);
        ActivityStarter.startActivity(intent);
    }

    public BaseQuickList<SealListAdapter, FF_SealModel> sealList;
    public SealListAdapter sealAdapter;

    /**
     * Must run after setContentView, because it looks up the list view by id; pull refresh and
     * load more are off, so the list loads a single page.
     */
    private void initView() {
        sealList = findViewById(R.id.base_quick_list);
        sealList.setEnablePullRefresh(false);
        sealList.setEnableLoadMore(false);
        sealAdapter = new SealListAdapter();
        sealList.setAdapter(sealAdapter);

        // The page number is ignored, and every load replaces the list with the user's full set of
        // seals.
        sealList.setOnLoadDataListener(this::loadSeals);

        sealAdapter.setOnItemChildClickListener(this::onItemChildClick);
    }

    private void showSeals(List<FF_SealModel> models) {
        sealList.onRequestSuccess(models);
    }

    private void loadSeals(int page) {
        SealApi.fetchUserSeals(activity, this::showSeals);
    }

    private static void onDeleteResult(Boolean result) {
        // The delete result is not used here.
    }

    /**
     * Only sends the delete request. The row leaves the list when a message with code 603 reaches
     * handleBaseEventInMainThread.
     */
    private boolean deleteSeal(FF_SealModel seal, BaseDialog baseDialog, View view) {
        SealApi.deleteUserSeal(activity, seal.id, SealListActivity::onDeleteResult);
        return false;
    }

    private static boolean onDeleteCancel(BaseDialog baseDialog, View view) {
        return false;
    }

    /**
     * The Boolean is the result that the album permission request passes back. The download starts
     * only when it is true and the activity is still alive.
     */
    private void onVipChecked(FF_SealModel sealModel, Boolean vipActive) {
        if (activity.isDestroyed()) {
            return;
        }
        if (!vipActive) {
            return;
        }
        downloadInBackground(sealModel.url);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Position comes from the adapter callback; a null item is skipped so a stale click does
        // nothing.
        FF_SealModel item = sealAdapter.getItem(position);

        if (item == null) {
            return;
        }

        if (view.getId() == R.id.btn_del) {
            DialogHelper.showConfirm("是否确认删除该项?", (baseDialog, view1) -> deleteSeal(item, baseDialog, view1),
                    SealListActivity::onDeleteCancel);
            return;
        }

        if (view.getId() == R.id.image_left) {
            // The VIP check comes before the permission request, so users without VIP see the VIP
            // dialog and are never asked for album access.
            if (!UserHelper.isVipActive()) {
                UserHelper.showVipDialogForTopActivity();
                return;
            }
            PermissionDialogs.requestAlbumPermission(activity, null, null, null, null, (value) -> onVipChecked(item, value));
            return;
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        if (activity.isDestroyed()) {
            return;
        }
        // The current time in milliseconds makes each saved file name unique, for example
        // cloudbrush_1700000000000.png.
        FileHelper.saveBitmap(bitmap, "cloudbrush_" + System.currentTimeMillis() + ".png");
        ToastUtils.showWarningText("图片已保存至相册");
    }

    /**
     * Runs on a pool thread, because the Glide get call blocks for up to 3 seconds waiting for the
     * bitmap.
     */
    private void downloadBitmap(String url) {
        Bitmap bitmap = null;

        try {
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit()
                    .get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Any failure, including a timeout, ends here and nothing is saved.
            ToastUtils.showErrorText("download failed");
            return;
        }
        final Bitmap finalBitmap = bitmap;

        // Saving is posted to the main thread, so the destroyed check in saveBitmap runs there.
        ThreadUtils.getMainHandler().post(() -> saveBitmap(finalBitmap));
    }

    private void downloadInBackground(String url) {
        ThreadUtils.getCachedPool().execute(() -> downloadBitmap(url));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void handleBaseEventInMainThread(EventMessage message) {
        // 3: reload the list, 601: a seal was added, 603: a seal was deleted
        if (message.getCode() == 3) {
            sealList.refresh();
        } else if (message.getCode() == 601) {
            Bundle bundle = message.getBundle();
            FF_SealModel sealModel = bundle.getParcelable("data");
            if (sealModel == null) {
                return;
            }
            // Scrolls to the top before inserting at index 0, so the new seal is visible.
            sealList.getRecyclerView().scrollToPosition(0);
            sealAdapter.addData(0, sealModel);
        } else if (message.getCode() == 603) {
            // A bundle with no id gives 0. Only the first row whose id matches is removed, and
            // nothing changes if no row matches.
            int id = message.getBundle().getInt("id", 0);
            List<FF_SealModel> data = sealAdapter.getData();
            int found = -1;
            for (int i = 0; i < data.size(); i++) {
                FF_SealModel sealModel = data.get(i);
                if (sealModel.id != id) {
                    continue;
                }
                found = i;
                break;
            }
            if (found == -1) {
                return;
            }
            sealAdapter.remove(found);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_list);

        initStatusBar();
        initTitleBar();
        initToolbar(R.id.toolbar);
        setTitle("印章管理");

        findViewById(R.id.btn_add).setOnClickListener(SealListActivity::onAddClick);

        initView();

        // Runs after initView, because it needs sealList and its load listener to be set.
        sealList.refresh();
    }

    /**
     * Registering the image and delete button as child click views is what makes their clicks
     * reach onItemChildClick.
     */
    public static class SealListAdapter extends BaseQuickAdapter<FF_SealModel, BaseViewHolder> {

        public SealListAdapter() {
            super(R.layout.list_item_my_seal);
            addChildClickViewIds(R.id.image_left, R.id.btn_del);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, FF_SealModel sealModel) {
            AppCompatImageView imageView = baseViewHolder.getView(R.id.image_seal);
            Glide.with(getContext())
                    .load(sealModel.url)
                    .into(imageView);

        }
    }

}
