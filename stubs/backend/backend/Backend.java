// Working replacement for the app's HTTP backend (app.example, api.hospitalpass.example,
// hospitalpass.example), which can't be had here. Users, departments and hospitals come from
// data.txt beside it and live in memory; each call answers from that state and changes it where it
// says so. The app reaches it through the JVM's proxy setting (http.proxyHost 127.0.0.1,
// http.proxyPort its port). On its own: java -cp target/test-classes backend.Backend 8080
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
	private static final Pattern ACCOUNT = Pattern.compile("/index.php/Yhome/appuser/(login|/forget|register)/username/([^/]*)/password/([^/]*)");

	// 用户: id, username, password, avatar
	public final List<String[]> users = new ArrayList<>();
	// 科室: id, departments, initial
	public final List<String[]> departments = new ArrayList<>();
	// 医院: department id, hospital, telephone, address, level
	public final List<String[]> hospitals = new ArrayList<>();
	// 意见反馈: id, name, phone, email, content
	public final List<String[]> feedbacks = new ArrayList<>();

	private final HttpServer server;

	public Backend(int port) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(resource("data.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.split("\t", -1);
			String[] row = Arrays.copyOfRange(f, 1, f.length);
			if (f[0].equals("user")) {
				users.add(row);
			} else if (f[0].equals("department")) {
				departments.add(row);
			} else if (f[0].equals("hospital")) {
				hospitals.add(row);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Backend backend = new Backend(Integer.parseInt(args[0]));
		System.out.println("backend listening on 127.0.0.1:" + backend.port());
	}

	private InputStream resource(String name) {
		return Backend.class.getResourceAsStream(name);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String type = "application/json; charset=utf-8";
		byte[] body;
		Matcher account = ACCOUNT.matcher(exchange.getRequestURI().getRawPath());
		if (path.startsWith("/public/") && resource(path.substring(8)) != null) {
			type = "image/png";
			body = resource(path.substring(8)).readAllBytes();
		} else if (account.matches()) {
			body = account(account.group(1), segment(account.group(2)), segment(account.group(3))).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/index.php/Yhome/hospital/department")) {
			StringBuilder json = new StringBuilder("[");
			for (String[] d : departments) {
				json.append(json.length() == 1 ? "" : ",").append(object("id", d[0], "departments", d[1], "initial", d[2]));
			}
			body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/index.php/Yhome/hospital/hospital")) {
			StringBuilder json = new StringBuilder("[");
			for (String[] h : hospitals) {
				if (h[0].equals(form.get("id"))) {
					json.append(json.length() == 1 ? "" : ",").append(object("hospital", h[1], "telephone", h[2], "address", h[3], "level", h[4]));
				}
			}
			body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/index.php/Yhome/appuser/putinformation")) {
			String[] user = find(0, form.get("id"));
			String data = user == null ? "null" : object("username", user[1], "avatar", user[3].equals("") ? "" : "http://api.hospitalpass.example/public/" + user[3]);
			body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/index.php/Yhome/appuser/profile")) {
			String[] user = find(0, form.get("id"));
			String result = "password update failed";
			if (user != null && user[2].equals(form.get("oldpassword"))) {
				user[2] = form.get("newpassword");
				result = "password update success";
			}
			body = object("result", result).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/index.php/Yhome/appuser/feedback")) {
			feedbacks.add(new String[] { form.get("id"), form.get("name"), form.get("phone"), form.get("email"), form.get("content") });
			body = object("result", "feedback success").getBytes(StandardCharsets.UTF_8);
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// 登录、忘记密码、注册
	private String account(String action, String username, String password) {
		String[] user = find(1, username);
		if (action.equals("login") && user != null && user[2].equals(password)) {
			return object("result", "login success", "buyerId", user[0]);
		} else if (action.equals("/forget") && user != null) {
			user[2] = password;
			return object("result", "password reset success");
		} else if (action.equals("register") && user == null) {
			users.add(new String[] { String.valueOf(users.size() + 1), username, password, "" });
			return object("result", "register success");
		}
		return object("error", action.equals("register") ? "username exists" : "wrong username or password");
	}

	private String[] find(int column, String value) {
		for (String[] user : users) {
			if (user[column].equals(value)) {
				return user;
			}
		}
		return null;
	}

	// 路径中经过编码的一段
	private static String segment(String raw) {
		return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	// 以JSON对象输出键值对
	private static String object(String... pairs) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		}
		return json.append('}').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
