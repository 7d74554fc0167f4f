/*
 * Opens the member center against a local server and clicks each clickable span in its agreements
 * text in turn. For each span it records the span's text and the url extra of the activity that
 * span started. The record must list the two documents in text order, each with the url from its
 * own string resource.
 */
package com.seldalia.cloudbrush3.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.seldalia.cloudbrush3.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.api.ApiConfig;
import server.Server;

/** The member center's document links open the document each one names. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {
    private Server server;
    /**
     * The shadow application's queue of started activities is how the test reads each click's
     * result.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirOwnDocuments() {
        MemberCenterActivity activity = Robolectric.buildActivity(MemberCenterActivity.class).setup().get();
        TextView links = activity.findViewById(R.id.txt_agreements);
        Spanned text = (Spanned) links.getText();
        StringBuilder opened = new StringBuilder();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // The queue is drained first, so the next read returns the activity this span started
            // and not one left from setup or an earlier span.
            while (app.getNextStartedActivity() != null) { }
            span.onClick(links);
            Intent intent = app.getNextStartedActivity();
            opened.append(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))
                    .append(" ").append(intent.getStringExtra("url")).append("\n");
        }
        // Each line is the span text, a space and its url, so links that were swapped would fail
        // here.
        assertEquals("《会员服务协议》 " + activity.getString(R.string.user_agreement) + "\n"
                + "《隐私政策》 " + activity.getString(R.string.privacy_agreement) + "\n", opened.toString());
    }
}
