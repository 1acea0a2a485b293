// Stand-in for the DSBridge WebView library (not served by any registry here): page-finished callback.
package wendu.dsbridge;

import android.webkit.WebView;

public interface WebviewPageFinishedCallBack {
    void onFinish(WebView view, String url);
}
