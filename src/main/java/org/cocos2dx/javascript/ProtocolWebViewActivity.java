/*
 * Shows one of three policy pages in a WebView, chosen by the intent's protocolType extra, with a
 * close button that finishes the activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calsanex.zaqmxw.R;

public class ProtocolWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		WebView webView=findViewById(R.id.webtest);
		findViewById(R.id.webClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// A missing extra defaults to 1, the user agreement. Any value other than 1 or 2, such as
		// 0 or 3, loads the contact page.
		int protocolType = getIntent().getIntExtra("protocolType",1);
		if(protocolType ==1) {
			webView.loadUrl("http://www.protocol-site.example/service.html");
			setTitle("用户协议");
		}
		else if(protocolType ==2) {
			webView.loadUrl("http://www.protocol-site.example/hw_private.html");
			setTitle("隐私政策");
		}
		else
		{
			webView.loadUrl("http://www.protocol-site.example/contact.html");
			setTitle("联系我们");
		}
	}

}
