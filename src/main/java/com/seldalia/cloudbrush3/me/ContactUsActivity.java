/*
 * Builds the about and contact screen entirely in code: a ListView whose AccountAboutAdapter
 * supplies both the rows and the row-click handling is set as the whole content view.
 */
package com.seldalia.cloudbrush3.me;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.about.AccountAboutAdapter;

import android.os.Bundle;
import android.widget.ListView;

import com.seldalia.cloudbrush3.R;

public class ContactUsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置标题
        initToolbar(R.string.about_copyright);

        // 设置内容：列表，适配器同时处理条目点击
        AccountAboutAdapter aboutAdapter = new AccountAboutAdapter(this);
        // The list is created directly instead of inflated, so this screen has no layout resource.
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xff1a1c20);
        listView.setAdapter(aboutAdapter);
        listView.setOnItemClickListener(aboutAdapter);
        setContentView(listView);
    }
}
