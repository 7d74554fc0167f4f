/*
 * Shows the article list for one author: launch puts the author name in the intent under
 * AUTHOR_EXTRA, and onCreate reads it back, shows it as the toolbar title and asks a newly built
 * ArticleListView to search with no keyword and that author.
 */
package com.seldalia.cloudbrush3.tiezi;

import articlelist.ArticleListView;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.AppContext;

public class ArticleForAuthorActivity extends BaseActivity {

    public static final String AUTHOR_EXTRA = "author";

    public static void launch(String author) {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, ArticleForAuthorActivity.class);
        intent.putExtra(AUTHOR_EXTRA, author);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("书法家");
        Intent intent = getIntent();
        String author = intent.getStringExtra(AUTHOR_EXTRA);
        // This replaces the fixed title set just above. A launch without the extra leaves author
        // null, and that null reaches both this call and the search.
        setToolbarTitle(author);

        ArticleListView articleListView = new ArticleListView(context);
        setContentView(articleListView);
        articleListView.setActivity(this);
        articleListView.search(null, author);
    }
}
