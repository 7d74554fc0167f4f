/*
 * Displays one font, passed in as a parcelable under the key "font", in a WebView whose content
 * SvgFontLoader fetches from the font's URL. The view is built once and kept, and flipX and
 * toggleMige call JavaScript functions of the loaded page.
 */
package com.seldalia.cloudbrush3.dict.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.main.app.dict.DictHelper;
import com.main.app.dict.task.SvgFontLoader;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

public class FullShowSvgFragment extends Fragment {

    public static final String ARG_FONT_TYPE = "FullShowSvgFragment.font_type";
    public static final String ARG_SRC_ID = "FullShowSvgFragment.src_id";
    public static final String ARG_URL = "FullShowSvgFragment.url";
    public static final String ARG_AUTHOR = "FullShowSvgFragment.author";
    public static final String ARG_STAR = "FullShowSvgFragment.star";
    private static final String TAG = FullShowSvgFragment.class.getName();
    private View rootView = null;
    private int fontType;
    private WebView webView = null;
    private DictHelper helper;
    private boolean flipped;
    private SingleEvlaBex font = null;
    private String fontUrl = null;
    private String author = null;


    public static FullShowSvgFragment newInstance(SingleEvlaBex font) {
        FullShowSvgFragment fragment = new FullShowSvgFragment();
        Bundle args = new Bundle();
        // Uses the literal key "font", the same one onCreate reads back.
        args.putParcelable("font", font);
        fragment.setArguments(args);
        return fragment;
    }


    public void flipX() {
        // Does nothing before onCreateView has created the WebView; otherwise asks the page to run
        // its flipx function.
        if (webView != null) {
            webView.loadUrl("javascript:flipx();");
        }

    }


    public void toggleMige() {
        if (webView != null) {
            webView.loadUrl("javascript:toggleMige();");
        }

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        helper = DictHelper.from(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("font")) {
                font = bundle.getParcelable("font");
            }

        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the first view, so the WebView and its loaded page are kept instead
        // of being loaded again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_fullshow_svg, container, false);
        webView = rootView.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width; zoom works by pinch
        // without on-screen buttons, starting at 75 percent.
        settings.setLoadWithOverviewMode(true);
        // JavaScript must be on for flipX and toggleMige to reach the page.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setInitialScale(75);
        // Without a font or with an empty URL the WebView stays blank, and the JavaScript calls
        // have no page to act on.
        if (font != null && !TextUtils.isEmpty(font.getUrl())) {
            new SvgFontLoader(getContext(), font.getUrl(), webView).start(new String[0]);
        }

        return rootView;
    }


}
