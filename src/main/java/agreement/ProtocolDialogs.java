/*
 * Shows the user agreement dialogs and records acceptance in preferences. Each show method builds
 * a non-cancelable CustomDialog from a layout and a bind method that wires its buttons and fills
 * the message with HTML links made clickable by makeClickableLinks. Button handlers dismiss the
 * dialog and report true or false through the Callback; the accepting handlers of the policy, exit
 * and restart dialogs also set the confirm flag and copy the current protocol version to the saved
 * version. isProtocolVersionChanged compares those two stored versions, so a version newly stored
 * by saveProtocolVersion reads as changed until it is accepted again.
 */
package agreement;

import app.util.PrefsUtils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.AppUtils;
import com.coorchice.library.SuperTextView;
import com.kongzue.dialog.v3.CustomDialog;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.web.WebViewActivity;

import androidx.annotation.NonNull;

import callback.Callback;

public final class ProtocolDialogs {

    /**
     * Latest protocol version, written by saveProtocolVersion.
     */
    public static final String PROTOCOL_VERSION_KEY = "KEY_PROTOCOL_VERSION";

    /**
     * Set true once the user accepts in a dialog that persists acceptance.
     */
    public static final String CONFIRM_FLAG_KEY = "FLAG_APP_PROTOCOL_CONFIRM";

    /**
     * Version that was current when the user last accepted.
     */
    public static final String SAVED_VERSION_KEY = "SAVED_APP_PROTOCOL_VERSION";

    public static void onDisagreeClicked(CustomDialog dialog, Callback<Boolean> result, View v) {
        // Declining stores nothing, so isProtocolConfirmed keeps its previous value.
        dialog.doDismiss();
        result.invoke(false);
    }

    public static void onExitAppTapped(View v) {
        // Exits without invoking the callback, so the caller gets no result.
        AppUtils.exitApp();
    }

    public static void onAgreeAndSave(CustomDialog dialog, Callback<Boolean> result, View v) {
        // Preferences are written before the callback runs, so the callback already sees the
        // confirmation and a matching saved version.
        PrefsUtils.putBoolean2(CONFIRM_FLAG_KEY, true);
        PrefsUtils.putValue(SAVED_VERSION_KEY, getProtocolVersion());
        dialog.doDismiss();
        result.invoke(true);
    }

    public static void bindPolicyView(Callback<Boolean> result, AppCompatActivity ctx, CustomDialog dialog, View rootView) {
        final TextView tvInfo = rootView.findViewById(R.id.txt_dialog);
        final SuperTextView btnAgree = rootView.findViewById(R.id.but_ok);
        final SuperTextView btnDisagree = rootView.findViewById(R.id.but_cancel1);
        final SuperTextView btnExit = rootView.findViewById(R.id.but_cancel2);
        // Disagree reports false, exit quits the app and agree persists acceptance.
        btnDisagree.setOnClickListener(v -> onDisagreeClicked(dialog, result, v));
        btnExit.setOnClickListener(ProtocolDialogs::onExitAppTapped);
        btnAgree.setOnClickListener(v -> onAgreeAndSave(dialog, result, v));

        tvInfo.setText(makeClickableLinks(ctx, ctx.getString(R.string.activity_first_open_msg)));
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        tvInfo.setMovementMethod(new LinkMovementMethod());
    }

    public static void onQuitDeclined(CustomDialog dialog, Callback<Boolean> result, View v) {
        dialog.doDismiss();
        result.invoke(false);
    }

    public static void onAgreeClicked(CustomDialog dialog, Callback<Boolean> result, View v) {
        dialog.doDismiss();
        result.invoke(true);
    }

    public static void bindAgreementView(final Callback<Boolean> result, AppCompatActivity ctx, CustomDialog dialog, View rootView) {
        final TextView titleTv = rootView.findViewById(R.id.tv_title);
        final TextView tvInfo = rootView.findViewById(R.id.txt_dialog);
        final SuperTextView btnAgree = rootView.findViewById(R.id.but_ok);
        final SuperTextView btnDisagree = rootView.findViewById(R.id.but_cancel);
        // Neither button here writes preferences, and the title is hidden.
        titleTv.setVisibility(View.GONE);
        btnDisagree.setOnClickListener(v -> onQuitDeclined(dialog, result, v));
        btnAgree.setOnClickListener(v -> onAgreeClicked(dialog, result, v));

        tvInfo.setText(makeClickableLinks(ctx, ctx.getString(R.string.activity_normal_msg)));
        tvInfo.setMovementMethod(new LinkMovementMethod());
    }

