/*
 * Feedback form with a description, a contact field and up to two image slots in a horizontal
 * list. ImageAdapter holds the slots as strings, where an empty string is an "add" placeholder.
 * Tapping a slot records its position in selectedIndex and requests storage permission through
 * ActivityResultHelper. The picked path reaches addImage through the helper's callback. addImage
 * downsamples the image, saves it as a JPEG in the cache upload folder and writes that path into
 * the slot. Submitting checks the description and sends a signed request with the text fields and
 * each filled slot as a file part; onSubmitResult handles the reply.
 */
package com.seldalia.cloudbrush3.me;

import app.api.SignedApiRequest;
import app.support.ActivityResultHelper;
import app.util.ActivityStarter;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import androidx.annotation.Nullable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.textfield.TextInputEditText;
import com.seldalia.cloudbrush3.R;

import java.io.File;
import java.util.List;

/**
 * 意见反馈页：问题描述、可选图片（最多 2 张）、联系方式，
 * 提交至 /users/feedback（附带图片文件）。
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Tag for error logging in onSubmitResult.
     */
    public static final String TAG = "FeedbackActivity";

    public static void start() {
        ActivityStarter.startActivity(FeedbackActivity.class);
    }

    /** 问题描述输入框 */
    public TextInputEditText contentInput;
    /** 联系方式输入框 */
    public TextInputEditText contactInput;
    /** 已选/占位图片列表 */
    public ImageAdapter imageAdapter;
    /** 权限申请与选图回调 */
    public ActivityResultHelper uploader;
    /** 当前图片上传位置（点击某个图片位触发选图） */
    public int selectedIndex = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initStatusBar();
        initTitleBar();
        findViewById(R.id.tv_submit).setOnClickListener(this::onSubmitClick);

        contentInput = findViewById(R.id.content_input);
        contactInput = findViewById(R.id.contact_input);

        // 初始化选图器：选中图片后压缩并放入当前点击的位置
        uploader = new ActivityResultHelper(activity, imagePath -> {
            addImage(imagePath);
        });

        // 设置横向 RecyclerView 显示
        RecyclerView rv = findViewById(R.id.rv_images);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter();
        imageAdapter.setOnItemChildClickListener((quickAdapter, view, position) -> {
            // 点击删除按钮：移除当前位置并按需补「添加」占位
            if (view.getId() != R.id.iv_del) {
                return;
            }
            // Removing a slot can leave no placeholder. For example, deleting b from [a, b] leaves
            // [a], and the next call appends "" to give [a, ""]. Deleting a from [a, ""] leaves
            // [""], and nothing is added.
            quickAdapter.remove(position);
            addImageHolderIfNeeded();
        });
        imageAdapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // 点击图片位：记录位置并申请权限选图
            selectedIndex = position;
            showStoragePermissionDialog();
        });
        rv.setAdapter(imageAdapter);
        // 初始时填入一个占位图标
        addImageHolderIfNeeded();
    }


    private void onSubmitClick(View v) {
        submitFeedback();
    }

    /**
     * 填入一个空白占位（最多 2 个），至少保留一个图片区域可点。
     */
    public final void addImageHolderIfNeeded() {
        List<String> list = imageAdapter.getData();
        int count = list.size();
        // A slot is appended only while fewer than two slots exist and the last slot fails StringUtils.isEmpty.
        // Once there are two slots nothing is appended, which caps the list at two.
        if (count < 2 && (count == 0 || !StringUtils.isEmpty(list.get(count - 1)))) {
            // For example, [p] becomes [p, ""], while [""] and [p, q] stay as they are.
            imageAdapter.addData("");
        }
    }

    /**
     * 申请存储权限后选图。
     */
    public final void showStoragePermissionDialog() {
        uploader.showPermissionDialog(activity, false, null,
                "“书法字典大全”需要开启存储权限，加载相册图片进行反馈",
                null,
                "未取得权限无法加载相册图片进行反馈，请到系统设置-书法字典大全-权限，打开存储权限");
    }

    /**
     * 选中图片后：压缩写入 upload 目录，放入当前点击的位置；若未达上限则补占位。
     */
    public final void addImage(String url) {
        // 压缩图片：限制最大 1000 像素
        Point p = new Point(1000, 1000);
        // The point gives 1000 by 1000 as the size bound for decoding; a null result means the
        // image could not be decoded.
        Bitmap bitmap = BitmapUtils.decodeSampledFromPath(context, url, p, true, true);
        if (bitmap != null) {
            // 保存压缩后的图片文件
            File uploadDir = new File(FileHelper.getCacheSubdirectory(context, "upload"));
            // The file keeps the source's base name with a .jpeg extension, so /x/IMG_1.png
            // becomes upload/IMG_1.jpeg.
            File imgFile = new File(uploadDir, FileUtils.getFileNameNoExtension(url) + ".jpeg");
            // Saved at JPEG quality 70 to keep the upload small.
            FileHelper.saveBitmapToFile(bitmap, imgFile, 70);
            // The decoded pixels are freed once written, since only the saved file path is used
            // from here on.
            bitmap.recycle();
            // 在对应占位位置更新图片
            if (selectedIndex == -1) {
                selectedIndex = 0;
            }
            // The slot's value becomes the saved path. Tapping slot 0 of [""] gives [p] and then
            // [p, ""]; tapping slot 1 next gives [p, q], and no more placeholders are added.
            imageAdapter.setData(selectedIndex, imgFile.getPath());
            addImageHolderIfNeeded();
        } else {
            ToastUtils.showShortRes(R.string.decode_bitmap_fail);
        }
    }

    /**
     * 校验字段并发起反馈提交：使用多文件请求 /users/feedback。
     */
    public final void submitFeedback() {
        String problem = getTrimmedText(contentInput);
        // Whitespace-only descriptions are rejected, but the contact field may be empty.
        if (StringUtils.isEmpty(problem)) {
            ToastUtils.showCustomText("请输入问题描述");
            return;
        }
        String contactWay = getTrimmedText(contactInput);
        List<String> pics = imageAdapter.getData();
        int imgCount = pics.size();
        // The waiting dialog is closed in onSubmitResult.
        DialogHelper.showTipDefault();
        SignedApiRequest request = SignedApiRequest.newInstance()
                .withUrl("/users/feedback")
                .withEmptyParams()
                .addParam("content", problem)
                .addParam("contact_way", contactWay);
        // 添加图片
        for (int i = 0; i < imgCount; i++) {
            String imgPath = pics.get(i);
            // Slots that pass StringUtils.isEmpty are skipped. Part names follow the slot index, so the list
            // [a, ""] sends only file0.
            if (!StringUtils.isEmpty(imgPath)) {
                // Image parts are named after their slot index, so the server sees file0 and/or
                // file1.
                request.addFormFilePath("file" + i, imgPath);
            }
        }
        request.withCallback(this::onSubmitResult)
                .upload()
                .execute();
    }

    /**
     * 提交响应：成功提示「反馈已收到」并退出页面，失败提示错误文案。
     */
    public final void onSubmitResult(Exception error, String response) {
        // Skips all UI work if the page closed while the request was in flight.
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        try {
            // A transport error is rethrown so that it takes the same log-and-toast path as a
            // server-side failure.
            if (error != null) throw error;
            JSONObject json = JSON.parseObject(response);
            // Code 0 means success; any other code throws with the server's message, and a
            // response that fails to parse also ends up in the catch.
            if (json.getIntValue("code") == 0) {
                DialogHelper.showAlert("您的反馈已收到，我们将尽快处理。感谢您的支持！", (dialog, v) -> {
                    // The page closes only from the confirmation dialog's callback, so the user
                    // sees the thank-you message first.
                    finish();
                    return false;
                });
                return;
            }
            throw new Exception(json.getString("message"));
        } catch (Exception e) {
            AppLog.logError(TAG, e.getMessage());
            DialogHelper.showErrorToast(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选图结果先交给选图器处理
        ActivityResultHelper helper = uploader;
        // The helper returns true when it consumed this result; otherwise the result goes to the
        // base class.
        if (helper != null && helper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 读取输入框文本并 trim，为空时返回空串。
     */
    public final String getTrimmedText(TextInputEditText editText) {
        Editable editable = editText.getText();
        // getText can return null, and this turns that case into "".
        return editable == null ? "" : editable.toString().trim();
    }

    /**
     * 图片展示适配器：布局含「图片 + 删除按钮」，data 为图片位顺序。
     * data 内元素为空串时表示「添加」占位。
     */
    public static class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public ImageAdapter() {
            super(R.layout.item_image_add);
            // Only taps on the delete icon are reported to the child-click listener set in
            // onCreate.
            addChildClickViewIds(R.id.iv_del);
        }

        @Override
        public void convert(BaseViewHolder helper, String imgPath) {
            AppCompatImageView photoImage = helper.getView(R.id.iv_photo);
            // 删除按钮：有图才显示
            View deleteView = helper.getView(R.id.iv_del);
            // Both null and "" count as a placeholder: the delete icon is hidden and the plus icon
            // is shown.
            boolean emptyHolder = StringUtils.isEmpty(imgPath);
            deleteView.setVisibility(emptyHolder ? View.GONE : View.VISIBLE);
            if (emptyHolder) {
                // 空位：显示「添加」加号图标
                photoImage.setImageResource(R.drawable.add_btn);
            } else {
                // 已选图片：Glide 加载文件路径
                Glide.with(getContext()).load(imgPath).into(photoImage);
            }
        }
    }
}
