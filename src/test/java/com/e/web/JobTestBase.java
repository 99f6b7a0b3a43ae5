package com.e.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.e.web.activity.HomeActivity;
import com.e.web.activity.LoginActivity;
import com.e.web.activity.SplashActivity;
import com.e.web.cache.AsyncHttpClient;
import com.e.web.model.Para;
import com.e.web.model.TotalResponse;
import com.google.gson.JsonObject;
import com.soldanix.util.ICallBack;
import com.soldanix.view.LoadingDialog;

import backend.BackendServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as Android would, under Robolectric, against the backend stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected static final String PHONE = "13912345678";
	protected static final String PASSWORD = "secret1";
	protected static final String EMAIL = "user@example.com";

	protected BackendServer server;
	protected YCApp app;
	private HttpServer broken;

	@Before
	public void startBackend() throws IOException {
		server = BackendServer.start(0);
		AsyncHttpClient.getInstance().setServerUrl(server.url());
		app = (YCApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopBackend() {
		server.stop();
		if (broken != null) {
			broken.stop(0);
		}
	}

	/** From now on every request gets a server error whose body, inside the callback wrapper, is no JSON. */
	protected void breakBackend() throws IOException {
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "callback(Server Error)".getBytes("UTF-8");
				exchange.sendResponseHeaders(500, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		broken.start();
		AsyncHttpClient.getInstance().setServerUrl("http://127.0.0.1:" + broken.getAddress().getPort() + "/ec_mobile/");
	}

	/** A device content provider for tests: answers only what a subclass overrides. */
	public abstract static class DeviceProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper until the condition holds; replies arrive on other threads. */
	protected void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}

	/** Sends a request through the app's own YCApp.request and returns the reply's decoded inf. */
	protected String send(String svc, Para para) {
		final String[] out = new String[1];
		para.trainid = app.getUserInfo().Tranid;
		app.request(svc, para, new ICallBack() {
			public void call(String r) {
				super.call(r);
				out[0] = app.decode(app.getObject(jsonStr, TotalResponse.class).inf);
			}
		});
		waitFor("reply " + svc, new Callable<Boolean>() {
			public Boolean call() {
				return out[0] != null;
			}
		});
		return out[0];
	}

	/** The stand-in's data, where a test makes input the data file lacks. */
	protected JsonObject data() throws Exception {
		Field f = server.getClass().getDeclaredField("data");
		f.setAccessible(true);
		return (JsonObject) f.get(server);
	}

	/** Waits until no loading dialog shows, as when a reply, good or bad, has been handled. */
	protected void waitForLoadingClosed() {
		waitFor("loading dialog to close", new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof LoadingDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Waits for a toast with the given text. */
	protected void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected Intent waitForStarted(final Class<?> c) {
		final Intent[] found = new Intent[1];
		waitFor("start of " + c.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
					found[0] = i;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Waits until the app starts an activity of class c and builds it from the intent it got. */
	protected <T extends Activity> T startedScreen(Class<T> c) {
		return Robolectric.buildActivity(c, waitForStarted(c)).setup().get();
	}

	/** Starts the launcher and returns the login screen it opens. */
	protected LoginActivity startApp() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return startedScreen(LoginActivity.class);
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	protected HomeActivity login(LoginActivity login, String phone, String password) {
		type(login, R.id.login_phone_num_et, phone);
		type(login, R.id.login_phone_pwd_et, password);
		click(login, R.id.login_btn);
		return startedScreen(HomeActivity.class);
	}

	/** A new user, logged in on the home screen. */
	protected HomeActivity loggedIn() {
		server.addUser(PHONE, PASSWORD, EMAIL);
		return login(startApp(), PHONE, PASSWORD);
	}

	/** The page the home screen shows now. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T page(HomeActivity home) {
		return (T) home.getLocalActivityManager().getCurrentActivity();
	}

	/** Waits until the home screen shows a page of the given class and returns it. */
	protected <T extends Activity> T waitForPage(final HomeActivity home, final Class<T> c) {
		waitFor("page " + c.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return c.isInstance(page(home));
			}
		});
		return c.cast(page(home));
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("clickable " + a.getResources().getResourceEntryName(id), v.performClick());
		idle();
	}

	/** Clicks a view that may have no click listener (tabs, radio buttons) and lets the main looper run. */
	protected void press(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected void assertText(String expected, Activity a, int id) {
		assertEquals(expected, text(a, id));
	}

	/** The message of the dialog on screen (ExitDialog's dialog_message_tv). */
	protected String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("a dialog shows", d != null && d.isShowing());
		return ((TextView) d.findViewById(R.id.dialog_message_tv)).getText().toString();
	}

	/** Waits for a message dialog (not the loading one) and returns its text. */
	protected String waitForDialog() {
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_message_tv) != null;
			}
		});
		return dialogMessage();
	}

	/** Waits for a message dialog showing the text. */
	protected void waitForDialog(final String text) {
		waitFor("dialog " + text, new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_message_tv) != null && text.equals(dialogMessage());
			}
		});
	}

	/** Taps a button of the dialog on screen. */
	protected void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}
}