    public static void saveProtocolVersion(String version) {
        // A null version is ignored and the stored one stays.
        if (version == null) return;
        PrefsUtils.putValue(PROTOCOL_VERSION_KEY, version);
    }

    public static void onRejectClicked(CustomDialog dialog, Callback<Boolean> result, View v) {
        dialog.doDismiss();
        result.invoke(false);
    }

    public static void onAcceptClicked(CustomDialog dialog, Callback<Boolean> result, View v) {
        dialog.doDismiss();
        result.invoke(true);
    }

    /**
     * Title and confirm label come from the caller and the cancel label is fixed; neither button
     * writes preferences.
     */
    public static void bindConfirmView(String title, String action, Callback<Boolean> result, AppCompatActivity ctx, CustomDialog dialog, View rootView) {
        final TextView titleTv = rootView.findViewById(R.id.tv_title);
        final TextView tvInfo = rootView.findViewById(R.id.txt_dialog);
        final SuperTextView btnAgree = rootView.findViewById(R.id.but_ok);
        final SuperTextView btnCancel = rootView.findViewById(R.id.but_cancel);
        titleTv.setText(title);
        btnAgree.setText(action);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(v -> onRejectClicked(dialog, result, v));
        btnAgree.setOnClickListener(v -> onAcceptClicked(dialog, result, v));

        tvInfo.setText(makeClickableLinks(ctx, ctx.getString(R.string.activity_update_text)));
        tvInfo.setMovementMethod(new LinkMovementMethod());
    }

    public static void onConfirmAndSave(CustomDialog dialog, Callback<Boolean> result, View v) {
        PrefsUtils.putBoolean2(CONFIRM_FLAG_KEY, true);
        PrefsUtils.putValue(SAVED_VERSION_KEY, getProtocolVersion());
        dialog.doDismiss();
        result.invoke(true);
    }

    public static void onExitAppClicked(View view) {
        AppUtils.exitApp();
    }

    public static void bindExitView(Callback<Boolean> result, AppCompatActivity ctx, CustomDialog dialog, View rootView) {
        final TextView tvInfo = rootView.findViewById(R.id.txt_dialog);
        final SuperTextView btnCancel = rootView.findViewById(R.id.but_cancel);
        btnCancel.setText("退出应用");
        final SuperTextView btnAgree = rootView.findViewById(R.id.but_ok);
        // Cancel quits the app without a result, so only the agree button reports, and it persists
        // acceptance.
        btnCancel.setOnClickListener(ProtocolDialogs::onExitAppClicked);
        btnAgree.setOnClickListener(v -> onConfirmAndSave(dialog, result, v));

        tvInfo.setText(makeClickableLinks(ctx, ctx.getString(R.string.activity_first_open_msg)));
        tvInfo.setMovementMethod(new LinkMovementMethod());
    }

    public static void onDeclineClicked(CustomDialog dialog, Callback<Boolean> result, View v) {
        dialog.doDismiss();
        result.invoke(false);
    }

    public static void onAgreeAndRestart(CustomDialog dialog, Callback<Boolean> result, View v) {
        // Acceptance is stored and true reported before the relaunch, so the callback runs ahead
        // of it.
        PrefsUtils.putBoolean2(CONFIRM_FLAG_KEY, true);
        PrefsUtils.putValue(SAVED_VERSION_KEY, getProtocolVersion());
        dialog.doDismiss();
        result.invoke(true);

        AppUtils.relaunchApp();
    }

    public static void bindRestartView(Callback<Boolean> result, AppCompatActivity ctx, CustomDialog dialog, View rootView) {
        final TextView tvInfo = rootView.findViewById(R.id.txt_dialog);
        final SuperTextView btnAgree = rootView.findViewById(R.id.but_ok);
        final SuperTextView btnCancel = rootView.findViewById(R.id.but_cancel1);
        btnCancel.setOnClickListener(v -> onDeclineClicked(dialog, result, v));
        btnAgree.setOnClickListener(v -> onAgreeAndRestart(dialog, result, v));

        tvInfo.setText(makeClickableLinks(ctx, ctx.getString(R.string.activity_first_open_msg_1)));
        tvInfo.setMovementMethod(new LinkMovementMethod());
    }

