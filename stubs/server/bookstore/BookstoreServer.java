// Replaces the bookstore's server that net.LektzService talks to (not part of the app): answers
// the SOAP 1.1 calls posted to /app/webroot/store_main/index.php from its own catalogue, users,
// purchases, device counts and annotations, and serves the book files and covers its answers name.
// Tests call start(); the app reaches it through the JVM proxy setting that start() makes.
package bookstore;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BookstoreServer {
	static final String HOST = "http://www.bookstore.example", ENDPOINT = "/app/webroot/store_main/index.php";
	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NAMESPACE = "http://www.bookstore.example/soap/NilbookMobileService";
	static final int DEVICE_LIMIT = 3;

	static final String[][] CATEGORIES = { { "1", "Novels", "روايات" }, { "2", "History", "تاريخ" },
			{ "3", "Science", "علوم" }, { "4", "Children", "أطفال" } };
	static final int[] COVER_COLOURS = { 0xC0392B, 0x2471A3, 0x1E8449, 0xD4AC0D };
	// id|category|type (epub, fixed or pdf)|title|author|price|price_USD|rating|date|publisher|description
	static final String[] BOOKS = {
			"1|1|epub|The Lantern Keeper|Salma Haddad|18.75|5.00|4.5|2014-03-02|Cedar House|A lighthouse keeper's daughter keeps the lamp burning through a winter of storms.",
			"2|1|epub|Roads of Amber|Karim Nasser|22.50|6.00|4.0|2015-06-11|Cedar House|Three friends follow an old caravan road across the desert.",
			"3|1|pdf|Letters from the Harbour|Mona Fares|15.00|4.00|3.5|2013-09-20|Bluewave Press|A year of letters between two sisters on opposite shores.",
			"4|1|epub|The Clockmaker's Garden|Yusuf Amin|26.25|7.00|4.8|2016-01-15|Bluewave Press|An old clockmaker plants a garden that keeps perfect time.",
			"5|1|epub|بيت على التل|ليلى منصور|11.25|3.00|4.2|2016-04-02|دار الأرز|رواية قصيرة عن عائلة تعود إلى بيتها القديم على التل.",
			"6|2|epub|Cities of the Silk Road|Omar Khalil|30.00|8.00|4.1|2012-11-05|Atlas Books|A short history of the trading cities between east and west.",
			"7|2|pdf|Maps and Mapmakers|Rania Saleh|19.50|5.20|3.9|2015-02-27|Atlas Books|How people drew the world, from clay tablets to satellites.",
			"8|2|epub|The Age of Lighthouses|Hadi Rahman|16.50|4.40|3.7|2014-08-30|Atlas Books|The story of the towers that guided ships home.",
			"9|3|fixed|Stars for Beginners|Nadia Aziz|22.50|6.00|4.6|2016-05-19|Orbit Press|An illustrated first guide to the night sky.",
			"10|3|epub|The Water Cycle|Samir Odeh|9.00|2.40|3.8|2013-04-12|Orbit Press|Where rain comes from and where it goes.",
			"11|3|pdf|Simple Machines|Huda Karam|12.00|3.20|4.3|2015-10-08|Orbit Press|Levers, pulleys and wheels explained with everyday examples.",
			"12|4|fixed|The Little Red Kite|Dina Said|7.50|2.00|4.9|2016-02-14|Sunny Books|A picture book about a kite that wants to fly higher.",
			"13|4|epub|Counting Camels|Tariq Aboud|5.25|1.40|4.4|2014-12-01|Sunny Books|A counting rhyme from one camel to ten." };

	static class Book {
		String id, category, type, title, author, price, priceUsd, rating, date, publisher, description;

		Book(String line) {
			String[] f = line.split("\\|");
			id = f[0]; category = f[1]; type = f[2]; title = f[3]; author = f[4]; price = f[5];
			priceUsd = f[6]; rating = f[7]; date = f[8]; publisher = f[9]; description = f[10];
		}

		String file() {
			return "/files/book" + id + (type.equals("pdf") ? ".pdf" : ".epub");
		}
	}

	static class User {
		int id;
		String name, email, password;
		List<String> books = new ArrayList<String>();
	}

	final Map<String, Book> books = new LinkedHashMap<String, Book>();
	final List<User> users = new ArrayList<User>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, Set<String>> devices = new HashMap<String, Set<String>>(); // user:book -> MAC ids
	final Map<String, JsonObject> annotations = new HashMap<String, JsonObject>(); // user:book -> last upload
	HttpServer http;

	/** Starts a server with the seeded data on a free port and points the JVM's HTTP proxy at it. */
	public static BookstoreServer start() throws IOException {
		return start(0);
	}

	public static BookstoreServer start(int port) throws IOException {
		BookstoreServer s = new BookstoreServer();
		for (String line : BOOKS) {
			Book b = new Book(line);
			s.books.put(b.id, b);
			s.files.put(b.file(), BookFiles.build(b));
			s.files.put("/covers/" + b.id + ".png", BookFiles.cover(COVER_COLOURS[Integer.parseInt(b.category) - 1]));
		}
		User u = s.addUser("reader", "reader@example.com", "reader123");
		u.books.add("1");
		u.books.add("2");
		u.books.add("9");
		u.books.add("11");
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + s.port());
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Bookstore server on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "text/xml; charset=utf-8";
		byte[] body;
		int code = 200;
		if (path.equals(ENDPOINT) && x.getRequestMethod().equals("POST")) {
			try {
				body = soap(x.getRequestBody()).getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				code = 500;
				body = envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>" + BookFiles.esc("" + e.getMessage())
						+ "</faultstring></SOAP-ENV:Fault>").getBytes(StandardCharsets.UTF_8);
			}
		} else if ((body = files.get(path)) != null) {
			type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "application/epub+zip";
		} else {
			code = 404;
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	/** Reads the call (the body element) and its parameters, and wraps the JSON answer as the
	 * string result of a SOAP response. */
	String soap(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element call = first(f.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
		Map<String, String> p = new HashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				p.put(n.getLocalName(), n.getTextContent());
		String method = call.getLocalName();
		JsonObject answer = new JsonObject();
		answer.add("output", answer(method, p));
		return envelope("<ns1:" + method + "Response><return xsi:type=\"xsd:string\">" + BookFiles.esc(answer.toString())
				+ "</return></ns1:" + method + "Response>");
	}

	static Element first(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("No call in the SOAP body");
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\" xmlns:ns1=\""
				+ NAMESPACE + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	JsonObject answer(String method, Map<String, String> p) {
		User user = user(p.get("userId"));
		switch (method) {
		case "login":
			for (User u : users)
				if ((u.name.equalsIgnoreCase(p.get("email")) || u.email.equalsIgnoreCase(p.get("email"))) && u.password.equals(p.get("password")))
					return obj("Result", obj("status", "success"), "UserInfo", obj("userId", "" + u.id));
			return obj("Result", failure("Wrong user name or password"), "UserInfo", obj("userId", ""));
		case "register":
			int taken = 0;
			for (User u : users)
				taken |= (u.name.equalsIgnoreCase(p.get("username")) ? 1 : 0) | (u.email.equalsIgnoreCase(p.get("email")) ? 2 : 0);
			if (taken > 0)
				return obj("Result", obj("status", "1", "message", "" + taken));
			return obj("Result", obj("status", "0", "message", "0"), "UserInfo",
					obj("userId", "" + addUser(p.get("username"), p.get("email"), p.get("password")).id));
		case "userBooks":
			if (user == null)
				return obj("Result", failure("Unknown user"));
			JsonArray owned = new JsonArray();
			for (String id : user.books) {
				Book b = books.get(id);
				owned.add(obj("id", b.id, "author", b.author, "title", b.title, "description", b.description, "thumbnailUrl", cover(b),
						"filePath", HOST + b.file(), "fileType", b.type.equals("pdf") ? "pdf" : "epub", "filename",
						b.file().substring(7), "drm", "0"));
			}
			return obj("Result", obj("status", "success"), "bookinfo", owned);
		case "userSync":
			return obj("Result", sync(user, books.get(p.get("bookId")), p.get("macId"), "1".equals(p.get("sync"))));
		case "purchaseSync_IOS":
			JsonObject purchase = JsonParser.parseString(p.get("purchase_data")).getAsJsonObject();
			user = user(purchase.get("User_Id").getAsString());
			if (user == null)
				return obj("Result", failure("Unknown user"));
			int added = 0;
			for (JsonElement t : parsed(purchase.get("transactionInfo")).getAsJsonArray()) {
				String id = parsed(t).getAsJsonObject().get("book_Id").getAsString();
				if (books.containsKey(id) && !user.books.contains(id)) {
					user.books.add(id);
					added++;
				}
			}
			return obj("Result", obj("status", "success", "added", added));
		case "UpdateDataSync":
			JsonObject data = JsonParser.parseString(p.get("jsonData")).getAsJsonObject();
			user = user(data.get("Userid").getAsString());
			if (user == null)
				return obj("Result", failure("Unknown user"));
			annotations.put(user.id + ":" + data.get("book_Id").getAsString(), data);
			return obj("Result", obj("status", "success"));
		case "GetDataSync":
			JsonObject saved = user == null ? null : annotations.get(user.id + ":" + p.get("bookId"));
			String status = saved == null ? "failure" : "success";
			return obj("Result", obj("status", status, "bookmark_status", status, "highlight_status", status), "bookmarkInfo",
					array(saved, "bookmarkInfo"), "highlightInfo", array(saved, "highlightInfo"), "noteInfo", array(saved, "noteInfo"));
		case "HomepageContent":
			JsonArray details = new JsonArray(), categories = new JsonArray();
			for (String[] c : CATEGORIES) {
				List<Book> in = category(c[0]);
				categories.add(obj("category_id", c[0], "category_name", c[1], "category_name_ar", c[2], "book_count", "" + in.size()));
				if (in.isEmpty())
					continue;
				JsonArray some = new JsonArray();
				for (Book b : in.subList(0, Math.min(4, in.size())))
					some.add(obj("id", b.id, "thumb_image", cover(b), "title", b.title, "rating", b.rating, "author", b.author,
							"price", b.price, "price_USD", b.priceUsd));
				details.add(obj("id", c[0], "category_name", c[1], "category_name_ar", c[2], "category_books", some));
			}
			return obj("Result", obj("status", "success"), "category_details", details, "Category", categories);
		case "SeeAllBooks":
		case "GetBooksinCategory":
			return page(category(p.get("category_id")), p);
		case "NewBooks":
		case "MostRatedBooks":
			List<Book> sorted = new ArrayList<Book>(books.values());
			sorted.sort(Comparator.comparing((Book b) -> method.equals("NewBooks") ? b.date : b.rating).reversed());
			return page(sorted, p);
		case "Search":
			List<Book> hits = new ArrayList<Book>();
			String text = p.get("Search").trim().toLowerCase();
			for (Book b : books.values())
				if (!text.isEmpty() && (b.title.toLowerCase().contains(text) || b.author.toLowerCase().contains(text)))
					hits.add(b);
			return page(hits, p);
		case "BookDetail":
			Book b = books.get(p.get("id"));
			if (b == null)
				return obj("Result", failure("No such book"));
			String[] c = CATEGORIES[Integer.parseInt(b.category) - 1];
			JsonArray related = new JsonArray();
			for (Book r : category(b.category))
				if (r != b)
					related.add(obj("id", r.id, "title", r.title, "thumb_image", cover(r)));
			return obj("Result", obj("status", "success"), "bookinfo", obj("id", b.id, "title", b.title, "author", b.author,
					"rating", b.rating, "category_id", c[0], "category_name", c[1], "category_name_ar", c[2], "publish_date", b.date,
					"publisher", b.publisher, "price", b.price, "price_USD", b.priceUsd, "description", b.description,
					"thumb_image", cover(b), "file_path", HOST + b.file(), "fileType", b.type.equals("pdf") ? "pdf" : "epub",
					"fixed_layout", b.type.equals("fixed") ? "1" : "0", "drm", "0", "related_books", related));
		case "app_version":
			return obj("Result", obj("status", "success", "ErrorCode", "0", "ErrorMessage", ""), "AppDetails",
					obj("app_version", "1.0", "message", "Version 1.0 is the current version for " + p.get("Device") + "."));
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/** userSync: a book the user does not own is refused (3); a known device, or the first one, may
	 * download (1); a further one is refused past the limit (2), else asks for confirmation (0)
	 * until the call says sync=1. */
	JsonObject sync(User user, Book b, String mac, boolean confirmed) {
		if (user == null || b == null || !user.books.contains(b.id))
			return obj("status", "3");
		Set<String> macs = devices.computeIfAbsent(user.id + ":" + b.id, k -> new LinkedHashSet<String>());
		String status = macs.contains(mac) ? "1" : macs.size() >= DEVICE_LIMIT ? "2" : macs.isEmpty() || confirmed ? "1" : "0";
		if (status.equals("1"))
			macs.add(mac);
		return status.equals("2") ? obj("status", status) : obj("status", status, "booksize", files.get(b.file()).length);
	}

	JsonObject page(List<Book> list, Map<String, String> p) {
		int page = number(p.get("page"), 1), size = number(p.get("size"), 10);
		JsonArray info = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(list.size(), page * size); i++) {
			Book b = list.get(i);
			info.add(obj("id", b.id, "title", b.title, "author", b.author, "thumb_image", cover(b), "price", b.price, "price_USD", b.priceUsd));
		}
		return obj("Result", obj("status", "success", "total_books", list.size()), "bookinfo", info);
	}

	List<Book> category(String id) {
		List<Book> in = new ArrayList<Book>();
		for (Book b : books.values())
			if (b.category.equals(id))
				in.add(b);
		return in;
	}

	User addUser(String name, String email, String password) {
		User u = new User();
		u.id = users.size() + 1;
		u.name = name;
		u.email = email;
		u.password = password;
		users.add(u);
		return u;
	}

	User user(String id) {
		int n = number(id, 0);
		return n > 0 && n <= users.size() ? users.get(n - 1) : null;
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static String cover(Book b) {
		return HOST + "/covers/" + b.id + ".png";
	}

	static JsonObject failure(String message) {
		return obj("status", "failure", "ErrorMessage", message);
	}

	/** A JSON array kept in an upload, or an empty one. */
	static JsonElement array(JsonObject saved, String key) {
		return saved != null && saved.has(key) ? saved.get(key) : new JsonArray();
	}

	/** JSON that may come as an element or as a string holding it. */
	static JsonElement parsed(JsonElement e) {
		return e.isJsonPrimitive() ? JsonParser.parseString(e.getAsString()) : e;
	}

	static JsonObject obj(Object... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object v = keysAndValues[i + 1];
			o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive((String) v));
		}
		return o;
	}
}
