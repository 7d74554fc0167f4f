/*
 * Lists three contact rows built from the activity; a tap on any of them copies that row's
 * subtitle (the shown contact value) to the clipboard and shows a success toast.
 */
package app.about;

import android.app.Activity;

import com.seldalia.cloudbrush3.me.SettingItem;

import java.util.List;

import app.util.AppUtils;
import app.util.ToastUtils;

/**
 * Contact rows (e-mail, WeChat group, WeChat id); a tap copies the value.
 */
public class AccountAboutAdapter extends SettingListAdapter {

    public AccountAboutAdapter(Activity activity) {
        super(activity);
        // refresh is called here because the base constructor does not fill the rows; without it
        // the list starts empty.
        refresh();
    }

    @Override
    public void buildItems(List<SettingItem> items) {
        items.add(SettingItem.createContactEmail(activity));
        items.add(SettingItem.createWeixinGroup(activity));
        items.add(SettingItem.createWeixinNumber(activity));
    }

    @Override
    public void onAction(SettingItem item) {
        switch (item.getAction()) {
            case CONTACT_EMAIL:
            case WEIXIN_GROUP:
            case WEIXIN_NUMBER:
                AppUtils.copyToClipboard(activity, item.getSubtitle());
                ToastUtils.showSuccessText("已复制");
                break;
            default:
                break;
        }
    }
}
