/*
 * Holds the signed-in user's profile and login state, and the prompts that lead to login and VIP
 * purchase. The profile is stored as JSON in preferences and kept in the static cachedUserInfo.
 * getUserInfo fills that cache lazily; saveUserInfo overwrites the stored JSON and the cache, then
 * posts an EventMessage. The current and last login types live under their own preference keys,
 * and isLoggedIn depends only on whether the current type is "uuid". The VIP checks compare
 * vip_time, parsed as "yyyy-MM-dd HH:mm:ss", with the time from AppBootstrap.getElapsedMillis().
 */
package com.seldalia.cloudbrush3.util;

import app.core.AppBootstrap;
import app.util.AppLog;
import app.util.PrefsUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.seldalia.cloudbrush3.me.LoginActivity;
import com.seldalia.cloudbrush3.me.MemberCenterActivity;

import androidx.annotation.Nullable;

import event.EventMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

public class UserHelper {

    /**
     * Loaded on demand by getUserInfo and replaced by saveUserInfo. Static code elsewhere can also
     * assign it directly.
     */
    public static UserInfo cachedUserInfo;

    public static String tag = "UserHelper";

    //用户信息
    public static final String userInfoKey = "SP_KEY_USER_INFO";

    public static final String currentLoginTypeKey = "CURRENT_LOGIN_TYPE";
    public static final String lastLoginTypeKey = "LAST_LOGIN_TYPE";

    public static final String uuidType = "uuid";

    public static final String phoneType = "phone";

    public static final String wechatType = "wechat";

    public static final String wxwebType = "wxweb";

