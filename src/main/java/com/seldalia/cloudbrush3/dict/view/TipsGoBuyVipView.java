/*
 * A hidden banner that slides up into view with a message, either at once or after a delay, and
 * hides when tapped or closed. Tapping the banner opens the member centre before hiding. hide also
 * cancels any pending delayed show, so each show or hide replaces whatever was scheduled.
 */
package com.seldalia.cloudbrush3.dict.view;

import app.util.IntervalTimer;
import app.util.ScreenUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TipsGoBuyVipView extends FrameLayout {

    public IntervalTimer timer;
    public final AppCompatTextView messageView;

    public TipsGoBuyVipView(@NonNull Context context) {
        this(context, null);
    }

    public TipsGoBuyVipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        final View root = LayoutInflater.from(context).inflate(R.layout.tips_goto_buy_vip, this, false);
        addView(root);
        messageView = root.findViewById(R.id.message);
        root.setOnClickListener(v -> onVipClick(context, v));
        root.findViewById(R.id.imageView).setOnClickListener(this::onCloseClick);
    }


    public void showDelayed(@Nullable String message, long delay) {
        hide();
        // Hiding first stops any earlier timer, so only the latest delayed message appears.
        timer = IntervalTimer.startSingle(() -> showMessage(message), delay);
    }

    public void hide() {
        setVisibility(GONE);
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public final void showMessage(String message) {
        show(message);
    }

    public final void onVipClick(Context context, View view) {
        UserHelper.openMemberCenterWithFlag(context, true);
        hide();
    }

    public final void onCloseClick(View view) {
        hide();
    }

    public void show(@Nullable String message) {
        // Also stops any pending timer, so a direct show cancels an earlier showDelayed.
        hide();
        if (message == null) {
            message = "开通会员去广告";
        }
        messageView.setText(message);
        setVisibility(VISIBLE);

        // Starts transparent and 50 dp lower, then animates up to its resting place at full
        // opacity over 600 ms.
        setAlpha(0);
        setTranslationY(ScreenUtils.dpToPx(50.0F));
        animate().setDuration(600).alpha(1).translationY(0);
    }
}
