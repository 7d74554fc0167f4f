/*
 * Home screen with three capture actions (take photo, pick photos, pick video) above a paged list
 * of picture groups fetched from the news endpoint. createContentView fills the list from cached
 * JSON first; lazyLoad then creates the media helper, updates the video button and refreshes, and
 * the list's load listener calls loadNews with a page number. Picked media return through
 * onActivityResult into ActivityResultHelper, and cropAfterPick, set by whichever picker launched,
 * decides whether a single image goes to the crop page or to the gallery creator. Event code 3
 * re-evaluates whether the video button shows.
 */
package com.seldalia.cloudbrush3.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.SignedApiRequest;
import app.support.ActivityResultHelper;
import app.util.PrefsUtils;
import app.util.ToastUtils;
import com.seldalia.cloudbrush3.util.UserHelper;
import model.PicGroup;
import event.EventMessage;
import com.blankj.utilcode.util.StringUtils;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.adapter.CameraHomeAdapter;
import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CameraHomeFragment extends BaseFragment<BaseActivity> implements View.OnClickListener {

    /**
     * Used both as the list's page size and as the request limit, so the two stay in step.
     */
    private static final int PAGE_SIZE = 20;
    public static final String TAG = CameraHomeFragment.class.getSimpleName();

    private View createMovieView;
    /**
     * Created in lazyLoad, so the pick methods and result handling rely on lazyLoad having run.
     */
    private ActivityResultHelper mediaHelper;
    /**
     * Set just before each picker launches and read when the picked paths come back.
     */
    private boolean cropAfterPick;
    private BaseQuickList<CameraHomeAdapter, PicGroup> quickList;
    private CameraHomeAdapter adapter;
    private void pickPhotos() {
        cropAfterPick = true;
        mediaHelper.pickImages(this, 6, true, null, null, null, null);
    }
    private void pickVideo() {
        cropAfterPick = false;
        mediaHelper.pickVideos(this, 6, true, null, null, null, null);
    }
    private void takePhoto() {
        cropAfterPick = true;
        mediaHelper.takePhoto(this, null, null, null, null);
    }
    private void updateVideoButton() {
        if (createMovieView == null)return;
        createMovieView.setVisibility(View.GONE);
        // A value of 1 shows the button only for a logged-in user, 2 shows it always, and the
        // default 0 or any other value keeps it hidden.
        int useVideo = PrefsUtils.getInt2("BOOTSTRAPPERS_useVideo", 0);
        if (useVideo==1&&UserHelper.isLoggedIn()||useVideo == 2)createMovieView.setVisibility(View.VISIBLE);
    }
    private void onImagesPicked(ArrayList<String> filePathList) {
        // One taken or picked photo opens the crop page; several photos, or any video pick
        // (cropAfterPick false), go to CreatePhotoGalleryActivity.
        if (cropAfterPick && filePathList.size() == 1) {
            openCutPage(filePathList.get(0));
        } else {
            CreatePhotoGalleryActivity.launch(filePathList);
        }
    }
    private void openCutPage(String path) {
        CutPhotoActivity.start(path);
    }

    private void onNewsLoaded(Exception error, String body) {

        // The response can arrive after the activity is gone, so the list is not touched then.
        if (mActivity.isDestroyed()) {
            return;
        }

        // The error argument is not read; only a null body counts as failure, and a body is passed
        // raw alongside the parsed list.
        if (body == null) {
            quickList.handleLoadFailure(null, false);
        } else {



            ArrayList<PicGroup> list = PicGroup.parseList(body);
            quickList.handleResult(list,body);
        }


    }
    private void fetchNews(int page) {

        // Paging uses a cursor: page 1 sends no after value, later pages send the id of the last
        // loaded item, so they need a non-empty adapter.
        int after = 0;
        if(page != 1){
            List<PicGroup> data = adapter.getData();
            after = data.get(data.size() - 1).getId();
        }

        SignedApiRequest.newInstance().setUrl("/news/framedNewsList")
                .addParam("limit", PAGE_SIZE)
                .addParam("after", after == 0 ? null:after)
                .withCallback((e,s)->onNewsLoaded(e,s))
                .get()
                .execute();
    }

    public void refreshList() {
        if(quickList == null)return;
        // Scrolls to the top first so the refreshed first page is in view.
        quickList.getRecyclerView().scrollToPosition(0);
        quickList.refresh();

    }
    @Override
    public void handleBaseEventInMainThread(EventMessage ev) {
        super.handleBaseEventInMainThread(ev);
        if (ev.getCode() == 3) {
            updateVideoButton();
        }
    }

    @Nullable
    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_home, parent, false);
        rootView.findViewById(R.id.btn_takePhoto).setOnClickListener(this);
        rootView.findViewById(R.id.btn_seePhoto).setOnClickListener(this);
        createMovieView = rootView.findViewById(R.id.btn_createMovie);
        createMovieView.setOnClickListener(this);
        quickList = rootView.findViewById(R.id.brv_list);
        quickList.setPageSize( PAGE_SIZE);
        adapter = new CameraHomeAdapter(mContext);
        quickList.setAdapter( adapter);
        quickList.setCacheKey("KEY_CAME_HOME_CACHE");
        //先读取缓存数据展示，之后再刷新网络数据
        String cacheData =  quickList.getCacheData();
        if(!StringUtils.isEmpty(cacheData)){
            try {
                ArrayList<PicGroup> list = PicGroup.parseList(cacheData);
                quickList.setData(list);
            }catch (Exception ex){

            }
        }
        quickList.setOnLoadDataListener(page -> loadNews(page));
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper consumes its own request codes first; other results go to the superclass.
        if (mediaHelper != null && mediaHelper.handleActivityResult(requestCode, resultCode, data))return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_seePhoto:
                pickPhotos();
                break;
            case R.id.btn_takePhoto:
                takePhoto();
                break;
            case R.id.btn_createMovie:
                pickVideo();
                break;
        }
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // A single-path result opens the crop page; a list of paths goes through onImagesPicked.
        mediaHelper = new ActivityResultHelper(mActivity, s->openCutPage(s), l->onImagesPicked(l));
        updateVideoButton();
        quickList.refresh();
    }

    public void loadNews(int page) {
        fetchNews(page);
    }
}
