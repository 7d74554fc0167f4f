/*
 * Account deletion screen: it loads the deletion terms as HTML into a text view, links to a web
 * page from resources, and deletes the account after the user confirms in a dialog. The confirm
 * path shows a progress tip and calls SessionManager.destroyUser. It then closes the dialogs, and
 * on a non-empty reply shows an alert whose button finishes the activity.
 */
package com.seldalia.cloudbrush3.me;

import app.util.DialogHelper;
import app.util.ResourceUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import org.json.JSONObject;

import app.dict.remote.SessionManager;
import app.api.SignedApiRequest;

public class WrittenOffActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar(R.string.delete_account);
        setContentView(R.layout.activity_delete_account);

        initView();
    }

    private void initView(){
        findViewById(R.id.tv_delete_goto).setOnClickListener(this::openProtocolPage);

        AppCompatTextView textView = (AppCompatTextView) findViewById(R.id.tv_protocol);

        // Fetched without auth and with type 1; loadProtocol handles the response, with the text
        // view captured by the lambda.
        SignedApiRequest.newInstance()
                .setUrl("/protocol/getShufaProtocol")
                .disableAuth()
                .addParam("type", 1)
                .withCallback((exception, response) -> loadProtocol(textView, exception, response))
                .get()
                .execute();

        findViewById(R.id.tv_delete).setOnClickListener(this::confirmCancel);

    }

    /**
     * Expects a JSON body whose data object holds a content string. A missing key or malformed
     * JSON throws JSONException and shows the load_failed toast instead, and a request error shows
     * its own message.
     */
    public static void loadProtocol(AppCompatTextView textView,  Exception exception, String response){
        if (exception != null) {
            DialogHelper.showErrorToast(exception.getMessage());
        } else {
            try {
                JSONObject jsonRsp = new JSONObject(response);
                JSONObject data = jsonRsp.getJSONObject("data");
                String content = data.getString("content");
                // Html.fromHtml turns the markup into styled text.
                textView.setText(Html.fromHtml(content));

            } catch (Exception e) {
                DialogHelper.showErrorToast(ResourceUtils.getString(R.string.load_failed));
            }
        }
    }

    public final void openProtocolPage(View view){
        // Opens the URL held in the web_url_findback_pwd string resource.
        ExternalWebActivity.openUrl(getResources().getString(R.string.web_url_findback_pwd));
    }

    private void confirmCancel(View view){
        MessageDialog.show(activity, "提示", "我确认要注销此账号")
                .setCancelButton("我再想想")
                .setOkButton("确认注销", this::onConfirmCancel);
    }
    /**
     * Returning false from the button listener lets the confirm dialog close after the click.
     */
    public final boolean onConfirmCancel(BaseDialog dialog, View view) {
        DialogHelper.showTipDefault();

        SessionManager.destroyUser(this::onCancelResult);
        return false;
    }

    public final void onCancelResult(String rsp) {

        // Closes the progress tip from onConfirmCancel before anything else is shown.
        DialogHelper.dismissAll();

        // The success alert appears only when StringUtils.isEmpty(rsp) is false, otherwise the dialogs just
        // close.
        if (!StringUtils.isEmpty(rsp)) {
            DialogHelper.showAlert("账号已成功注销", this::finishAfterDialog);
        }
    }

    public final boolean finishAfterDialog(BaseDialog dialog, View view) {
        // Leaves the screen once the button on the success alert is pressed.
        finish();
        return false;
    }
}
