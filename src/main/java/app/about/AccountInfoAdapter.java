/*
 * Shows the account rows (nickname, phone, WeChat) from UserHelper's current data and turns a tap
 * into the matching screen: rename, bind or change phone, or a WeChat-binding callback the host
 * screen sets. The rows reflect the data at the last refresh, so the host calls refresh after a
 * change to show it.
 */
package app.about;

import android.app.Activity;

import com.seldalia.cloudbrush3.me.BindPhoneActivity;
import com.seldalia.cloudbrush3.me.ChangeBindPhoneActivity;
import com.seldalia.cloudbrush3.me.ChangeUserNameActivity;
import com.seldalia.cloudbrush3.me.SettingItem;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.util.List;

/**
 * The account rows of the account screen (me/UserActivity): nickname, phone, WeChat binding.
 */
public class AccountInfoAdapter extends SettingListAdapter {
    /**
     * Run on a tap of the WeChat row; while it is null that tap does nothing.
     */
    public Runnable onBindClickListener;

    public AccountInfoAdapter(Activity activity) {
        super(activity);
        refresh();
    }

    public void setOnBindClickListener(Runnable onBindClickListener) {
        this.onBindClickListener = onBindClickListener;
    }

    @Override
    public void buildItems(List<SettingItem> items) {
        UserHelper.UserInfo info = UserHelper.getUserInfo();
        items.add(new SettingItem("昵称", UserHelper.getNickName(), SettingItem.SettingAction.ACTION_CHANGE_NAME));
        items.add(new SettingItem("手机号", UserHelper.isPhoneBound() ? info.getPhone() : "未绑定",
                SettingItem.SettingAction.ACTION_BIND_PHONE));
        // A missing user info or a bindWechat value of 0 both show the row as unbound; any other
        // value counts as bound.
        boolean wxBound = info != null && info.getBindWechat() != 0;
        items.add(new SettingItem("微信", wxBound ? "已绑定" : "未绑定", SettingItem.SettingAction.ACTION_BIND_WX));
    }

    @Override
    public void onAction(SettingItem item) {
        switch (item.getAction()) {
            case ACTION_CHANGE_NAME:
                ChangeUserNameActivity.start();
                break;
            case ACTION_BIND_PHONE:
                // The bind state is read again at tap time, so the choice between changing and
                // first binding follows the current state even when the rows are stale.
                if (UserHelper.isPhoneBound()) {
                    ChangeBindPhoneActivity.launch();
                } else {
                    BindPhoneActivity.launch();
                }
                break;
            case ACTION_BIND_WX:
                if (onBindClickListener != null) {
                    onBindClickListener.run();
                }
                break;
            default:
                break;
        }
    }
}
