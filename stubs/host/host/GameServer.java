/*
 * Stand-in for the game's server (a game server is not rebuilt): a JDK HttpServer on the port of
 * GemsConfig's game URL, answering the paths that res/raw/mobageconfig names. It issues temporary
 * credentials (with an encoded colon), session ids for verifiers that the Mobage stand-in
 * authorized, and transactions for a session it issued and an item it sells (-1002 and -1001
 * otherwise), each request checked against its sign. answerNext() lets a test's own call make the
 * next answer a broken one.
 */
package host;

import com.mobage.android.social.common.Auth;
import com.skeinglobe.vikingwars.utils.GemsConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import platforms.dena.mobage.provider.Param;

public final class GameServer {
	private static GameServer ms_instance = null;

	/** each request's path and query, as it arrived */
	public final List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> m_items = new HashSet<String>();
	private final Set<String> m_credentials = new HashSet<String>();
	private final Map<String, String> m_sessions = new HashMap<String, String>();
	private final Map<String, String> m_transactions = new HashMap<String, String>();
	private String m_nextAnswer = null;

	/** Starts the server once; Param must have loaded res/raw/mobageconfig. */
	public static synchronized GameServer get() throws IOException {
		if (ms_instance == null) {
			ms_instance = new GameServer();
		}
		return ms_instance;
	}

	private GameServer() throws IOException {
		int port = URI.create(GemsConfig.getBaseUrlGame()).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> answer(exchange));
		server.start();
	}

	public synchronized void sell(String itemId) { m_items.add(itemId); }

	/** The next request gets this body instead of the server's answer. */
	public synchronized void answerNext(String body) { m_nextAnswer = body; }

	private synchronized void answer(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String path = exchange.getRequestURI().getPath();
		m_requests.add(path + "?" + query);
		String body = m_nextAnswer;
		m_nextAnswer = null;
		if (body == null) {
			try {
				body = answer(path, query).toString();
			} catch (Exception e) {
				body = "{\"error\":-1,\"message\":\"" + e.getMessage() + "\"}";
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(String path, String query) throws Exception {
		Param config = Param.getInstance();
		Map<String, String> args = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			args.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String userId = args.get("user_id");
		if (path.equals(pathOf(config.temporaryTokenPATH))) {
			String credential = UUID.randomUUID() + ":" + userId;
			m_credentials.add(credential);
			return new JSONObject().put("temporary_credential", credential.replace(":", "%3A"));
		}
		if (path.equals(pathOf(config.reqTokenPATH))) {
			String credential = Auth.getAuthorizedToken(args.get("verifier"));
			if (credential == null || !m_credentials.remove(credential) || !credential.endsWith(":" + userId)) {
				return new JSONObject().put("error", -1);
			}
			String session = UUID.randomUUID().toString();
			m_sessions.put(session, userId);
			return new JSONObject().put("oauth_token", session);
		}
		String session = args.get("session_id");
		String signed = URLDecoder.decode(query.substring(0, query.lastIndexOf("&sign=")), "UTF-8") + session;
		String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
		if (!sign.equals(args.get("sign"))) {
			return new JSONObject().put("error", -1).put("message", "bad sign");
		}
		if (!userId.equals(m_sessions.get(session))) {
			return new JSONObject().put("error", -1002);
		}
		if (path.equals(pathOf(config.createTransactionPath))) {
			if (!m_items.contains(args.get("item_id"))) {
				return new JSONObject().put("error", -1001);
			}
			String tid = "tid:" + UUID.randomUUID();
			m_transactions.put(tid, args.get("item_id"));
			return new JSONObject().put("tid", URLEncoder.encode(tid, "UTF-8"));
		}
		String tid = args.get("transaction_id");
		String item = m_transactions.remove(tid);
		if (!path.equals(pathOf(config.commitTransactionPath)) || item == null) {
			return new JSONObject().put("error", -1);
		}
		return new JSONObject().put("tid", tid).put("item_id", item).put("param", args.get("param"));
	}

	private static String pathOf(String configured) {
		return configured.split("\\?")[0];
	}
}
