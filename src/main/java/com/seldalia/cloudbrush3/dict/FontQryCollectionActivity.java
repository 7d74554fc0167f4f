/*
 * Takes free text from an input box, keeps the Chinese characters, and opens
 * FontPreCollectionActivity with both the combined string and the same characters grouped by input
 * line. The input must have at least two such characters. Longer input is cut to 150 characters
 * for active VIP users and to 32 for everyone else. A text watcher refreshes a length counter
 * after each edit. onCreate must find both views before bindListeners and updateCounter run,
 * because both use those fields.
 */
package com.seldalia.cloudbrush3.dict;

import app.util.ActivityStarter;
import app.util.StringUnicodeUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.FontCnLayout;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FontQryCollectionActivity extends BaseActivity {


    public static void start() {
        Application appContext = AppContext.get();
        Intent intent = new Intent(appContext, FontQryCollectionActivity.class);
        ActivityStarter.startActivity(intent);
    }

    /**
     * These limits apply to the count after extraction, not to the raw input length shown in the
     * counter.
     */
    public static final int NON_MEMBER_MAX_LENGTH = 32;
    public static final int MEMBER_MAX_LENGTH = 150;
    public TextInputEditText inputEditText;
    public AppCompatTextView counterText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_font_qry_collection);
        initTitleBar(R.id.topBar);
        inputEditText = findViewById(R.id.editText);
        counterText = findViewById(R.id.inputCount);
        bindListeners();
        // 更新数字
        updateCounter();
        KeyboardUtils.showSoftInput(inputEditText);
    }


    public final void bindListeners() {
        findViewById(R.id.saveButton).setOnClickListener(this::onSearchClick);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshCounter(FontQryCollectionActivity.this);
            }
        });
    }


    public final void onSearchClick(View v) {
        search();
    }

    private void search() {
        String line = getInputText();
        line = StringUnicodeUtils.extractChinese(line);
        // Empty input, or input with no extracted characters, has length 0 and stops here.
        if (line.length() < 2) {
            // 少于两个汉字
            ToastUtils.showSuccessText("至少输入两个汉字");
            return;
        }

        // Over-limit input is truncated and the search still proceeds; the toast only informs the
        // user.
        if (UserHelper.isVipActive()) {
            if (line.length() > MEMBER_MAX_LENGTH) {
                ToastUtils.showSuccessText("最多不能超过" + MEMBER_MAX_LENGTH + "个汉字");
                line = line.substring(0, MEMBER_MAX_LENGTH);
            }
        } else {
            if (line.length() > NON_MEMBER_MAX_LENGTH) {
                ToastUtils.showSuccessText("非会员不能超过" + NON_MEMBER_MAX_LENGTH + "个汉字");
                line = line.substring(0, NON_MEMBER_MAX_LENGTH);
            }

        }
        KeyboardUtils.hideSoftInput(inputEditText);
        // Residue is the number of characters the per-line list may still take. With a cap of 32
        // and two lines of 20, the first line adds 20 (residue 12), the second is cut to 12, and
        // the loop ends.
        int residue = line.length();
        List<String> list = new ArrayList<>();
        // 按行拆分，各行字数之和不超过截取后的长度
        for (String s : getInputText().split("\n")) {
            if (residue < 1) {
                break;
            }
            String words = StringUnicodeUtils.extractChinese(s);
            // Lines with nothing left after extraction are skipped, so the list never holds empty
            // entries.
            if (StringUtils.isEmpty(words)) {
                continue;
            }
            int size = words.length();
            if (size > residue) {
                size = residue;
                words = words.substring(0, size);
            }
            list.add(words);
            residue -= size;
        }
        FontCnLayout layout = new FontCnLayout();
        layout.input = list;
        FontPreCollectionActivity.start(line, layout, null);

    }

    private String getInputText() {
        Editable editable = inputEditText.getText();
        // getText may return null; returning an empty string keeps the counter and search from
        // failing.
        if (editable == null) {
            return "";
        }
        return editable.toString().trim();
    }

    @SuppressLint("DefaultLocale")
    public final void updateCounter() {
        // Counts the trimmed raw text, including non-Chinese characters, against the member limit
        // even for non-members, so "ab 字" shows 4/150.
        counterText.setText(String.format("%d/%d", getInputText().length(), MEMBER_MAX_LENGTH));
    }

    /**
     * Static bridge so the anonymous watcher can update the counter through its enclosing
     * activity.
     */
    public static void refreshCounter(FontQryCollectionActivity activity) {
        activity.updateCounter();
    }
}
