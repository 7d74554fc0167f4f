/*
 * Shows one character's SVG in a WebView, built once per fragment instance from the SingleEvlaBex
 * passed under the "font" argument. SvgWebViewTask loads the model's URL into the WebView. flipX
 * and toggleVariant call JavaScript functions in the loaded page, so they only work after the view
 * is built and the page is loaded.
 */
package app.dict2;

import app.dict.ServerApi;
import app.dict.task.SvgWebViewTask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

public class FullShowSvgFragment extends Fragment {
    public static final String TAG = "Ya.U";

    public static final String URL_KEY = "FullShowSvgFragment.url";

    public static final String AUTHOR_KEY = "FullShowSvgFragment.author";

    public static final String FONT_TYPE_KEY = "FullShowSvgFragment.font_type";

    public static final String SRC_ID_KEY = "FullShowSvgFragment.src_id";

    public static final String STAR_KEY = "FullShowSvgFragment.star";

    public View rootView = null;
    public WebView webView = null;

    public SingleEvlaBex model = null;
    public String url = null;
    public String author = null;
    public int srcId;
    public ServerApi viewModel;
    public boolean starred;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded when the host activity is created.
        viewModel = ServerApi.loadServer(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the model placed by newInstance; without it the WebView is set up but never
            // loaded.
            if (bundle.containsKey("font")) {
                model = bundle.getParcelable("font");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept after the first creation, so a rebuilt fragment view reuses the same
        // WebView without loading the SVG again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.simple_webview, container, false);
            webView = rootView.findViewById(R.id.webview);
            // A value of 0 is fully transparent, so the host's background shows through the SVG.
            webView.setBackgroundColor(0); // 设置背景色
            WebSettings webSettings = webView.getSettings();
            //自适应屏幕
            webSettings.setLoadWithOverviewMode(true);
            // Needed for the javascript: calls in flipX and toggleVariant.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件
            webView.getSettings().setDisplayZoomControls(false); //设置缩放控件，隐藏
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setSupportMultipleWindows(true);
            // Starts the page at 75 percent scale.
            webView.setInitialScale(75);

            // Nothing is loaded without a model or when its URL is empty.
            if (model != null && !TextUtils.isEmpty(model.getUrl())) {
                SvgWebViewTask svgWebViewTask = new SvgWebViewTask(getContext(), model.getUrl(), webView);
                svgWebViewTask.execute(new String[0]);
            }

        }
        return rootView;
    }

    public void flipX() {
        if (webView != null) {
            // Runs the page's flipx function; before onCreateView, webView is null and the call is
            // skipped.
            webView.loadUrl("javascript:flipx();");
        }
    }

    public void toggleVariant() {
        if (webView != null) {
            // Runs the page's toggleMige function in the same way as flipX.
            webView.loadUrl("javascript:toggleMige();");
        }
    }

    public static FullShowSvgFragment newInstance(SingleEvlaBex model) {
        FullShowSvgFragment fullShowSvgFragment = new FullShowSvgFragment();
        Bundle args = new Bundle();
        args.putParcelable("font", model);
        fullShowSvgFragment.setArguments(args);
        return fullShowSvgFragment;
    }

}
