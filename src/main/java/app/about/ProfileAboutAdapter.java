/*
 * Builds the list of the settings screen and routes each tap by the row's action. Four actions
 * open a web page whose url comes from a string resource, rate opens the app-store page for this
 * package, check-update only shows a toast, and the other handled actions open in-app screens; an
 * action with no case does nothing. The account write-off row is added only for a logged-in user,
 * and the tap handler checks login again before opening its screen.
 */
package app.about;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.me.ContactUsActivity;
import com.seldalia.cloudbrush3.me.FeedbackActivity;
import com.seldalia.cloudbrush3.me.HelpActivity;
import com.seldalia.cloudbrush3.me.MessageSettingActivity;
import com.seldalia.cloudbrush3.me.SettingItem;
import com.seldalia.cloudbrush3.me.UserInfoCollectActivity;
import com.seldalia.cloudbrush3.me.WrittenOffActivity;
import com.seldalia.cloudbrush3.util.UserHelper;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import java.util.List;

import app.util.ActivityStarter;
import app.util.ResourceUtils;
import app.util.ToastUtils;

/**
 * The settings list of the settings screen (me/AboutActivity).
 */
public class ProfileAboutAdapter extends SettingListAdapter {

    public ProfileAboutAdapter(Activity activity) {
        super(activity);
        refresh();
    }

    @Override
    public void buildItems(List<SettingItem> items) {
        // The order of the adds is the order on screen; refresh drops any row whose isVisible is
        // false.
        items.add(SettingItem.createMessageSetting(activity));
        items.add(SettingItem.createHelpAndFeedback(activity));
        items.add(SettingItem.createFeedback(activity));
        items.add(SettingItem.createWebQuestion(activity));
        items.add(SettingItem.createUserInfoCollect(activity));
        items.add(SettingItem.createSdkInfoCollect(activity));
        items.add(SettingItem.createUserAgreement(activity));
        items.add(SettingItem.createPrivacyPolicy(activity));
        items.add(SettingItem.createAbout(activity));
        items.add(SettingItem.createRate(activity));
        items.add(SettingItem.createCheckUpdate(activity));
        items.add(SettingItem.createVersion(activity));
        // Login state is read when refresh runs, so this row appears or goes only after the host
        // refreshes following a login or logout.
        if (UserHelper.isLoggedIn()) {
            items.add(SettingItem.createWriteOff(activity));
        }
    }

    @Override
    public void onAction(SettingItem item) {
        switch (item.getAction()) {
            case MESSAGE_SETTING:
                MessageSettingActivity.start(activity);
                break;
            case HELP_AND_FEEDBACK:
                HelpActivity.start();
                break;
            case FEEDBACK:
                FeedbackActivity.start();
                break;
            case USER_INFO_COLLECT:
                UserInfoCollectActivity.launch();
                break;
            case WEB_QUESTION:
                ExternalWebActivity.openUrl(ResourceUtils.getString(R.string.web_url_question));
                break;
            case SDK_INFO_COLLECT:
                ExternalWebActivity.openUrl(ResourceUtils.getString(R.string.web_url_sdk_info));
                break;
            case PROTOCOL_USER:
                ExternalWebActivity.openUrl(ResourceUtils.getString(R.string.user_agreement));
                break;
            case PROTOCOL_PRI:
                ExternalWebActivity.openUrl(ResourceUtils.getString(R.string.privacy_agreement));
                break;
            case WRITTEN_OFF:
                // Checked again because the rows can be older than the login state; a tap while
                // logged out does nothing.
                if (UserHelper.isLoggedIn()) {
                    ActivityStarter.startActivity(new Intent(activity, WrittenOffActivity.class));
                }
                break;
            case ACTION_ABOUT:
                ActivityStarter.startActivity(new Intent(activity, ContactUsActivity.class));
                break;
            case ACTION_RATE:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                    // NEW_TASK starts the store page in a task of its own rather than on top of
                    // this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showWarningText("未找到应用市场");
                }
                break;
            case ACTION_CHECK_UPDATE:
                // No server check is made; the tap only shows the up-to-date toast.
                ToastUtils.showSuccessText("已是最新版本");
                break;
            default:
                break;
        }
    }
}