    public static void openWebPage(Context ctx, String url) {
        final Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", url);
        // NEW_TASK lets this start from a Context that is not an Activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static String getProtocolVersion() {
        // Returns the empty default when no version was saved.
        return PrefsUtils.getString3(PROTOCOL_VERSION_KEY, "");
    }

    public static boolean isProtocolConfirmed() {
        // False until one of the persisting accept handlers has run.
        return PrefsUtils.getBooleanDefaultFalse(CONFIRM_FLAG_KEY);
    }

    /**
     * Parses the HTML text and swaps each URLSpan with a non-null, non-empty URL for a
     * ClickableSpan on the same range with the same flags, so a tap opens the link in
     * WebViewActivity instead of the default handler; spans with null or empty URLs are left
     * untouched.
     */
    public static CharSequence makeClickableLinks(Context ctx, String desc) {
        @SuppressWarnings("deprecation")
        final Spanned spanned = Html.fromHtml(desc);
        final SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
        final int textLen = spanned.length();
        // The span array is taken before the loop, so removing spans from the builder does not
        // disturb the iteration, and positions read from the builder match because it copies the
        // parsed spans at the same offsets.
        final URLSpan[] spans = spanned.getSpans(0, textLen, URLSpan.class);
        for (URLSpan span : spans) {
            final int start = spannable.getSpanStart(span);
            final int end = spannable.getSpanEnd(span);
            final int flags = spannable.getSpanFlags(span);
            if (span.getURL() != null && !"".equals(span.getURL())) {
                ClickableSpan clickable = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overrides the default link style with the blue resource color and no
                        // underline.
                        int color = ctx.getResources().getColor(R.color.blue);
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View view) {
                        openWebPage(ctx, span.getURL());
                    }
                };

                spannable.removeSpan(span);
                spannable.setSpan(clickable, start, end, flags);
            }
        }
        return spannable;
    }

    public static void showAgreementDialog(AppCompatActivity ctx, Callback<Boolean> result) {
        // Nothing is shown for a destroyed activity, and the callback is then not invoked.
        if (ctx.isDestroyed()) return;
        // Non-cancelable, so the dialog is meant to close only through its buttons.
        CustomDialog.build(ctx, R.layout.activity_normal, (dialog, rootView) -> bindAgreementView(result, ctx, dialog, rootView))
                .setCancelable(false)
                .show();
    }

    public static void showPolicyDialog(AppCompatActivity ctx, Callback<Boolean> result) {
        if (ctx.isDestroyed()) return;
        CustomDialog.build(ctx, R.layout.activity_first_open, (dialog, rootView) -> bindPolicyView(result, ctx, dialog, rootView))
                .setCancelable(false)
                .show();
    }

    public static void showRestartDialog(AppCompatActivity ctx, Callback<Boolean> result) {
        if (ctx.isDestroyed()) return;
        // Agreeing here relaunches the app after storing acceptance.
        CustomDialog.build(ctx, R.layout.activity_first_open_1, (dialog, rootView) -> bindRestartView(result, ctx, dialog, rootView))
                .setCancelable(false)
                .show();
    }

    public static boolean isProtocolVersionChanged() {
        // E.g. with version "1" accepted earlier and saveProtocolVersion("2") called since, "1"
        // differs from "2" and this returns true until the user accepts again; with neither key
        // stored both defaults match and it returns false.
        final String oldVersion = PrefsUtils.getString3(SAVED_VERSION_KEY, "");
        final String curVersion = getProtocolVersion();
        return !oldVersion.equals(curVersion);
    }

    public static void showExitDialog(AppCompatActivity ctx, Callback<Boolean> result) {
        if (ctx.isDestroyed()) return;
        // Same accept flow as the policy dialog, but its cancel button exits the app.
        CustomDialog.build(ctx, R.layout.activity_first_open_msg, (dialog, rootView) -> bindExitView(result, ctx, dialog, rootView))
                .setCancelable(false)
                .show();
    }

    public static void showConfirmDialog(AppCompatActivity ctx, String title, String action, Callback<Boolean> result) {
        if (ctx.isDestroyed()) return;
        // Reuses the agreement layout with caller-supplied title and action text.
        CustomDialog.build(ctx, R.layout.activity_normal, (dialog, rootView) -> bindConfirmView(title, action, result, ctx, dialog, rootView))
                .setCancelable(false)
                .show();
    }
}
