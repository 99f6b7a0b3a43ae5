package weibo.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the authorization screen the weibo platforms' SDKs show (the platform's page where the user signs in
 * and allows the app), which can't be had. Started with the extra "url" (the platform's authorize address), it asks
 * the platform (WeiboServer) at once, with no user step, for its answer: a form line such as "verifier=.." or
 * "access_token=..&amp;expires_in=..". Its pairs go to the extra "receiver" (a ResultReceiver, result code 1), if
 * given, as the SDK hands them to its listener, and come back as extras with result code 1; a failed request ends
 * with RESULT_CANCELED.
 */
public class AuthorizeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("正在授权…");
		setContentView(text);
		final String url = getIntent().getStringExtra("url");
		new Thread() {
			@Override
			public void run() {
				final Bundle answer = ask(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						done(answer);
					}
				});
			}
		}.start();
	}

	private static Bundle ask(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return null;
			}
			Bundle answer = new Bundle();
			try (InputStream in = conn.getInputStream()) {
				for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("&")) {
					int i = pair.indexOf('=');
					answer.putString(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
			return answer;
		} catch (Exception e) {
			return null;
		}
	}

	private void done(Bundle answer) {
		if (answer == null) {
			setResult(RESULT_CANCELED);
		} else {
			ResultReceiver receiver = getIntent().getParcelableExtra("receiver");
			if (receiver != null) {
				receiver.send(1, answer);
			}
			setResult(1, new Intent().putExtras(answer));
		}
		finish();
	}
}
