// Stand-in for the DSBridge WebView library (not served by any registry here): its WebViewClient, for this app's calls.
package wendu.dsbridge;

import android.os.Handler;
import android.util.Log;
import android.webkit.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class WriteHandlingWebViewClient extends WebViewClient {
    private WebviewPageFinishedCallBack pageFinished;
    private Handler loginHandler;

    public WriteHandlingWebViewClient(DWebView webView) {
    }

    public void setPageFinishedCallback(WebviewPageFinishedCallBack cb) {
        pageFinished = cb;
    }

    public void setLoginDataCallback(Handler handler) {
        loginHandler = handler;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageFinished != null) {
            pageFinished.onFinish(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String path = request.getUrl().getPath();
        if (path == null || !path.endsWith("/login")) {
            return super.shouldInterceptRequest(view, request);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
            c.setRequestMethod(request.getMethod());
            for (Map.Entry<String, String> h : request.getRequestHeaders().entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            byte[] bytes;
            try (InputStream in = c.getInputStream()) {
                bytes = in.readAllBytes();
            }
            if (loginHandler != null) {
                loginHandler.sendMessage(loginHandler.obtainMessage(0, new String(bytes, StandardCharsets.UTF_8)));
            }
            return new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            Log.e("WriteHandlingClient", "login request failed", e);
            return null;
        }
    }
}
