/*
 * Reads a keyword and a type from the Intent and configures a PoetryListView as a dynasty, author
 * or tag list. The keyword also becomes the title.
 */
package com.seldalia.cloudbrush3.poetry;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.AppContext;

import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.poetry.view.PoetryListView;

/**
 * 按关键词与类型展示诗词列表的界面
 */
public class PoetryListActivity extends BaseActivity {

    public final static String EXTRA_KEYWORD = "keyword";
    public final static String EXTRA_TYPE = "type";

    /**
     * @param keyword 查询关键词，同时作为界面标题
     * @param type 类型[2:朝代；6:作者；其他:标签]
     */
    public static void start(String keyword, int type) {
        Application context = AppContext.get();
        Intent intent = new Intent(context, PoetryListActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_TYPE, type);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setToolbarTitle("");
        super.onCreate(savedInstanceState);
        // 参数解析
        Intent intent = getIntent();
        if (intent == null) {
            // With no Intent, no list view is created or shown.
            return;
        }
        String keyword = intent.getStringExtra(EXTRA_KEYWORD);
        // A missing type reads as 0 and falls to the default tag branch.
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        // 创建列表视图
        PoetryListView listView = new PoetryListView(this);

        // 根据参数类型，创建对应的布局
        switch (type) {
            case 2:
                // 朝代相关
                listView.setDynasty(keyword);
                break;
            case 6:
                // 作者相关
                listView.setAuthor(keyword);
                break;
            // Type 1, and any value other than 2 or 6, is treated as a tag search.
            case 1:
            default:
                // 标签相关
                listView.setTags(keyword);
                break;
        }
        // The keyword is used directly as the screen title.
        setTitle(keyword);
        setContentView(listView);
        listView.setActivity(this);
        listView.scrollToTop();
    }
}
