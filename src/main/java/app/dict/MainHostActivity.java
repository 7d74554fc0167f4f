/*
 * Hosts the dictionary search screen. launch starts the activity, and onCreate sets a bare
 * FrameLayout as its content and adds a DictSearchFragment into it on first creation only.
 */
package app.dict;

import app.dict2.DictSearchFragment;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

public class MainHostActivity extends BaseActivity {

    public static void launch(Activity context) {
        Intent intent = new Intent(context, MainHostActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initWindow();
        FrameLayout rootView = new FrameLayout(MainHostActivity.this);
        // The fragment transaction below targets this literal id, which is why the ResourceType
        // lint check is suppressed.
        rootView.setId(10);
        setContentView(rootView);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }

        DictSearchFragment dictSearchFragment = DictSearchFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(10, dictSearchFragment);
        fragmentTransaction.commit();
    }
}
