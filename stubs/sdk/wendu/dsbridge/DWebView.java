// Stands in for DSBridge's wendu.dsbridge.DWebView (JitPack only): a WebView that exposes Java
// objects to page scripts under a namespace and calls script handlers. The objects are added as
// ordinary JavaScript interfaces; script handler calls are recorded (no reply comes back).
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWebView extends WebView {
    public final Map<String, Object> javascriptObjects = new HashMap<>();
    public final List<String> calledHandlers = new ArrayList<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        String name = namespace == null ? "" : namespace;
        javascriptObjects.put(name, object);
        addJavascriptInterface(object, name.isEmpty() ? "_dsbridge" : name);
    }

    public void removeJavascriptObject(String namespace) {
        String name = namespace == null ? "" : namespace;
        javascriptObjects.remove(name);
        removeJavascriptInterface(name.isEmpty() ? "_dsbridge" : name);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, null, handler);
    }

    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        calledHandlers.add(method);
    }
}