    /** VIP判定：到期时间晚于当前时间即为会员 */
    public static boolean isVipActive() {
        // With no profile, an empty vip_time or a vip_time that fails to parse, the user is never
        // treated as VIP.
        if (null == getUserInfo()) {
            return false;
        }

        String vipExpTimeStr = getUserInfo().getVip_time();

        if(StringUtils.isEmpty(vipExpTimeStr)){
            return false;
        }

        try {
            Date expDate = new Date(AppBootstrap.getElapsedMillis());;
            Date tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(vipExpTimeStr);
            // Active only while the expiry is strictly later. An expiry equal to the reference
            // time already counts as lapsed.
            return expDate.before(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isVipFlag(){
        if(null == getUserInfo()){
            return false;
        }
        // Reads only the server's vip field and does not check vip_time.
        return 1 == getUserInfo().getVip();
    }

    public static boolean isLoggedIn() {
        String loginType = UserHelper.getCurrentLoginType();

        // getCurrentLoginType defaults to "uuid", so a device that never called setLoginType
        // counts as logged out.
        return !loginType.equals(UserHelper.uuidType);
    }

    public static boolean isVipExpiringSoon() {
        // 20 days in milliseconds: 20 × 24 × 60 × 60 × 1000 = 1,728,000,000. The L suffix makes
        // the product long.
        return isVipExpiringWithin(20 * 24 * 60 * 60 * 1000L);
    }

    /**
     * Returns true when the expiry falls at or before the reference time plus interval. For
     * example, an expiry 10 days ahead with a 20-day interval gives true, and an expiry 30 days
     * ahead gives false. Missing data or a parse failure also gives true, the opposite default
     * from isVipActive.
     */
    public static boolean isVipExpiringWithin(long interval) {
        if (null == getUserInfo()) {
            return true;
        }

        String vipExpTimeStr = getUserInfo().getVip_time();

        if(StringUtils.isEmpty(vipExpTimeStr)){
            return true;
        }
        try {
            Date expDate = new Date(AppBootstrap.getElapsedMillis() + interval);
            Date tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .parse(vipExpTimeStr);
            return  !expDate.before(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 手机号是否绑定
     */
    public static boolean isPhoneBound() {
        UserInfo userInfo = getUserInfo();
        if(null == userInfo){
            return false;
        }
        // Treats a null phone and an empty phone alike as unbound.
        return !StringUtils.isEmpty(userInfo.getPhone());
    }

    /**
     * Returns 0 when no profile is stored.
     */
    public static long getUserId() {
        if (null == getUserInfo()) {
            return 0;
        }
        return getUserInfo().getId();
    }

    public static String getUserName(){
        if (null == getUserInfo()) {
            return "";
        }
        return getUserInfo().getName();
    }

    public static String getNickName(){
        if(null == getUserInfo()){
            return "";
        }

        return getUserInfo().getNick_name();
    }

    public static String getHeadImage(){
        if(null == getUserInfo()){
            return null;
        }

        return getUserInfo().getHead_image();
    }

    public static UserInfo getUserInfo() {
        // Reads preferences only while the cache is null. A stored string that fails to parse is
        // logged and leaves the cache null, so the next call reads and parses it again.
        if (cachedUserInfo == null) {
            String userInfoStr = PrefsUtils.getString3(userInfoKey, null);
            if (!StringUtils.isEmpty(userInfoStr)) {
                try {
                    cachedUserInfo = JSON.parseObject(userInfoStr, UserInfo.class);
                } catch (Exception e) {
                    AppLog.logError(tag, e.getMessage());
                }
            }
        }

        return cachedUserInfo;
    }

    /**
     * The last login type is updated only for types other than "uuid". After falling back to
     * "uuid", getLastLoginType still reports the last real login method.
     */
    public static void setLoginType(String loginType){
        PrefsUtils.putValue(currentLoginTypeKey, loginType);
        if(!StringUtils.equals(loginType, uuidType)){
            PrefsUtils.putValue(lastLoginTypeKey, loginType);
        }
    }

    public static String getCurrentLoginType(){
        return PrefsUtils.getString3(currentLoginTypeKey, uuidType);
    }

    public static String getLastLoginType(){
        return PrefsUtils.getString3(lastLoginTypeKey, uuidType);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        // The preferences are written before the cache and before the event is posted. Subscribers
        // that react to the event therefore read the new profile from getUserInfo.
        PrefsUtils.putValue(userInfoKey, JSON.toJSON(userInfo));
        cachedUserInfo = userInfo;

        //广播用户信息变化
        EventMessage eventMessage = EventMessage.of(3);
        // Goes to every registered EventMessage subscriber, such as
        // ArticleListAdapter.handleBaseEventInMainThread, with code 3.
        EventBus.getDefault().post(eventMessage);
    }

    public static void startLoginActivity(Context context, boolean ifCheckAndBuyVip) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is set because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("PARAMS_IF_CHECK_AND_BUY_VIP", ifCheckAndBuyVip);
        context.startActivity(intent);
    }

    /**
     * 打开会员中心
     */
    public static void openMemberCenter(Context context) {
        openMemberCenterWithFlag(context, false);
    }

    /**
     * 打开会员中心
     */
    public static void openMemberCenterWithFlag(Context context, boolean ifCheckAndBuyVip) {
        // The context argument is not passed on; MemberCenterActivity starts itself and receives
        // only the flag.
        MemberCenterActivity.startWithReturnFlag(ifCheckAndBuyVip);
    }

    public static void showVipDialogForTopActivity(){
        // If the top activity is missing or is not an AppCompatActivity, no dialog is shown.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity instanceof AppCompatActivity) {
            showVipDialog((AppCompatActivity) activity, null);
        }
    }

    public static void showVipDialog(AppCompatActivity activity, @Nullable String message) {
        // A null or empty message falls back to the default VIP prompt.
        if (StringUtils.isEmpty(message)) {
            message = "这是VIP会员专享功能，立即开通VIP会员吗？";
        }

        // The dialog cannot be cancelled by touching outside it. It closes only through one of its
        // two buttons.
        MessageDialog.build(activity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setOkButton("立即开通", (baseDialog, v) -> UserHelper.onVipConfirmClick(activity, baseDialog, v))
                .setCancelButton("以后再说")
                .show();
    }

    /**
     * Opens the member center with the check-and-buy flag set to true. The boolean result is
     * handed back to the dialog library as the button callback's return value.
     */
    public static boolean onVipConfirmClick(AppCompatActivity activity, BaseDialog baseDialog, View v) {
        openMemberCenterWithFlag(activity, true);
        return false;
    }

    public static void showLoginDialog(AppCompatActivity activity, @Nullable String message) {
        if (StringUtils.isEmpty(message)) {
            message = "该操作需要登录，是否立即登录？";
        }

        MessageDialog.build(activity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setOkButton("立即登录", (baseDialog, v) -> UserHelper.onLoginConfirmClick(activity, baseDialog, v))
                .setCancelButton("以后再说")
                .show();
    }

    /**
     * Opens login with the check-and-buy flag set to false. The boolean result is handed back to
     * the dialog library as the button callback's return value.
     */
    public static boolean onLoginConfirmClick(AppCompatActivity activity, BaseDialog baseDialog, View v) {
        startLoginActivity(activity, false);
        return false;
    }

    /**
     * Uses the name saved by setContributeAuthor. If none is saved or it is empty, it falls back
     * to the profile nickname, which is "" when no profile is stored.
     */
    public static String getContributeAuthor(Context context) {
        String customName = context
                .getSharedPreferences("cloudbrush", Context.MODE_PRIVATE)
                .getString("CONTRIBUTE_AUTHOR", "");
        if (StringUtils.isEmpty(customName)) {
            customName = getNickName();
        }
        return customName;
    }

    public static void setContributeAuthor(Context context, String name) {
        // apply() writes asynchronously, although a following getContributeAuthor in the same
        // process already sees the new value.
        context
                .getSharedPreferences("cloudbrush", Context.MODE_PRIVATE)
                .edit()
                .putString("CONTRIBUTE_AUTHOR", name)
                .apply();
    }


    // Aliases used by callers in other areas (same behaviour as the named methods).
    public static boolean isVip() {
        return isVipActive();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static String getLoginType() {
        return getCurrentLoginType();
    }

    public static String getAvatar() {
        return getHeadImage();
    }

    public static boolean hasVipRecord() {
        // Requires both the vip flag and a non-empty vip_time. The expiry date itself is not
        // compared.
        return isVipFlag() && getUserInfo() != null && !StringUtils.isEmpty(getUserInfo().getVip_time());
    }

    public static void openVipPage(Context context, boolean ifCheckAndBuyVip) {
        openMemberCenterWithFlag(context, ifCheckAndBuyVip);
    }

    public static void buyVip(Context context) {
        openMemberCenterWithFlag(context, true);
    }

    public static void showVipPrompt() {
        showVipDialogForTopActivity();
    }

    public static void toLogin(AppCompatActivity activity, @Nullable String message) {
        showLoginDialog(activity, message);
    }

    public static void refresh() {
        // Asks SessionManager for the user info and ignores both the error and the result passed
        // to the callback.
        app.dict.remote.SessionManager.getUserInfo((error, result) -> {
        });
    }

    @NoArgsConstructor
    @Getter
    @Setter
    public static class UserInfo {
        private long id;
        private String head_image;
        private String name;
        private String nick_name;
        private int sex;
        private String bg;
        private String verified;
        private int vip;
        private int role_id;
        private String created_at;
        private String updated_at;
        private String user_sync;
        private int white_status1;
        private String phone;
        private String wx_head_image;
        private String wx_nick_name;
        private String avatar;
        private String location;
        private String bio;
        private String email;
        private String extra;
        /**
         * Expiry as text in "yyyy-MM-dd HH:mm:ss". A value in any other format makes the VIP
         * checks take their parse-failure branch.
         */
        private String vip_time;
        private int bindWechat;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getHead_image() {
            return head_image;
        }

        public void setHead_image(String head_image) {
            this.head_image = head_image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getBg() {
            return bg;
        }

        public void setBg(String bg) {
            this.bg = bg;
        }

        public String getVerified() {
            return verified;
        }

        public void setVerified(String verified) {
            this.verified = verified;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public int getRole_id() {
            return role_id;
        }

        public void setRole_id(int role_id) {
            this.role_id = role_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getUser_sync() {
            return user_sync;
        }

        public void setUser_sync(String user_sync) {
            this.user_sync = user_sync;
        }

        public int getWhite_status1() {
            return white_status1;
        }

        public void setWhite_status1(int white_status1) {
            this.white_status1 = white_status1;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getWx_head_image() {
            return wx_head_image;
        }

        public void setWx_head_image(String wx_head_image) {
            this.wx_head_image = wx_head_image;
        }

        public String getWx_nick_name() {
            return wx_nick_name;
        }

        public void setWx_nick_name(String wx_nick_name) {
            this.wx_nick_name = wx_nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getBio() {
            return bio;
        }

        public void setBio(String bio) {
            this.bio = bio;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getVip_time() {
            return vip_time;
        }

        public void setVip_time(String vip_time) {
            this.vip_time = vip_time;
        }

        public int getBindWechat() {
            return bindWechat;
        }

        public void setBindWechat(int bindWechat) {
            this.bindWechat = bindWechat;
        }
    }

    @Keep
    public static class UserCollectInfo {

      public int count;

    }
}
