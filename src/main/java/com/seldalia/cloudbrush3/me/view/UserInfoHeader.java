/*
 * Shows the logged-in user's avatar, nickname, ID and VIP status, plus an action button, all read
 * from UserHelper. The memberCenter flag, combined with login state, decides which fields show and
 * where header and button clicks lead. refreshView rebuilds every field; it runs at construction,
 * when setForMemberCenter is called, and when a type-3 EventMessage arrives. Bus registration
 * follows attach and detach.
 */
package com.seldalia.cloudbrush3.me.view;

import app.util.ResourceUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.me.UserActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.request.RequestOptions;

public class UserInfoHeader extends FrameLayout {

    public final Context context;
    public final AppCompatImageView avatarView;
    public final TextView nameView;
    public final TextView vipText;
    public final TextView idText;
    public final ImageView vipIcon;
    public final Button actionButton;
    /**
     * Defaults to false; change it through setForMemberCenter so that the view is redrawn.
     */
    public boolean memberCenter = false;

    public UserInfoHeader(@NonNull Context context) {
        this(context, null);
    }

    public UserInfoHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false still creates layout params from this parent for root;
        // addView then uses those params.
        final View root = layoutInflater.inflate(R.layout.widget_user_info_header, this, false);
        this.addView(root);
        LinearLayout wrapper = root.findViewById(R.id.info_wrapper);
        avatarView = wrapper.findViewById(R.id.avatar_image_view);
        nameView = wrapper.findViewById(R.id.name_view);
        vipText = wrapper.findViewById(R.id.vip_text_view);
        idText = wrapper.findViewById(R.id.id_text_view);
        vipIcon = wrapper.findViewById(R.id.vip_icon_view);
        actionButton = wrapper.findViewById(R.id.action_btn);
        // Starts visible; refreshView may hide it again depending on mode and VIP state.
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this::onActionClick);
        wrapper.setClickable(true);
        wrapper.setOnClickListener(this::onHeaderClick);
        // 初始化 VIP 标签信息
        this.refreshView();
    }

    /**
     * True only when the header is in member-center mode and a user is logged in.
     */
    public final boolean isVipMode() {
        return this.memberCenter && UserHelper.isLoggedIn();
    }

    public final void onActionClick(View view) {
        this.toggleLogin();
    }

    /**
     * There are three cases. In member-center mode, a logged-in user goes to UserActivity and a
     * logged-out user goes to login. Outside member-center mode the member center opens whatever
     * the login state.
     */
    public final void onHeaderClick(View view) {
        if (isVipMode()) {
            UserActivity.launch();
        } else if (memberCenter) {
            UserHelper.startLoginActivity(context, false);
        } else {
           // 在其他页面，则打开会员中心页面
            UserHelper.openMemberCenter(context);
        }
    }

    /**
     * A logged-in user opens the member center and anyone else is sent to login; nothing is logged
     * out here.
     */
    public final void toggleLogin() {
        boolean isLoggedIn = UserHelper.isLoggedIn();
        if (isLoggedIn) {
            UserHelper.openMemberCenter(context);
        } else {
            // 登录
            UserHelper.startLoginActivity(context, false);
        }
    }

    public final void refreshView() {

        if (avatarView == null) {
            return;
        }

        // Without user info the method returns early and the views keep their previous or inflated
        // state. The logged-out branch below therefore runs only when user info exists but
        // isLoggedIn is false.
        if (UserHelper.getUserInfo() == null) {
            return;
        }

        String nickName = UserHelper.getNickName();

        // Caps the displayed nickname at 18 characters; a 20-character name shows its first 18.
        if (nickName != null && nickName.length() > 18) {
            nickName = nickName.substring(0, 18);
        }

        String headImage = UserHelper.getHeadImage();
        final String vipDate = UserHelper.getUserInfo().getVip_time();

        final long userId = UserHelper.getUserId();
        // A user ID of 0 shows nothing, and 12345 shows "(ID:12345)".
        String uid = userId == 0L ? "" : ("(ID:" + userId + ")");

        // vipFlag also requires a non-empty date, which keeps the split(" ") below from running on
        // null.
        boolean vipFlag = UserHelper.isVipFlag() && !StringUtils.isEmpty(vipDate);

        boolean vipEffect = UserHelper.isVipActive();

        boolean isLoggedIn = UserHelper.isLoggedIn();

        // 设置 vip_icon 的图片
        vipIcon.setImageResource(vipEffect ? R.drawable.icon_user_vip_active : R.drawable.icon_user_vip_inactive);

        // 设置 ID
        idText.setText(uid);
        // The ID line is shown only in VIP mode.
        idText.setVisibility(this.isVipMode() ? View.VISIBLE : View.GONE);

        // 针对个人中心，隐藏 actionButton
        actionButton.setVisibility(this.isVipMode() ? View.GONE : View.VISIBLE);

        if (isLoggedIn) {
            // 设置昵称
            nameView.setText(nickName);

            // The renewal suffix is appended only when VIP is active and the header is in VIP
            // mode.
            final String fullStop = vipEffect && this.isVipMode() ? "，续费后将顺延" : "";
            // 设置 VIP 有效期
            vipText.setText(vipFlag ? "VIP有效期：" + vipDate.split(" ")[0] + fullStop : ResourceUtils.getString2(R.string.user_vip_not_open));
            // The date text turns grey (0xff747474) only when a VIP date exists but isVipActive is
            // false. Otherwise it uses the sangeLight color.
            vipText.setTextColor(!vipFlag || vipEffect ? ResourceUtils.getColor2(R.color.sangeLight) : 0xff747474);
            // 设置按钮状态
            actionButton.setText(vipEffect ? R.string.user_action_vip_center : R.string.user_action_vip_open);

            // Outside VIP mode with an active VIP, this overrides the earlier visibility: the
            // button shows only when the VIP is expiring soon.
            if (!this.isVipMode() && vipEffect) {
                actionButton.setVisibility(UserHelper.isVipExpiringSoon() ? View.VISIBLE : View.GONE);
            }
        } else {
            // 设置昵称
            nameView.setText(R.string.user_action_login_register);
            vipText.setText(ResourceUtils.getString2(R.string.user_vip_not_open));
            actionButton.setText(R.string.now_login);
        }
        // 设置头像
        Glide.with(context).load(headImage).apply(RequestOptions.centerCropTransform()).into(avatarView);
    }

    /**
     * Delivered on the main thread, so refreshView can touch views; only events of type 3 cause a
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage event) {
        if (event.getType() == 3) {
            this.refreshView();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects a second register of the same subscriber, so the check guards against
        // repeated attaches.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration on attach, so a detached header stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the mode and redraws at once, because visibility, texts and click targets all depend
     * on it.
     */
    public void setForMemberCenter(boolean self) {
        this.memberCenter = self;
        this.refreshView();
    }
}
