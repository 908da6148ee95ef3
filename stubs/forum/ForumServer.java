// Stand-in for the forum's HTTP API: a small in-memory forum server (JDK HttpServer) seeded from stubs/forum/seed.json.
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class ForumServer {
	private final HttpServer server;
	private final String base;
	private final byte[] png;
	private final List<Map<String, Object>> users, categories, topics, portal;
	private final Map<String, Object> ads, events;
	private final Map<String, String[]> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int lastPid = 1000;

	private ForumServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		png = Files.readAllBytes(Paths.get("stubs/forum/placeholder.png"));
		String text = new String(Files.readAllBytes(Paths.get("stubs/forum/seed.json")), UTF_8);
		Map<String, Object> seed = (Map<String, Object>) parse(text.replace("$BASE", base), new int[1]);
		users = (List<Map<String, Object>>) seed.get("users");
		categories = (List<Map<String, Object>>) seed.get("categories");
		topics = (List<Map<String, Object>>) seed.get("topics");
		portal = (List<Map<String, Object>>) seed.get("portal");
		ads = (Map<String, Object>) seed.get("ads");
		events = (Map<String, Object>) seed.get("events");
		long now = System.currentTimeMillis();
		for (Map<String, Object> t : topics) {
			seedPost(t, now);
			List<Map<String, Object>> replies = (List<Map<String, Object>>) (Object) list(t, "replies");
			for (Map<String, Object> r : replies) {
				seedPost(r, now);
				if (!s(r, "quote").isEmpty()) r.put("quote", s(replies.get(Integer.parseInt(s(r, "quote")) - 1), "pid"));
			}
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public static ForumServer start(int port) {
		try {
			return new ForumServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS code made by app/getcodenew for this mobile (there is no SMS gateway). */
	public synchronized String smsCode(String mobile) {
		return codes.get(mobile);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
	}

	// seed posts carry text, images, url and "ago" (minutes); they become content items and a date
	private void seedPost(Map<String, Object> m, long now) {
		m.put("date", now - 60000L * Long.parseLong(s(m, "ago")));
		m.put("pid", "" + (++lastPid));
		List<Object> content = new ArrayList<>();
		if (!s(m, "text").isEmpty()) content.add(obj("infor", s(m, "text"), "type", "0", "url", ""));
		for (Object img : list(m, "images")) content.add(obj("infor", img, "type", "1", "url", ""));
		if (!s(m, "url").isEmpty()) content.add(obj("infor", "点击查看活动详情", "type", "4", "url", s(m, "url")));
		m.put("content", content);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", png);
			return;
		}
		if (path.startsWith("/event/")) {
			Map<String, Object> e = (Map<String, Object>) events.get(path.substring(7));
			if (e == null) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			} else {
				send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + s(e, "title")
						+ "</title></head><body><h2>" + s(e, "title") + "</h2><p>" + s(e, "text") + "</p></body></html>").getBytes(UTF_8));
			}
			return;
		}
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		String route = p.get("r");
		Map<String, Object> out;
		synchronized (this) {
			try {
				if ("POST".equals(ex.getRequestMethod())) {
					// MyHttpService.postRequest: INTF_CODE names the route, SERVICE_PARAM holds the params as JSON
					Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
					route = f.getOrDefault("INTF_CODE", "");
					if (route.contains("r=")) route = route.substring(route.indexOf("r=") + 2);
					p.clear();
					if (f.get("SERVICE_PARAM") != null) {
						for (Map.Entry<String, Object> e : ((Map<String, Object>) parse(f.get("SERVICE_PARAM"), new int[1])).entrySet()) {
							p.put(e.getKey(), String.valueOf(e.getValue()));
						}
					}
				}
				out = route == null ? null : route(route, p);
			} catch (RuntimeException e) {
				out = fail("请求参数错误");
			}
		}
		if (out == null) {
			send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", json(out).getBytes(UTF_8));
	}

	private Map<String, Object> route(String r, Map<String, String> p) {
		Map<String, Object> u = loggedIn(p);
		String uid = s(u, "uid");
		switch (r) {
		case "forum/forumlist": {
			long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			List<Object> cats = new ArrayList<>();
			for (Map<String, Object> c : categories) {
				List<Object> boards = new ArrayList<>();
				for (Map<String, Object> b : (List<Map<String, Object>>) c.get("boards")) {
					long last = 0;
					int topicNum = 0, postNum = 0, todayNum = 0;
					for (Map<String, Object> t : topics) {
						if (!s(t, "board").equals(s(b, "id"))) continue;
						topicNum++;
						for (Map<String, Object> post : posts(t)) {
							long d = (Long) post.get("date");
							postNum++;
							last = Math.max(last, d);
							if (d >= today) todayNum++;
						}
					}
					boards.add(obj("board_id", s(b, "id"), "board_name", s(b, "name"), "description", s(b, "desc"), "board_child", "0",
							"board_img", s(b, "img"), "last_posts_date", "" + last, "board_content", "1", "forumRedirect", "",
							"td_posts_num", "" + todayNum, "topic_total_num", "" + topicNum, "posts_total_num", "" + postNum, "is_focus", "0"));
				}
				cats.add(obj("board_category_id", s(c, "id"), "board_category_name", s(c, "name"), "board_category_type", s(c, "type"),
						"board_list", boards));
			}
			return ok("list", cats);
		}
		case "forum/topiclist": {
			Map<String, Object> b = board(p.get("boardId"));
			if (b == null) return fail("版块不存在");
			String filter = "typeid".equals(p.get("filterType")) ? p.get("filterId") : null;
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : sorted()) {
				if (s(t, "board").equals(s(b, "id")) && (filter == null || filter.equals(s(t, "typeid")))) l.add(t);
			}
			return page(ok("classificationType_list", list(b, "classifications")), l, p, this::topicItem);
		}
		case "forum/postlist": {
			Map<String, Object> t = topic(p.get("topicId"));
			if (t == null) return fail("帖子不存在或已被删除");
			if (num(p.get("page"), 1) == 1) t.put("hits", "" + (num(s(t, "hits"), 0) + 1));
			Map<String, Object> a = user(s(t, "user"));
			List<Object> supporters = list(t, "supporters");
			Map<String, Object> topic = obj("topic_id", s(t, "id"), "title", s(t, "title"), "type", "normal", "sortId", s(t, "typeid"),
					"user_id", s(t, "user"), "user_nick_name", s(a, "username"), "replies", "" + list(t, "replies").size(), "hits", s(t, "hits"),
					"essence", "0", "vote", "0", "hot", "0", "top", "0", "is_favor", list(u, "favorites").contains(s(t, "id")) ? "1" : "0",
					"create_date", "" + t.get("date"), "icon", avatar(a), "level", s(a, "level"), "userTitle", s(a, "title"), "poll_info", "",
					"activityInfo", "", "location", "", "mobileSign", "", "status", "1", "reply_status", "1", "flag", "0", "gender", s(a, "gender"),
					"reply_posts_id", s(t, "pid"), "content", t.get("content"),
					"extraPanel", List.of(obj("type", "reply", "title", "评论", "extParams", obj()),
							obj("type", "support", "title", "支持", "extParams", obj("recommendAdd", "" + supporters.size(),
									"isHasRecommendAdd", supporters.contains(uid) ? "1" : "0"))));
			return page(ok("forumTopicUrl", base + "/apk/app/web/?r=forum/postlist&topicId=" + s(t, "id"), "boardId", s(t, "board"),
					"forumName", s(board(s(t, "board")), "name"), "topic", topic), (List<Map<String, Object>>) (Object) list(t, "replies"), p,
					reply -> replyItem(t, reply));
		}
		case "forum/topicadmin": {
			if (u == null) return fail("请先登录");
			Map<String, Object> body = (Map<String, Object>) parse(new String(Base64.getMimeDecoder().decode(p.get("topic_body")), UTF_8), new int[1]);
			Object c = body.get("content");
			List<Map<String, Object>> items = (List<Map<String, Object>>) (c instanceof List ? c : parse(String.valueOf(c), new int[1]));
			List<Object> content = new ArrayList<>();
			for (Map<String, Object> item : items) {
				if (!s(item, "infor").trim().isEmpty()) {
					content.add(obj("infor", s(item, "infor"), "type", s(item, "type").isEmpty() ? "0" : s(item, "type"), "url", s(item, "url")));
				}
			}
			if (content.isEmpty()) return fail("内容不能为空");
			if ("new".equals(p.get("act"))) {
				Map<String, Object> b = board(s(body, "fid"));
				if (b == null) return fail("请选择版块");
				if (s(body, "title").trim().isEmpty()) return fail("标题不能为空");
				int id = 100;
				for (Map<String, Object> t : topics) id = Math.max(id, Integer.parseInt(s(t, "id")));
				topics.add(obj("id", "" + (id + 1), "board", s(b, "id"), "typeid", s(body, "typeId").isEmpty() ? "0" : s(body, "typeId"),
						"user", uid, "title", s(body, "title").trim(), "hits", "0", "date", System.currentTimeMillis(), "pid", "" + (++lastPid),
						"content", content, "replies", new ArrayList<>(), "supporters", new ArrayList<>()));
				return ok("errcode", "发表成功", "topic_id", "" + (id + 1));
			}
			if ("reply".equals(p.get("act"))) {
				Map<String, Object> t = topic(s(body, "tid"));
				if (t == null) return fail("帖子不存在或已被删除");
				String replyId = s(body, "replyId").isEmpty() ? p.getOrDefault("replyId", "") : s(body, "replyId");
				String isQuote = s(body, "isQuote").isEmpty() ? p.getOrDefault("isQuote", "") : s(body, "isQuote");
				String quote = "";
				if ("1".equals(isQuote) && !replyId.isEmpty()) {
					if (reply(t, replyId) == null) return fail("引用的回复不存在");
					quote = replyId;
				}
				list(t, "replies").add(obj("pid", "" + (++lastPid), "user", uid, "date", System.currentTimeMillis(), "content", content, "quote", quote));
				return ok("errcode", "回复成功");
			}
			return fail("不支持的操作");
		}
		case "forum/support": {
			if (u == null) return fail("请先登录");
			Map<String, Object> t = topic(p.get("tid"));
			if (t == null) return fail("帖子不存在或已被删除");
			if (list(t, "supporters").contains(uid)) return fail("您已经赞过了");
			list(t, "supporters").add(uid);
			return ok("errcode", "点赞成功");
		}
		case "forum/search": {
			String k = p.getOrDefault("keyword", "").trim().toLowerCase();
			if (k.isEmpty()) return fail("请输入搜索关键字");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : sorted()) {
				if ((s(t, "title") + "\n" + text(t)).toLowerCase().contains(k)) l.add(t);
			}
			return page(ok(), l, p, this::topicItem);
		}
		case "portal/newslist": {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> e : portal) {
				if (s(e, "module").equals(p.get("moduleId"))) l.add(e);
			}
			return page(ok(), l, p, this::portalItem);
		}
		case "app/getad":
			return ok("head_list", ads.get("head_list"), "event_list", ads.get("event_list"));
		case "app/getcodenew": {
			String mobile = p.getOrDefault("mobile", "");
			if (!mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
			if (find("mobile", mobile) != null) return fail("该手机号已注册");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("[forum] SMS code for " + mobile + ": " + code);
			return ok("errcode", "验证码已发送");
		}
		case "user/login": {
			Map<String, Object> a = find("username", p.get("username"));
			if (a == null || !s(a, "password").equals(p.get("password"))) return fail("用户名或密码错误");
			return session(a, "登录成功");
		}
		case "user/register":
		case "user/saveqq": {
			String name = p.getOrDefault("username", "").trim(), password = p.getOrDefault("password", ""), mobile = "", openid = "";
			if (name.isEmpty() || password.isEmpty()) return fail("用户名和密码不能为空");
			if (find("username", name) != null) return fail("用户名已存在");
			if (r.equals("user/saveqq")) {
				openid = p.getOrDefault("openId", "");
				if (openid.isEmpty()) return fail("缺少QQ授权信息");
				if (find("openid", openid) != null) return fail("该QQ已绑定帐号");
			}
			if ("mregister".equals(p.get("type"))) {
				mobile = p.getOrDefault("mobile", "");
				if (!p.getOrDefault("code", "").equals(codes.get(mobile))) return fail("验证码错误");
				if (find("mobile", mobile) != null) return fail("该手机号已注册");
				codes.remove(mobile);
			} else if (find("email", p.get("email")) != null) {
				return fail("该邮箱已注册");
			}
			int id = 0;
			for (Map<String, Object> a : users) id = Math.max(id, Integer.parseInt(s(a, "uid")));
			Map<String, Object> a = obj("uid", "" + (id + 1), "username", name, "password", password, "email", mobile.isEmpty() ? p.get("email") : "",
					"mobile", mobile, "openid", openid, "gender", p.getOrDefault("gender", "0"), "level", "1", "title", "新手上路", "favorites", new ArrayList<>());
			users.add(a);
			return session(a, "注册成功");
		}
		case "user/qqlogin": {
			String openid = p.getOrDefault("openid", "");
			if (openid.isEmpty()) return fail("缺少QQ授权信息");
			Map<String, Object> bound = find("openid", openid);
			if (u != null) {
				if (bound != null && bound != u) return fail("该QQ已绑定其他帐号");
				u.put("openid", openid);
				return session(u, "绑定成功");
			}
			if (bound == null) return fail("该QQ尚未绑定帐号");
			return session(bound, "登录成功");
		}
		case "user/updateuserinfo": {
			if (u == null) return fail("请先登录");
			if (!"password".equals(p.get("type"))) return fail("不支持的修改类型");
			if (!s(u, "password").equals(p.get("oldPassword"))) return fail("原密码错误");
			String password = p.getOrDefault("newPassword", "");
			if (password.length() < 6 || password.length() > 20) return fail("新密码格式错误");
			u.put("password", password);
			return ok("errcode", "密码修改成功");
		}
		case "user/topiclist": {
			if (u == null) return fail("请先登录");
			String type = p.getOrDefault("type", "topic");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : sorted()) {
				boolean mine = type.equals("topic") && s(t, "user").equals(uid);
				if (type.equals("reply")) {
					for (Map<String, Object> reply : (List<Map<String, Object>>) (Object) list(t, "replies")) mine |= s(reply, "user").equals(uid);
				}
				if (mine || type.equals("favorite") && list(u, "favorites").contains(s(t, "id"))) l.add(t);
			}
			return page(ok(), l, p, this::topicItem);
		}
		case "user/userfavorite": {
			if (u == null) return fail("请先登录");
			Map<String, Object> t = topic(p.get("id"));
			if (t == null) return fail("帖子不存在或已被删除");
			List<Object> favorites = list(u, "favorites");
			if ("favorite".equals(p.get("action"))) {
				if (favorites.contains(s(t, "id"))) return fail("您已收藏过该帖子");
				favorites.add(s(t, "id"));
				return ok("errcode", "收藏成功");
			}
			if ("delfavorite".equals(p.get("action"))) {
				if (!favorites.remove(s(t, "id"))) return fail("您尚未收藏该帖子");
				return ok("errcode", "取消收藏成功");
			}
			return fail("不支持的操作");
		}
		case "user/report": {
			if (u == null) return fail("请先登录");
			if (topic(p.get("id")) == null) return fail("帖子不存在或已被删除");
			if (p.getOrDefault("message", "").trim().isEmpty()) return fail("请填写举报理由");
			System.out.println("[forum] report on topic " + p.get("id") + " by " + s(u, "username") + ": " + p.get("message"));
			return ok("errcode", "举报成功，感谢您的反馈");
		}
		default:
			return fail("未知接口：" + r);
		}
	}

	private Map<String, Object> session(Map<String, Object> a, String message) {
		String token = Long.toHexString(random.nextLong()), secret = Long.toHexString(random.nextLong());
		sessions.put(token, new String[] { secret, s(a, "uid") });
		return ok("errcode", message, "uid", s(a, "uid"), "userName", s(a, "username"), "avatar", avatar(a), "token", token, "secret", secret);
	}

	private Map<String, Object> loggedIn(Map<String, String> p) {
		String[] session = sessions.get(p.get("token"));
		return session != null && session[0].equals(p.get("secret")) ? user(session[1]) : null;
	}

	private Map<String, Object> find(String key, String value) {
		for (Map<String, Object> a : users) {
			if (value != null && !value.isEmpty() && value.equals(s(a, key))) return a;
		}
		return null;
	}

	private Map<String, Object> user(String uid) {
		return find("uid", uid);
	}

	private Map<String, Object> board(String id) {
		for (Map<String, Object> c : categories) {
			for (Map<String, Object> b : (List<Map<String, Object>>) c.get("boards")) {
				if (s(b, "id").equals(id)) return b;
			}
		}
		return null;
	}

	private Map<String, Object> topic(String id) {
		for (Map<String, Object> t : topics) {
			if (s(t, "id").equals(id)) return t;
		}
		return null;
	}

	private Map<String, Object> reply(Map<String, Object> t, String pid) {
		for (Map<String, Object> r : (List<Map<String, Object>>) (Object) list(t, "replies")) {
			if (s(r, "pid").equals(pid)) return r;
		}
		return null;
	}

	// a topic followed by its replies
	private List<Map<String, Object>> posts(Map<String, Object> t) {
		List<Map<String, Object>> l = new ArrayList<>();
		l.add(t);
		l.addAll((List<Map<String, Object>>) (Object) list(t, "replies"));
		return l;
	}

	private long lastDate(Map<String, Object> t) {
		long last = 0;
		for (Map<String, Object> post : posts(t)) last = Math.max(last, (Long) post.get("date"));
		return last;
	}

	// newest activity first
	private List<Map<String, Object>> sorted() {
		List<Map<String, Object>> l = new ArrayList<>(topics);
		l.sort((a, b) -> Long.compare(lastDate(b), lastDate(a)));
		return l;
	}

	private static String text(Map<String, Object> post) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> item : (List<Map<String, Object>>) post.get("content")) {
			if (s(item, "type").equals("0")) b.append(b.length() > 0 ? "\n" : "").append(s(item, "infor"));
		}
		return b.toString();
	}

	private String avatar(Map<String, Object> a) {
		return base + "/img/avatar_" + s(a, "uid") + ".png";
	}

	private Map<String, Object> topicItem(Map<String, Object> t) {
		Map<String, Object> a = user(s(t, "user"));
		List<Object> images = new ArrayList<>();
		for (Map<String, Object> item : (List<Map<String, Object>>) t.get("content")) {
			if (s(item, "type").equals("1")) images.add(s(item, "infor"));
		}
		String summary = text(t);
		Map<String, Object> m = obj("board_id", s(t, "board"), "board_name", s(board(s(t, "board")), "name"), "topic_id", s(t, "id"),
				"type_id", s(t, "typeid"), "title", s(t, "title"), "user_id", s(t, "user"), "user_nick_name", s(a, "username"),
				"last_reply_date", "" + lastDate(t), "vote", "0", "hot", "0", "hits", s(t, "hits"), "replies", "" + list(t, "replies").size(),
				"essence", "0", "top", "0", "status", "1", "subject", summary.length() > 60 ? summary.substring(0, 60) : summary,
				"pic_path", images.isEmpty() ? "" : images.get(0), "ratio", "1", "userAvatar", avatar(a), "gender", s(a, "gender"),
				"recommendAdd", "" + list(t, "supporters").size(), "isHasRecommendAdd", "0", "sourceWebUrl", s(t, "url"), "imageList", images);
		if (t.containsKey("source")) m.put("source", s(t, "source"));
		return m;
	}

	private Map<String, Object> replyItem(Map<String, Object> t, Map<String, Object> r) {
		Map<String, Object> a = user(s(r, "user"));
		Map<String, Object> q = s(r, "quote").isEmpty() ? null : reply(t, s(r, "quote"));
		String quoteName = q == null ? "" : s(user(s(q, "user")), "username");
		return obj("reply_id", s(r, "user"), "reply_type", "normal", "reply_name", s(a, "username"), "reply_posts_id", s(r, "pid"),
				"position", "" + (list(t, "replies").indexOf(r) + 1), "posts_date", "" + r.get("date"), "icon", avatar(a), "level", s(a, "level"),
				"userTitle", s(a, "title"), "location", "", "mobileSign", "", "reply_status", "1", "status", "1", "role_num", "1", "title", "",
				"is_quote", q == null ? "0" : "1", "quote_content", q == null ? "" : quoteName + "：" + text(q), "quote_user_name", quoteName,
				"reply_content", r.get("content"));
	}

	// portal entries: a web link, or a topic whose fields come from the topic itself
	private Map<String, Object> portalItem(Map<String, Object> e) {
		Map<String, Object> t = topic(s(e, "source_id"));
		Map<String, Object> m = t == null ? obj() : topicItem(t);
		m.putAll(obj("source_type", s(e, "source_type"), "source_id", s(e, "source_id"), "title", s(e, "title").isEmpty() ? s(t, "title") : s(e, "title"),
				"summary", m.containsKey("subject") ? m.get("subject") : "", "url", s(e, "url"), "imgurl", s(e, "imgurl"),
				"displayorder", s(e, "displayorder"), "is_adv", s(e, "is_adv"), "imgsize", s(e, "imgsize")));
		return m;
	}

	private Map<String, Object> page(Map<String, Object> out, List<Map<String, Object>> all, Map<String, String> p,
			Function<Map<String, Object>, Map<String, Object>> item) {
		int page = Math.max(1, num(p.get("page"), 1)), size = Math.max(1, num(p.get("pageSize"), 10));
		int from = Math.min(all.size(), (page - 1) * size), to = Math.min(all.size(), from + size);
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> m : all.subList(from, to)) l.add(item.apply(m));
		out.put("page", page);
		out.put("has_next", to < all.size() ? 1 : 0);
		out.put("total_num", all.size());
		out.put("list", l);
		return out;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = obj("rs", 1, "errcode", "", "head", obj("errCode", "00000000", "errInfo", "调用成功"));
		m.putAll(obj(kv));
		return m;
	}

	private static Map<String, Object> fail(String message) {
		return obj("rs", 0, "errcode", message, "head", obj("errCode", "1", "errInfo", message));
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static String s(Map<String, Object> m, String k) {
		Object o = m == null ? null : m.get(k);
		return o == null ? "" : o.toString();
	}

	// the list under k, created when absent (a null map gives an empty list)
	private static List<Object> list(Map<String, Object> m, String k) {
		if (m == null) return new ArrayList<>();
		Object o = m.get(k);
		if (!(o instanceof List)) m.put(k, o = new ArrayList<>());
		return (List<Object>) o;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// JSON text; everything outside printable ASCII is escaped, so the reader's charset does not matter
	private static String json(Object o) {
		if (o == null) return "null";
		if (o instanceof Number || o instanceof Boolean) return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object v : (List<Object>) o) b.append(b.length() == 0 ? "[" : ",").append(json(v));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	// JSON value at i[0]; numbers are kept as their text
	private static Object parse(String s, int[] i) {
		while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
		char c = s.charAt(i[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			i[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
				if (s.charAt(i[0]) == '}' || s.charAt(i[0]) == ']') break;
				if (c == '{') {
					String k = (String) parse(s, i);
					while (s.charAt(i[0]) != ':') i[0]++;
					i[0]++;
					m.put(k, parse(s, i));
				} else {
					l.add(parse(s, i));
				}
				while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
				if (s.charAt(i[0]) == ',') i[0]++;
			}
			i[0]++;
			return c == '{' ? m : l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i[0]++; (c = s.charAt(i[0]++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i[0]++);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16);
						i[0] += 4;
					} else if ("bfnrt".indexOf(c) >= 0) {
						c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
					}
				}
				b.append(c);
			}
			return b.toString();
		}
		int start = i[0];
		while (i[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
		String word = s.substring(start, i[0]);
		return word.equals("null") ? null : word.equals("true") ? Boolean.TRUE : word.equals("false") ? Boolean.FALSE : word;
	}
}
