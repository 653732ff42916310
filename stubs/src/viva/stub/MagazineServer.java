/*
 * Stand-in for the magazine interface server (http://interface.magazine.example/apad/interface/)
 * and the file host that serves covers and .vmag files (http://vmag.example/), which can't be had.
 * It answers the endpoints that the app calls, from the catalogue in stubs/catalogue.txt and its
 * own state (users, sessions, subscriptions, views, ratings), with the XML that ParserHelper
 * reads. Images are plain one-colour PNGs; each .vmag is written by VmagWriter from the catalogue.
 * It listens on 127.0.0.1 port 80; the app's host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 * Started and stopped by the tests and the README's start command: MagazineServer.start() / stop().
 */
package viva.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class MagazineServer {
	static final String FILES = "http://vmag.example/";

	public static class Channel {
		String id, caption;
		List<Brand> brands = new ArrayList<>();
	}

	public static class Brand {
		String id, caption, date, desc;
		Channel channel;
	}

	public static class Article {
		String id, title, text;
		int page;
	}

	public static class Issue {
		String id, caption, date, period, brief;
		int pages;
		boolean media;
		Brand brand;
		List<Article> articles = new ArrayList<>();
		List<String[]> comments = new ArrayList<>();
	}

	/** What login.jsp answers as the current release: version, type and url. */
	public static String[] release;
	static final Map<String, Channel> channels = new LinkedHashMap<>();
	static final Map<String, Brand> brands = new LinkedHashMap<>();
	static final Map<String, Issue> issues = new LinkedHashMap<>();
	static final List<String[]> ads = new ArrayList<>();
	static String sample;

	static final Set<String> users = ConcurrentHashMap.newKeySet();
	static final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();
	static final Map<String, AtomicInteger> views = new ConcurrentHashMap<>();
	static final Map<String, Map<String, Integer>> ratings = new ConcurrentHashMap<>();
	static final AtomicInteger counter = new AtomicInteger();
	static final Map<String, byte[]> vmags = new ConcurrentHashMap<>();

	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("magazine server on 127.0.0.1:80");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		load(Paths.get("stubs", "catalogue.txt"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", MagazineServer::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	static void load(Path file) throws IOException {
		channels.clear();
		brands.clear();
		issues.clear();
		ads.clear();
		users.clear();
		subscriptions.clear();
		views.clear();
		ratings.clear();
		vmags.clear();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "release":
				release = new String[] { f[1], f[2], f[3] };
				break;
			case "channel":
				Channel c = new Channel();
				c.id = f[1];
				c.caption = f[2];
				channels.put(c.id, c);
				break;
			case "brand":
				Brand b = new Brand();
				b.id = f[1];
				b.channel = channels.get(f[2]);
				b.caption = f[3];
				b.date = f[4];
				b.desc = f[5];
				b.channel.brands.add(b);
				brands.put(b.id, b);
				break;
			case "issue":
				Issue i = new Issue();
				i.id = f[1];
				i.brand = brands.get(f[2]);
				i.caption = f[3];
				i.date = f[4];
				i.period = f[5];
				i.pages = Integer.parseInt(f[6]);
				i.brief = f[7];
				issues.put(i.id, i);
				break;
			case "article":
				Article a = new Article();
				a.id = f[2];
				a.title = f[3];
				a.page = Integer.parseInt(f[4]);
				a.text = f[5];
				issues.get(f[1]).articles.add(a);
				break;
			case "media":
				issues.get(f[1]).media = true;
				break;
			case "comment":
				issues.get(f[1]).comments.add(new String[] { f[2], f[3], f[4] });
				break;
			case "ad":
				ads.add(new String[] { f[1], f[2] });
				break;
			case "sample":
				sample = f[1];
				break;
			default:
				throw new IOException("unknown record: " + line);
			}
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", image(path.substring(5)));
			} else if (path.endsWith(".vmag")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
				Issue issue = issues.get(name.startsWith("SampleMag") ? sample : name);
				if (issue == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					range(ex, vmags.computeIfAbsent(issue.id, k -> VmagWriter.write(issue)));
				}
			} else if (path.startsWith("/apad/interface/")) {
				String body = answer(path.substring(16), q);
				send(ex, 200, "text/xml; charset=utf-8",
						("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	static String answer(String endpoint, Map<String, String> q) {
		String uid = q.getOrDefault("uid", "");
		switch (endpoint) {
		case "login.jsp":
			if (uid.isEmpty()) {
				uid = "u" + counter.incrementAndGet();
			}
			users.add(uid);
			String sid = "s" + counter.incrementAndGet() + Long.toHexString(System.nanoTime());
			return "<login><userid>" + uid + "</userid><sessionid>" + sid + "</sessionid><version>" + xml(release[0])
					+ "</version><type>" + release[1] + "</type>"
					+ (release[2].isEmpty() ? "" : "<url>" + xml(release[2]) + "</url>") + "</login>";
		case "getIndex.jsp":
			StringBuilder sb = new StringBuilder("<homepage>\n<adlist>\n");
			for (String[] ad : ads) {
				sb.append("<item aid=\"ad_").append(ad[0]).append("\" type=\"0\" vmagid=\"").append(ad[0])
						.append("\" url=\"").append(ad[1]).append("\" bgimg=\"").append(FILES).append("img/ad_")
						.append(ad[0]).append(".png\"/>\n");
			}
			sb.append("</adlist>\n").append(magList(newest(issues.values().stream()
					.collect(Collectors.toList()))));
			sb.append("<channellist>\n");
			for (Channel c : channels.values()) {
				sb.append("<channel channelid=\"").append(c.id).append("\" caption=\"").append(xml(c.caption))
						.append("\" img=\"").append(FILES).append("img/chn_").append(c.id).append(".png\" brandcount=\"")
						.append(c.brands.size()).append("\">\n");
				for (Brand b : c.brands) {
					sb.append("<brand brandid=\"").append(b.id).append("\" caption=\"").append(xml(b.caption))
							.append("\" date=\"").append(b.date).append("\" desc=\"").append(xml(b.desc))
							.append("\" img=\"").append(FILES).append("img/brand_").append(b.id)
							.append(".png\" magcount=\"").append(ofBrand(b.id).size()).append("\"/>\n");
				}
				sb.append("</channel>\n");
			}
			return sb.append("</channellist>\n</homepage>\n").toString();
		case "getSubscribe.jsp":
			Set<String> mine = subscriptions.getOrDefault(uid, Set.of());
			return magList(newest(issues.values().stream().filter(i -> mine.contains(i.brand.id))
					.collect(Collectors.toList())));
		case "subscribe.jsp":
			String bid = q.getOrDefault("bid", "");
			if (!brands.containsKey(bid) || uid.isEmpty()) {
				return "<card result=\"1\"/>";
			}
			Set<String> set = subscriptions.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
			if ("1".equals(q.get("type"))) {
				set.remove(bid);
			} else {
				set.add(bid);
			}
			return "<card result=\"0\"/>";
		case "getRank.jsp":
			List<Issue> ranked = new ArrayList<>(issues.values());
			ranked.sort(Comparator.comparingInt((Issue i) -> views(i.id)).thenComparingInt(i -> level(i.id))
					.reversed());
			return magList(ranked);
		case "getMaglist.jsp":
			String b = q.getOrDefault("bid", ""), cid = q.getOrDefault("cid", ""), not = q.getOrDefault("vmagid", "");
			List<Issue> list = newest(issues.values().stream()
					.filter(i -> !b.isEmpty() ? i.brand.id.equals(b) : i.brand.channel.id.equals(cid))
					.filter(i -> !i.id.equals(not)).collect(Collectors.toList()));
			int size = number(q.get("pagesize"));
			return magList(size > 0 && size < list.size() ? list.subList(0, size) : list);
		case "getView.jsp":
			Issue issue = issues.get(q.getOrDefault("vmagid", ""));
			if (issue == null) {
				return "<maginfo/>";
			}
			views.computeIfAbsent(issue.id, k -> new AtomicInteger()).incrementAndGet();
			return "<maginfo>\n<magazine" + attributes(issue) + "/>\n<brief>" + xml(issue.brief)
					+ "</brief>\n</maginfo>\n";
		case "getMagazine.jsp":
			String id = q.getOrDefault("vmagid", "");
			return issues.containsKey(id) ? "<card><url>" + FILES + "vmag/" + id + ".vmag</url><imgurl>" + FILES
					+ "vmag/</imgurl></card>" : "<card result=\"1\"/>";
		case "level.jsp":
			Issue rated = issues.get(q.getOrDefault("vmagid", ""));
			int stars = number(q.get("level"));
			if (rated == null || stars < 0 || stars > 5) {
				return "<card result=\"1\">评分无效</card>";
			}
			ratings.computeIfAbsent(rated.id, k -> new ConcurrentHashMap<>()).put(uid, stars);
			return "<card result=\"0\"/>";
		case "getComment.jsp":
			Issue commented = issues.get(q.getOrDefault("vmagid", ""));
			StringBuilder cs = new StringBuilder("<comment>\n");
			if (commented != null) {
				int n = 0;
				for (String[] c : commented.comments) {
					cs.append("<item id=\"k").append(++n).append("\" username=\"").append(xml(c[0]))
							.append("\" title=\"").append(xml(c[1])).append("\" date=\"").append(commented.date)
							.append("\" content=\"").append(URLEncoder.encode(c[2], StandardCharsets.UTF_8))
							.append("\"/>\n");
				}
			}
			return cs.append("</comment>\n").toString();
		case "getBookmark.jsp":
			return "<bookmarklist/>\n";
		default:
			return "<card result=\"1\"/>";
		}
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException | NullPointerException e) {
			return -1;
		}
	}

	static int views(String id) {
		AtomicInteger n = views.get(id);
		return n == null ? 0 : n.get();
	}

	/** Twice the mean of the stars given, 0 to 10. */
	static int level(String id) {
		Map<String, Integer> r = ratings.get(id);
		if (r == null || r.isEmpty()) {
			return 0;
		}
		return (int) Math.round(2.0 * r.values().stream().mapToInt(Integer::intValue).sum() / r.size());
	}

	static List<Issue> ofBrand(String bid) {
		return issues.values().stream().filter(i -> i.brand.id.equals(bid)).collect(Collectors.toList());
	}

	static List<Issue> newest(List<Issue> list) {
		list.sort(Comparator.comparing((Issue i) -> i.date).reversed());
		return list;
	}

	static String magList(List<Issue> list) {
		StringBuilder sb = new StringBuilder("<maglist>\n");
		for (Issue i : list) {
			sb.append("<item").append(attributes(i)).append(" brandid=\"").append(i.brand.id).append("\" desc=\"")
					.append(xml(i.brief)).append("\" commen=\"").append(i.comments.size()).append("\" isnew=\"")
					.append(i.date.compareTo("2011-05-10") >= 0 ? 1 : 0).append("\"/>\n");
		}
		return sb.append("</maglist>\n").toString();
	}

	static String attributes(Issue i) {
		return " vmagid=\"" + i.id + "\" bid=\"" + i.brand.id + "\" channelid=\"" + i.brand.channel.id
				+ "\" channelname=\"" + xml(i.brand.channel.caption) + "\" brandname=\"" + xml(i.brand.caption)
				+ "\" caption=\"" + xml(i.caption) + "\" period=\"" + i.period + "\" date=\"" + i.date + "\" img=\""
				+ FILES + "img/cover_" + i.id + ".png\" wapurl=\"" + FILES + "wap/" + i.id + "\" level=\""
				+ level(i.id) + "\" comment=\"" + i.comments.size() + "\" pv=\"" + views(i.id) + "\"";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A one-colour PNG whose colour follows from its name. */
	static byte[] image(String name) {
		int w = name.startsWith("ad_") ? 480 : 100, h = name.startsWith("ad_") ? 120 : name.startsWith("cover_") ? 130 : 100;
		return png(w, h, new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
	}

	static byte[] png(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A plain GET gets the whole file; a single byte range gets 206 with the slice, its end clamped. */
	static void range(HttpExchange ex, byte[] file) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/octet-stream", file);
			return;
		}
		// A suffix range such as bytes=-500, or a list such as bytes=0-1,5-6, makes Long.parseLong
		// throw here, so handle answers 500. An HTTP server sends the last 500 bytes for the first
		// form, and either a multipart 206 or the whole file for the second.
		String[] r = range.substring(6).split("-", -1);
		long start = Long.parseLong(r[0].trim());
		long end = r[1].trim().isEmpty() ? file.length - 1 : Math.min(Long.parseLong(r[1].trim()), file.length - 1);
		if (start >= file.length || start > end) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
		byte[] slice = java.util.Arrays.copyOfRange(file, (int) start, (int) end + 1);
		send(ex, 206, "application/octet-stream", slice);
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
