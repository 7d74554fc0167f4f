/*
 * Shows DictLiteFragment full-screen inside a FrameLayout that is built in code, with the action
 * bar hidden; the start method opens this screen from any Activity.
 */
package com.seldalia.cloudbrush3.dict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldalia.cloudbrush3.common.BaseActivity;
import com.seldalia.cloudbrush3.dict.fragment.DictLiteFragment;

public class DictLiteActivity extends BaseActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DictLiteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    @SuppressLint("ResourceType")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        FrameLayout frameLayout = new FrameLayout(this);
        // The id 10 is the container id later passed to add, so both must change together.
        frameLayout.setId(10);
        setContentView(frameLayout);
        // After recreation, the fragment manager restores the fragment into the container with
        // this same id, which is why the layout is created before returning.
        if (savedInstanceState != null) {
            return;
        }
        DictLiteFragment dictLiteFragment = DictLiteFragment.newInstance();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is created and added only when there is no saved state; otherwise the
        // restored fragment is kept.
        fragmentTransaction.add(10, dictLiteFragment);
        fragmentTransaction.commit();
    }

}
