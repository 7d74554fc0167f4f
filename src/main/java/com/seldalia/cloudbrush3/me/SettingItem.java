/*
 * Row model for settings lists. Each item holds a title, an optional subtitle, a SettingAction
 * naming what the row does, and a visibility flag. Static factories build the standard rows,
 * taking text either from string resources through the given Context or from fixed strings. Every
 * factory except createVersion builds a visible row.
 */
package com.seldalia.cloudbrush3.me;

import android.content.Context;

import com.seldalia.cloudbrush3.R;

public class SettingItem {
    public enum SettingAction {
        ACTION_NONE,
        ACTION_VERSION,
        ACTION_CHANGE_NAME,
        ACTION_BIND_WX,
        ACTION_BIND_PHONE,
        ACTION_ABOUT,
        ACTION_RATE,
        ACTION_AUTHOR, ACTION_CHECK_UPDATE, CONTACT_EMAIL, WEIXIN_GROUP,
        WEIXIN_NUMBER, WRITTEN_OFF, PROTOCOL_USER,
        PROTOCOL_PRI,
        HELP_AND_FEEDBACK,
    WEB_QUESTION, FEEDBACK,
        MESSAGE_SETTING, USER_INFO_COLLECT, SDK_INFO_COLLECT;

        /**
         * Returns a new array on each call, listing all 21 constants in declaration order, the
         * same content as values(). A new constant must be added here too, or it will be absent
         * from the result.
         */
        public static SettingAction[] allActions() {
            return new SettingAction[]{
                    SettingAction.ACTION_NONE, SettingAction.ACTION_VERSION, SettingAction.ACTION_CHANGE_NAME,
                    SettingAction.ACTION_BIND_WX,
                    SettingAction.ACTION_BIND_PHONE, SettingAction.ACTION_ABOUT,
                    SettingAction.ACTION_RATE, SettingAction.ACTION_AUTHOR,
                    SettingAction.ACTION_CHECK_UPDATE, SettingAction.CONTACT_EMAIL, SettingAction.WEIXIN_GROUP,
                    SettingAction.WEIXIN_NUMBER, SettingAction.WRITTEN_OFF, SettingAction.PROTOCOL_USER,
                    SettingAction.PROTOCOL_PRI, SettingAction.HELP_AND_FEEDBACK, SettingAction.WEB_QUESTION, SettingAction.FEEDBACK,
                    SettingAction.MESSAGE_SETTING, SettingAction.USER_INFO_COLLECT, SettingAction.SDK_INFO_COLLECT
            };
        }
    }

    public String title;
    public String subtitle;
    public SettingAction action;
    /**
     * Set from the constructor parameter named enabled. It is true for every three-argument
     * construction and false for the two-argument one.
     */
    public boolean visible;

    public static SettingItem createAbout(Context context) {
        return new SettingItem(context.getResources().getString(R.string.nav_about),
                null, SettingAction.ACTION_ABOUT);
    }

    public static SettingItem createAuthor(Context context) {
        // Titled with the feedback string resource but tagged ACTION_AUTHOR, which keeps it
        // distinct from createFeedback, whose action is FEEDBACK.
        return new SettingItem(context.getResources().getString(R.string.nav_feedback), null, SettingAction.ACTION_AUTHOR);
    }

    public static SettingItem createCheckUpdate(Context context) {
        return new SettingItem(context.getResources().getString(R.string.nav_check_update), null, SettingAction.ACTION_CHECK_UPDATE);
    }

    public static SettingItem createRate(Context context) {
        return new SettingItem(context.getResources().getString(R.string.nav_rate), null, SettingAction.ACTION_RATE);
    }

    public static SettingItem createVersion(Context context) {
        // The only factory row that starts hidden: false goes to the four-argument constructor,
        // and the context is unused.
        return new SettingItem("版本", "V2.5.8" + "", SettingAction.ACTION_VERSION, false);
    }

    public static SettingItem createContactEmail(Context context) {
        // The subtitle comes from resources, unlike most rows, whose subtitle is null.
        return new SettingItem(context.getResources().getString(R.string.nav_contact_email), context.getResources().getString(R.string.contact_email), SettingAction.CONTACT_EMAIL);
    }

    public static SettingItem createFeedback(Context context) {
        // The rows from here through createWebQuestion use fixed titles and ignore the context.
        return new SettingItem("意见反馈", null, SettingAction.FEEDBACK);
    }

    public static SettingItem createHelpAndFeedback(Context context) {
        return new SettingItem("帮助与反馈", null, SettingAction.HELP_AND_FEEDBACK);
    }

    public static SettingItem createMessageSetting(Context context) {
        return new SettingItem("隐私设置", null, SettingAction.MESSAGE_SETTING);
    }

    public static SettingItem createPrivacyPolicy(Context context) {
        return new SettingItem("隐私政策", null, SettingAction.PROTOCOL_PRI);
    }

    public static SettingItem createUserAgreement(Context context) {
        return new SettingItem("用户协议", null, SettingAction.PROTOCOL_USER);
    }

    public static SettingItem createSdkInfoCollect(Context context) {
        return new SettingItem("第三方信息共享清单", null, SettingAction.SDK_INFO_COLLECT);
    }

    public static SettingItem createUserInfoCollect(Context context) {
        return new SettingItem("个人信息收集清单", null, SettingAction.USER_INFO_COLLECT);
    }

    public static SettingItem createWebQuestion(Context context) {
        return new SettingItem("常见问题", null, SettingAction.WEB_QUESTION);
    }

    public static SettingItem createWeixinGroup(Context context) {
        return new SettingItem(context.getResources().getString(R.string.nav_weixin_group), context.getResources().getString(R.string.weixin_group), SettingAction.WEIXIN_GROUP);
    }

    public static SettingItem createWeixinNumber(Context context) {
        return new SettingItem(context.getResources().getString(R.string.nav_weixin_number), context.getResources().getString(R.string.weixin_number), SettingAction.WEIXIN_NUMBER);
    }

    public static SettingItem createWriteOff(Context context) {
        return new SettingItem(context.getResources().getString(R.string.nav_write_off), null, SettingAction.WRITTEN_OFF);
    }

    public SettingItem(String title, String subtitle) {
        // Rows with no action start hidden until setVisible(true) is called.
        this(title, subtitle, SettingAction.ACTION_NONE, false);
    }

    public SettingItem(String title, String subtitle, SettingAction action) {
        this(title, subtitle, action, true);
    }

    /**
     * The fourth parameter sets visible, not any separate enabled state.
     */
    public SettingItem(String title, String subtitle, SettingAction action, boolean enabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
        this.visible = enabled;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SettingAction getAction() {
        return this.action;
    }
}
