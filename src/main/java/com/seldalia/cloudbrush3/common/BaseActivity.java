package com.seldalia.cloudbrush3.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

@SuppressLint("Registered")
public class BaseActivity extends com.dalvevel.cloudbrushcore.activity.BaseActivity {
  public AppCompatTextView titleView;
  public ActionBar actionBar;

  /**
   * When shouldFinishOnNavBack returns true, the tap is consumed and the activity stays open. The
   * default false lets finish run.
   */
  private void onNavBackClick(View view) {
    if (shouldFinishOnNavBack()) {
      return;
    }
    finish();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow follows the same rule as the nav button. It always returns true so the
      // superclass does not handle it again.
      case android.R.id.home:
        if (shouldFinishOnNavBack()) {
          return true;
        }
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public void setupNavBack() {
    // The layout must contain btn_nav_back, otherwise findViewById returns null and this call
    // throws.
    findViewById(R.id.btn_nav_back).setOnClickListener(view -> onNavBackClick(view));
  }

  public boolean shouldFinishOnNavBack() {
    return false;
  }

  @Override
  public boolean shouldResetFontScale() {
    return true;
  }

  public void bindTitleView(@IdRes int id) {
    titleView = findViewById(id);
  }

  @Override
  public void setTitle(int titleId) {
    super.setTitle(titleId);
    // actionBar is assigned only by hideActionBar or showActionBarTitle. Before either runs, only
    // the window title and titleView change.
    if (actionBar != null) {
      actionBar.setTitle(titleId);
    }
    if (titleView != null) {
      titleView.setText(titleId);
    }
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  public void hideActionBar() {
    // The reference is kept even while hidden, so setTitle still writes to it.
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.hide();
    }
  }

  public void showActionBarTitleRes(@StringRes int id) {
    showActionBarTitle(getString(id));
  }

  public void showActionBarTitle(String title) {
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(title);
    }
  }
}
