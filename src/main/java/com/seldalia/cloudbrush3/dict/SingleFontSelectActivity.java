/*
 * Hosts a DictFragment for picking a word and hands the pick back to the calling activity. A
 * caller launches it through start, which puts the keyword, font id and both option parcelables
 * into the intent and uses startActivityForResult with REQUEST_CODE. The fragment calls back
 * onPick, which returns the word and option with RESULT_OK and finishes. The caller then passes
 * its onActivityResult arguments to getResultWord and getResultOption.
 */
package com.seldalia.cloudbrush3.dict;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.dict2.DictFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategorySearchOption;

import androidx.annotation.Nullable;

public class SingleFontSelectActivity extends BaseActivity implements DictFragment.BrushPickListener {
    public static final int REQUEST_CODE = 10;
    public static final String EXTRA_KEYWORD = "keyword";
    public final static String RESULT_EXTRA_WORD = "RESULT_KEY_WORD";
    public final static String RESULT_EXTRA_OPTION = "RESULT_KEY_OPTION";
    public final static String EXTRA_SEARCH_OPTION = "PARAM_SEARCH_OPTION";
    public final static String EXTRA_OPTION = "PARAM_OPTION";
    public static final String EXTRA_FONT_ID = "fontId";

    /**
     * Returns null unless the result has this screen's request code, RESULT_OK and data, so
     * callers can pass every onActivityResult through unchanged.
     */
    @Nullable
    public static DictCategoryOption getResultOption(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null)
            return data.getParcelableExtra(RESULT_EXTRA_OPTION);
        return null;
    }

    /**
     * Same gate as getResultOption, but reads the key onPick stores the word under.
     */
    @Nullable
    public static SingleEvlaBex getResultWord(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null)
            return data.getParcelableExtra(RESULT_EXTRA_WORD);
        return null;
    }

    /**
     * The pick arrives in the given activity's onActivityResult. Null options are stored as null
     * extras and read back as null.
     */
    public static void start(Activity activity, String keyword, int fontId, @Nullable DictCategorySearchOption searchOption, @Nullable DictCategoryOption option) {
        Intent intent = new Intent(activity, SingleFontSelectActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        intent.putExtra(EXTRA_FONT_ID, fontId);
        intent.putExtra(EXTRA_SEARCH_OPTION, searchOption);
        intent.putExtra(EXTRA_OPTION, option);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Called by the hosted DictFragment; writes both values under the keys the static getters
     * read, then closes the screen.
     */
    @Override
    public void onPick(SingleEvlaBex model, DictCategoryOption option) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_WORD, model);
        intent.putExtra(RESULT_EXTRA_OPTION, option);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initStatusBar();

        FrameLayout frameLayout = new FrameLayout(this);
        // REQUEST_CODE (10) doubles as the container's view id, which the transaction below
        // targets; the ResourceType suppression covers using this literal as an id.
        frameLayout.setId(REQUEST_CODE);
        setContentView(frameLayout);

        Intent intent = getIntent();
        // On recreation the fragment manager restores the fragment added earlier, so adding it
        // again would stack a second copy.
        if (intent == null || savedInstanceState != null)
            return;

        // The literal keys equal EXTRA_SEARCH_OPTION and EXTRA_OPTION; a missing font id arrives
        // as -1.
        DictFragment dictFragment = DictFragment.newInstance(intent.getStringExtra(EXTRA_KEYWORD), intent.getIntExtra(EXTRA_FONT_ID, -1),
                intent.getParcelableExtra("PARAM_SEARCH_OPTION"), intent.getParcelableExtra("PARAM_OPTION"));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(REQUEST_CODE, dictFragment);
        fragmentTransaction.commit();
    }
}
