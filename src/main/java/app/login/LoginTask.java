package app.login;

import android.app.Activity;

import app.dict.remote.SessionManager;

import org.json.JSONObject;

/**
 * Anonymous login started by ShufaApi when no token is stored: the device uuid login of
 * SessionManager, which stores the token that the next ShufaApi call reads.
 */
public class LoginTask {
    public final Activity activity;

    public LoginTask(Activity activity) {
        this.activity = activity;
    }

    public void execute(JSONObject params) {
        activity.runOnUiThread(() -> SessionManager.loginWithUuid(false, (error, result) -> {
        }));
    }
}
