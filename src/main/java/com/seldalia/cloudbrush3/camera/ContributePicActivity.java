/*
 * Form for submitting a picture whose path arrives as an intent extra, along with author, title
 * and remark. submit validates the input, saves the author for next time, and marks the submit
 * view selected as a busy flag. It then uploads the file; on success a second call adds the entry
 * using the returned file ID. Each of the three result callbacks dismisses the progress tip and
 * clears the busy flag. Final success shows an alert whose confirm closes the screen. Both the
 * submit view and the action-bar OK item lead to submit.
 */
package com.seldalia.cloudbrush3.camera;

import app.util.DialogHelper;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.support.ImageUploader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;

import androidx.annotation.Nullable;

import com.coorchice.library.SuperTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialog.util.BaseDialog;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.io.File;

public class ContributePicActivity extends BaseActivity {

    public static final String TAG = "ContributePicActivity";
    public static final String PARAM_JPG_FILE_PATH_KEY = "PARAM_JPG_FILE_PATH";

    /**
     * Taken from the launch extra; it may be null when the extra is absent, which submit reports
     * as nothing to submit.
     */
    public String filePath;

    public TextInputEditText authorEdit;
    public TextInputEditText titleEdit;
    public TextInputEditText remarkEdit;
    public SuperTextView submitView;

    private void bindViews() {
        authorEdit = findViewById(R.id.edit_author);
        titleEdit = findViewById(R.id.edit_title);
        remarkEdit = findViewById(R.id.edit_remark);
        submitView = findViewById(R.id.text_submit);

        // Prefills the author with the name saved by the previous submission.
        String user_name = UserHelper.getContributeAuthor(context);
        authorEdit.setText(user_name);

        submitView.setOnClickListener(this::onSubmitClick);
    }

    /**
     * The selected state doubles as the in-progress flag that submit checks; 0.3 alpha dims the
     * button while busy.
     */
    public final void updateSubmitState(boolean isSubmitting) {
        submitView.setSelected(isSubmitting);
        submitView.setAlpha(isSubmitting ? 0.3f : 1.0f);
    }

    static public void launch(Context context, String filePath) {
        Intent intent = new Intent(context, ContributePicActivity.class);
        // NEW_TASK lets launch work from a Context that is not an Activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_JPG_FILE_PATH_KEY, filePath);
        context.startActivity(intent);
    }

    public final void onSubmitClick(View view) {
        submit();
    }

    public final void submit() {
        if (filePath == null || filePath.equals("")) {
            ToastUtils.showErrorText("没有投稿的文件");
            return;
        }

        // Ignores further taps while an upload started earlier is still running.
        if (submitView.isSelected()) {
            return;
        }

        String txt_author = authorEdit.getText().toString().trim();
        // Only the author is required; title and remark may be empty strings.
        if (txt_author.equals("")) {
            authorEdit.setError("作者名必填");
            ToastUtils.showErrorText("作者名必填");
            return;
        }
        // Removes an error left on the field by an earlier empty attempt.
        authorEdit.setError(null);

        final String txt_name = titleEdit.getText().toString().trim();
        final String txt_remark = remarkEdit.getText().toString().trim();
        final String author = txt_author;

        // Saved before the upload starts, so the name is kept even if the upload fails.
        UserHelper.setContributeAuthor(context, txt_author);
        // 设置为投稿中状态
        updateSubmitState(true);
        DialogHelper.showTip("正在投稿...");
        final ImageUploader uploader = new ImageUploader(this.activity);
        uploader.uploadImage(new File(filePath), new ImageUploader.UploadCallback() {
            @Override
            public void onUploadSuccess(ImageUploader newsUploader, int fileId) {
                // The fileId from the upload ties the new entry to the uploaded image; this call
                // runs only after a successful upload.
                newsUploader.addNews(fileId, txt_name, author, txt_remark, new ImageUploader.NewsCallback() {
                    @Override
                    public void onNewsSuccess(ImageUploader newsUploader2) {
                        DialogHelper.dismissAll();
                        // 解除投稿状态
                        updateSubmitState(false);
                        DialogHelper.showAlertInActivity(ContributePicActivity.this.activity,
                                "投稿成功，请等待审核", (dialog, v) -> onDialogConfirm(dialog, v));
                    }

                    @Override
                    public void onNewsError() {
                        DialogHelper.dismissAll();
                        // 解除投稿状态
                        updateSubmitState(false);
                    }

                    public final boolean onDialogConfirm(BaseDialog dialog, View v) {
                        // Confirming the success alert closes the form, so a finished submission
                        // cannot be sent twice from it.
                        finish();
                        return false;
                    }
                });
            }

            @Override
            public void onUploadFailure() {
                DialogHelper.dismissAll();
                // 解除投稿状态
                updateSubmitState(false);
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("投稿");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_contribute_pic);
        Intent intent = getIntent();
        filePath = intent.getStringExtra(PARAM_JPG_FILE_PATH_KEY);
        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contribute_pic, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the soft keyboard so it is not left showing after the form closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes the screen, the same as going back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_ok) {
            submit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
