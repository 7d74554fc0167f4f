/*
 * Shows the phone number already bound, read from UserHelper's user info, and a button that opens
 * BindPhoneActivity and closes this screen.
 */
package com.seldalia.cloudbrush3.me;

import app.util.ActivityStarter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

public class ChangeBindPhoneActivity extends BaseActivity {
    private void onChangePhoneClick(View v) {
        // BindPhoneActivity reads the bound state itself, so with a phone already bound it opens
        // in change mode. Finishing here keeps this screen from staying under it.
        BindPhoneActivity.launch();
        this.finish();
    }

    public static void launch() {
        Application app = AppContext.getApplication();
        ActivityStarter.startActivity(new Intent(app, ChangeBindPhoneActivity.class));
    }

    @Override
    @SuppressLint({"SetTextI18n"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_change_bind_phone);
        this.setToolbarTitle("手机号");
        AppCompatTextView phoneView = (AppCompatTextView) this.findViewById(R.id.already_bind_phone);
        // getUserInfo must return non-null here. A missing phone is concatenated as the text
        // "null".
        phoneView.setText("已绑定手机号: " + UserHelper.getUserInfo().getPhone());
        this.findViewById(R.id.bind_phone_button).setOnClickListener((View v) -> {
            this.onChangePhoneClick(v);
        });
    }
}
