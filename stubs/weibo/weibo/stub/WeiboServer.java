package weibo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the weibo platforms' sign-in and posting services (Sina, Tencent, NetEase), which can't be had.
 * One loopback server answers every platform's endpoints that com.e.web.weibo calls:
 * <ul>
 * <li>GET /oauth2/authorize (sina, wangyi): a new token, "access_token=..&amp;expires_in=86400&amp;uid=1";</li>
 * <li>GET /cgi-bin/authorize (qq): a new verifier, "verifier=..";</li>
 * <li>POST /cgi-bin/access_token (qq) oauth_verifier: the key pair, "oauth_token=..&amp;oauth_token_secret=..",
 * once per verifier, 401 for an unknown one;</li>
 * <li>POST /2/statuses/update.json (sina) access_token, status, lat, long and POST /api/t/add (qq) oauth_token,
 * content: records the post; 400 when the key was never handed out or {@link #setRefuse(boolean)} is on.</li>
 * </ul>
 */
public class WeiboServer {

	/** One recorded post. */
	public static class Post {
		public final String platform, text, lat, lon, key;

		Post(String platform, String text, String lat, String lon, String key) {
			this.platform = platform;
			this.text = text;
			this.lat = lat;
			this.lon = lon;
			this.key = key;
		}
	}

	private final HttpServer server;
	private final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
	private final Set<String> keys = ConcurrentHashMap.newKeySet();
	private final Set<String> verifiers = ConcurrentHashMap.newKeySet();
	private final AtomicInteger seq = new AtomicInteger();
	private volatile boolean refuse;

	private WeiboServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth2/authorize", ex -> {
			String token = "token" + seq.incrementAndGet();
			keys.add(token);
			reply(ex, 200, "access_token=" + token + "&expires_in=86400&uid=1");
		});
		server.createContext("/cgi-bin/authorize", ex -> {
			String verifier = "verifier" + seq.incrementAndGet();
			verifiers.add(verifier);
			reply(ex, 200, "verifier=" + verifier);
		});
		server.createContext("/cgi-bin/access_token", ex -> {
			if (!verifiers.remove(form(ex).get("oauth_verifier"))) {
				reply(ex, 401, "oauth_problem=verifier_rejected");
				return;
			}
			String token = "qqtoken" + seq.incrementAndGet();
			keys.add(token);
			reply(ex, 200, "oauth_token=" + token + "&oauth_token_secret=secret" + seq.incrementAndGet());
		});
		server.createContext("/2/statuses/update.json", ex -> {
			Map<String, String> f = form(ex);
			post(ex, new Post("sina", f.get("status"), f.get("lat"), f.get("long"), f.get("access_token")));
		});
		server.createContext("/api/t/add", ex -> {
			Map<String, String> f = form(ex);
			post(ex, new Post("qq", f.get("content"), f.get("latitude"), f.get("longitude"), f.get("oauth_token")));
		});
		server.start();
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static WeiboServer start(int port) throws IOException {
		return new WeiboServer(port);
	}

	/** "http://127.0.0.1:PORT/", the address to give every platform. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The posts accepted so far, oldest first. */
	public List<Post> posts() {
		synchronized (posts) {
			return new ArrayList<Post>(posts);
		}
	}

	/** When on, every post is refused. */
	public void setRefuse(boolean refuse) {
		this.refuse = refuse;
	}

	private void post(HttpExchange ex, Post p) throws IOException {
		if (refuse || p.key == null || !keys.contains(p.key)) {
			reply(ex, 400, "{\"error\":\"refused\"}");
			return;
		}
		posts.add(p);
		reply(ex, 200, "{\"id\":" + posts.size() + "}");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void reply(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
