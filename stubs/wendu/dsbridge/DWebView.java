// Stand-in for the DSBridge WebView library (not served by any registry here), written for this app's calls.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.*;
import java.lang.reflect.*;
import java.util.*;
import org.json.*;

public class DWebView extends WebView {
    private final Map<String, Object> objects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (objects.isEmpty()) {
            // _dsbridge is added on the first addJavascriptObject call here; DSBridge adds it when
            // the view is built.
            addJavascriptInterface(new Bridge(), "_dsbridge");
        }
        objects.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        String h = "window._dsbridge_handlers[" + JSONObject.quote(method) + "]";
        JSONArray arr = new JSONArray();
        for (Object a : args == null ? new Object[0] : args) {
            arr.put(a);
        }
        evaluateJavascript("window._dsbridge_handlers && " + h + " && " + h + ".apply(null, " + arr + ")", null);
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String method, String argJson) {
            int dot = method.lastIndexOf('.');
            Object target = objects.get(dot < 0 ? "" : method.substring(0, dot));
            String name = method.substring(dot + 1);
            try {
                Object arg = new JSONObject(argJson).opt("data");
                for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)
                            || p.length < 1 || p.length > 2 || p[0] != Object.class
                            || (p.length == 2 && p[1] != CompletionHandler.class)) {
                        continue;
                    }
                    // All async results go to one global window._dsbridge_cb here; DSBridge calls
                    // the function named by _dscbstub in the argument JSON.
                    CompletionHandler<Object> cb = v -> post(() -> evaluateJavascript(
                            "window._dsbridge_cb && window._dsbridge_cb(" + JSONObject.quote(String.valueOf(v)) + ")",
                            null));
                    Object result = p.length == 1 ? m.invoke(target, arg) : m.invoke(target, arg, cb);
                    return new JSONObject().put("code", 0).put("data", String.valueOf(result)).toString();
                }
            } catch (InvocationTargetException e) {
                Log.e("DWebView", "call " + method, e.getCause());
            } catch (Exception e) {
                Log.e("DWebView", "call " + method, e);
            }
            return "{\"code\":-1}";
        }
    }
}
