/*
 * Shows one switch bound to PushSettings' smart-push closed flag: the stored flag sets the switch
 * when the screen opens, and each toggle writes the new state straight back.
 */
package com.seldalia.cloudbrush3.me;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.support.PushSettings;
import app.util.ActivityStarter;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.seldalia.cloudbrush3.R;

/**
 * 消息设置
 */
public class MessageSettingActivity extends BaseActivity {
    public static void start(Context context) {
        // The context argument is not used; ActivityStarter launches by class.
        ActivityStarter.startActivity(MessageSettingActivity.class);
    }

    public SwitchCompat messageSwitch;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("隐私设置");
        setContentView(R.layout.activity_message_setting);

        messageSwitch = findViewById(R.id.message_switch);
        messageSwitch.setOnCheckedChangeListener(MessageSettingActivity::onSwitchChanged);

        // Runs after the listener is attached, so any change in checked state here writes the same
        // stored value back.
        refreshSwitchState();
    }

    public static void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Switch on means smart push is closed, matching the value read in refreshSwitchState.
        PushSettings.setSmartPushClosed(isChecked);
    }

    private void refreshSwitchState() {
        boolean isOn = PushSettings.isSmartPushClosed();
        messageSwitch.setChecked(isOn);
    }

}
