package com.seldalia.cloudbrush3.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.seldalia.cloudbrush3.R;

@SuppressLint("Registered")
public class BaseActivity extends com.dalvevel.cloudbrushcore.activity.BaseActivity {
  public AppCompatTextView titleView;
  public ActionBar actionBar;

  /** Aliases of activity/context under the names some subclasses use; set in onCreate. */
  public BaseActivity hostActivity;
  public BaseActivity mActivity;
  public Context mContext;

  /**
   * The title button first asks onTitleBackPressed, then handleBackPressed; when neither consumes
   * the tap, the activity finishes.
   */
  private void onNavBackClick(View view) {
    if (onTitleBackPressed() || handleBackPressed()) {
      return;
    }
    finish();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    hostActivity = this;
    mActivity = this;
    mContext = this;
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow follows the same rule as the nav button. It always returns true so the
      // superclass does not handle it again.
      case android.R.id.home:
        if (handleBackPressed()) {
          return true;
        }
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBackPressed() {
    if (handleBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  /**
   * Back hook of the system back key, the up arrow and btn_nav_back. True = consumed, the activity
   * stays open.
   */
  public boolean handleBackPressed() {
    return needAgreementCheck();
  }

  /** Called for the title back button only, before handleBackPressed. True = consumed. */
  public boolean onTitleBackPressed() {
    return false;
  }

  /** Screens that must settle the user agreement before leaving answer true (and handle it). */
  public boolean needAgreementCheck() {
    return false;
  }

  public boolean isShareEnabled() {
    return true;
  }

  public void setupNavBack() {
    // The layout must contain btn_nav_back, otherwise findViewById returns null and this call
    // throws.
    findViewById(R.id.btn_nav_back).setOnClickListener(view -> onNavBackClick(view));
  }

  /** Status-bar colour and flags; needs no view, so it may run before setContentView. */
  public void initStatusBar() {
    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.toolbar_bg));
  }

  /** Runs before setContentView: the status bar. */
  public void beforeSetContentView() {
    initStatusBar();
  }

  /** Runs after setContentView: the title bar. */
  public void afterSetContentView() {
    initTitleBar();
  }

  /**
   * After setContentView: R.id.toolbar becomes the action bar (with the up arrow) and btn_nav_back
   * goes to the back hooks; either may be missing from the layout.
   */
  public void initTitleBar() {
    initToolbar(R.id.toolbar);
    View navBack = findViewById(R.id.btn_nav_back);
    if (navBack != null) {
      navBack.setOnClickListener(view -> onNavBackClick(view));
    }
  }

  /**
   * As initTitleBar(); the given view is taken as the toolbar when it is one, or as the title
   * view.
   */
  public void initTitleBar(@IdRes int viewId) {
    initTitleBar();
    View view = findViewById(viewId);
    if (view instanceof Toolbar) {
      initToolbar(viewId);
    } else if (view instanceof AppCompatTextView) {
      titleView = (AppCompatTextView) view;
    }
  }

  /**
   * Sets up the action bar with the up arrow. res may be the id of a Toolbar in the layout (it
   * becomes the action bar), a string resource (the title), or 0 (the window's action bar).
   * Subclasses override it to restyle the bar (call super first).
   */
  public void initToolbar(int res) {
    CharSequence title = null;
    if (res != 0) {
      String type = getResources().getResourceTypeName(res);
      if ("id".equals(type)) {
        View view = findViewById(res);
        if (view instanceof Toolbar) {
          try {
            setSupportActionBar((Toolbar) view);
          } catch (IllegalStateException e) {
            // The theme already supplies a window action bar; that one stays in use.
          }
        }
      } else if ("string".equals(type)) {
        title = getString(res);
      }
    }
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      // The up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    if (title != null) {
      setTitle(title);
    }
  }

  /** Shows the title in the action bar and the title view, with the back arrow wired. */
  public void setToolbarTitle(String title) {
    if (actionBar == null) {
      initToolbar(0);
    }
    setTitle(title);
  }

  @Override
  public boolean shouldFixFontScale() {
    return true;
  }

  public void bindTitleView(@IdRes int id) {
    titleView = findViewById(id);
  }

  @Override
  public void setTitle(int titleId) {
    super.setTitle(titleId);
    // actionBar is assigned by hideActionBar, showActionBarTitle or initToolbar. Before any runs,
    // only the window title and titleView change.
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
