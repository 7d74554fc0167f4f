/*
 * Exposes the user's state to page scripts through @JavascriptInterface methods that delegate to
 * UserHelper. The state getters answer on the bridge's calling thread, while login and the member
 * center are moved to the activity's UI thread. @Keep keeps the method names that scripts call.
 */
package bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.seldalia.cloudbrush3.util.UserHelper;

/**
 * JS namespace "user" of the in-app web screen: the user's state, login and member center.
 */
@Keep
public class UserBridge {
    public final Activity activity;

    public UserBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getUserInfo(Object arg) {
        UserHelper.UserInfo info = UserHelper.getUserInfo();
        // A missing user is sent as an empty JSON object, so the page always gets parseable JSON.
        return info == null ? "{}" : JSON.toJSONString(info);
    }

    @JavascriptInterface
    public boolean isLogin(Object arg) {
        return UserHelper.isLoggedIn();
    }

    @JavascriptInterface
    public boolean isVip(Object arg) {
        return UserHelper.isVipActive();
    }

    @JavascriptInterface
    public void login(Object arg) {
        activity.runOnUiThread(() -> {
            // The login dialog needs an AppCompatActivity; for any other activity this call does
            // nothing.
            if (activity instanceof AppCompatActivity) {
                UserHelper.showLoginDialog((AppCompatActivity) activity, null);
            }
        });
    }

    @JavascriptInterface
    public void openMemberCenter(Object arg) {
        activity.runOnUiThread(() -> UserHelper.openMemberCenter(activity));
    }
}
