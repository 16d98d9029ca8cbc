// Stand-in for the Telegram Bot API, which these machines can't reach: a small in-memory server on
// 127.0.0.1 that answers the methods the nursery calls, for any token, and plays the user's side.
package botapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.ralrivex.fairhttp.service.http.Request;
import org.ralrivex.fairhttp.service.tools.MultiForm;

/**
 * Bot side: /bot&lt;token&gt;/&lt;method&gt; (JSON, form or multipart) and /file/bot&lt;token&gt;/&lt;path&gt;.
 * User side: POST /user/&lt;token&gt; with an update goes to the bot's webhook, or waits for
 * getUpdates; GET /user/&lt;token&gt;/&lt;chat id&gt; shows that chat's messages.
 */
public class BotApiStandIn {
	private static final ObjectMapper json = new ObjectMapper();
	private static final HttpClient client = HttpClient.newHttpClient();
	private static final List<String> KINDS = List.of("audio", "document", "photo", "sticker", "video", "voice",
			"animation", "video_note", "contact");

	/** One token's webhook, pending updates, chats (messages by id) and files. */
	private static class Bot {
		String webhook = "";
		long updates, messages, files;
		final List<ObjectNode> pending = new ArrayList<>();
		final Map<String, Map<Long, ObjectNode>> chats = new HashMap<>();
		final Map<String, ObjectNode> fileInfo = new HashMap<>();
		final Map<String, byte[]> fileBytes = new HashMap<>();
	}

	private static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String description) {
			super(description);
			this.code = code;
		}
	}

	private final Map<String, Bot> bots = new ConcurrentHashMap<>();
	private final HttpServer server;

	public BotApiStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		BotApiStandIn standIn = new BotApiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Bot API stand-in on http://127.0.0.1:" + standIn.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/", 4);
		byte[] out;
		int status = 200;
		try {
			if (path.length == 4 && path[1].equals("file") && path[2].startsWith("bot")) {
				Bot bot = bot(path[2].substring(3));
				synchronized (bot) {
					out = bot.fileBytes.get(path[3]);
				}
				if (out == null)
					throw new Failure(404, "Not Found");
			} else if (path.length >= 3 && path[1].equals("user")) {
				Bot bot = bot(path[2]);
				out = json.writeValueAsBytes(path.length == 4 ? chat(bot, path[3]).values()
						: fromUser(bot, (ObjectNode) json.readTree(ex.getRequestBody())));
			} else if (path.length == 3 && path[1].startsWith("bot")) {
				Bot bot = bot(path[1].substring(3));
				ObjectNode reply = json.createObjectNode().put("ok", true);
				reply.set("result", call(bot, path[2].toLowerCase(), params(bot, ex)));
				out = json.writeValueAsBytes(reply);
			} else {
				throw new Failure(404, "Not Found");
			}
		} catch (Failure f) {
			status = f.code;
			out = json.writeValueAsBytes(json.createObjectNode().put("ok", false).put("error_code", f.code)
					.put("description", f.getMessage()));
		} catch (Exception e) {
			status = 400;
			out = json.writeValueAsBytes(json.createObjectNode().put("ok", false).put("error_code", 400)
					.put("description", "Bad Request: " + e.getMessage()));
		}
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private Bot bot(String token) {
		// Any token is accepted and gets fresh empty state here, whereas the Bot API answers 401
		// Unauthorized for a token it does not know.
		return bots.computeIfAbsent(token, t -> new Bot());
	}

	/** The call's fields from its JSON, form or multipart body; an uploaded file becomes its file_id. */
	private ObjectNode params(Bot bot, HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type.startsWith("application/json"))
			return (ObjectNode) json.readTree(body);
		ObjectNode p = json.createObjectNode();
		Request.parseQuery(ex.getRequestURI().getRawQuery()).forEach(p::put);
		if (type.startsWith("multipart/form-data")) {
			MultiForm.parse(type, body).forEach((name, part) -> p.put(name,
					part.mime == null ? part.value : upload(bot, name, part).get("file_id").asText()));
		} else {
			Request.parseQuery(new String(body, StandardCharsets.UTF_8)).forEach(p::put);
		}
		return p;
	}

	private ObjectNode upload(Bot bot, String kind, MultiForm.Part part) {
		synchronized (bot) {
			ObjectNode file = file(bot, "file_" + (++bot.files), kind, part.data);
			file.put("file_name", part.value).put("mime_type", part.mime);
			return file;
		}
	}

	private ObjectNode file(Bot bot, String fileId, String kind, byte[] data) {
		ObjectNode file = json.createObjectNode().put("file_id", fileId).put("file_unique_id", "u" + fileId)
				.put("file_size", data.length).put("file_path", kind + "/" + fileId);
		bot.fileInfo.put(fileId, file);
		bot.fileBytes.put(kind + "/" + fileId, data);
		return file;
	}

	private JsonNode call(Bot bot, String method, ObjectNode p) throws InterruptedException, IOException {
		synchronized (bot) {
			switch (method) {
			case "setwebhook":
				// Any URL is stored as given, plain HTTP included, whereas the Bot API accepts
				// only HTTPS webhook URLs.
				bot.webhook = p.path("url").asText();
				return json.getNodeFactory().booleanNode(true);
			case "getupdates":
				if (!bot.webhook.isEmpty())
					throw new Failure(409, "Conflict: can't use getUpdates method while webhook is active");
				// Only offset and timeout are read here; limit and allowed_updates are ignored,
				// while the Bot API caps each batch at limit (100 by default) and filters by
				// allowed_updates.
				long offset = p.path("offset").asLong(), until = System.currentTimeMillis() + 1000L * p.path("timeout").asInt();
				bot.pending.removeIf(u -> u.get("update_id").asLong() < offset);
				while (bot.pending.isEmpty() && System.currentTimeMillis() < until)
					bot.wait(Math.max(1, until - System.currentTimeMillis()));
				return json.valueToTree(bot.pending);
			case "getfile":
				return known(bot, required(p, "file_id"));
			case "sendmessage":
				return newMessage(bot, p).put("text", required(p, "text"));
			case "sendcontact":
				ObjectNode message = newMessage(bot, p), contact = message.putObject("contact");
				contact.put("phone_number", required(p, "phone_number")).put("first_name", required(p, "first_name"));
				contact.set("last_name", p.get("last_name"));
				contact.set("vcard", p.get("vcard"));
				return message;
			case "answercallbackquery":
				// Only the id is checked: text and show_alert are dropped and any id passes, while
				// the Bot API shows the text to the user and rejects unknown or expired query ids.
				required(p, "callback_query_id");
				return json.getNodeFactory().booleanNode(true);
			case "editmessagetext":
				return markup(message(bot, p), p).put("text", required(p, "text"));
			case "editmessagecaption":
				return markup(message(bot, p), p).put("caption", p.path("caption").asText(null));
			case "editmessagemedia":
				JsonNode media = p.get("media").isTextual() ? json.readTree(p.get("media").asText()) : p.get("media");
				return setMedia(markup(message(bot, p), p), media.path("type").asText(), known(bot, media.path("media").asText()));
			case "editmessagereplymarkup":
				return markup(message(bot, p), p);
			case "deletemessage":
				message(bot, p);
				chat(bot, required(p, "chat_id")).remove(p.path("message_id").asLong());
				return json.getNodeFactory().booleanNode(true);
			default:
				for (String kind : KINDS)
					if (method.equals("send" + kind.replace("_", "")))
						return setMedia(newMessage(bot, p), kind, known(bot, required(p, kind)));
				throw new Failure(404, "Not Found: method not found");
			}
		}
	}

	private static String required(ObjectNode p, String field) {
		if (p.path(field).asText().isEmpty())
			throw new Failure(400, "Bad Request: " + field + " is empty");
		return p.get(field).asText();
	}

	private static ObjectNode known(Bot bot, String fileId) {
		ObjectNode file = bot.fileInfo.get(fileId);
		if (file == null)
			throw new Failure(400, "Bad Request: wrong file identifier/HTTP URL specified");
		return file;
	}

	private static Map<Long, ObjectNode> chat(Bot bot, String chatId) {
		Map<Long, ObjectNode> chat = bot.chats.get(chatId);
		if (chat == null)
			throw new Failure(400, "Bad Request: chat not found");
		return chat;
	}

	private static ObjectNode message(Bot bot, ObjectNode p) {
		ObjectNode message = chat(bot, required(p, "chat_id")).get(p.path("message_id").asLong());
		if (message == null)
			throw new Failure(400, "Bad Request: message to edit not found");
		return message;
	}

	private static ObjectNode newMessage(Bot bot, ObjectNode p) throws IOException {
		String chatId = required(p, "chat_id");
		// A sent message here holds only message_id, date, the chat id, caption, markup and its
		// content, whereas the Bot API's message also carries from and the chat's type.
		ObjectNode message = json.createObjectNode().put("message_id", ++bot.messages)
				.put("date", System.currentTimeMillis() / 1000);
		message.putObject("chat").set("id", p.get("chat_id"));
		if (p.hasNonNull("caption"))
			message.put("caption", p.get("caption").asText());
		chat(bot, chatId).put(bot.messages, message);
		return markup(message, p);
	}

	/** As in the Bot API, a call without a keyboard leaves the message without one. */
	private static ObjectNode markup(ObjectNode message, ObjectNode p) throws IOException {
		message.remove("reply_markup");
		JsonNode kbd = p.get("reply_markup");
		if (kbd != null)
			message.set("reply_markup", kbd.isTextual() ? json.readTree(kbd.asText()) : kbd);
		return message;
	}

	/** The message's media is replaced by the file; a photo comes as an array of sizes. */
	private static ObjectNode setMedia(ObjectNode message, String kind, ObjectNode file) {
		KINDS.forEach(message::remove);
		ObjectNode media = file.deepCopy().without("file_path");
		// A photo gets a single size of 0 by 0 here, whereas the Bot API lists its sizes with
		// their real width and height.
		if (kind.equals("photo"))
			message.putArray(kind).add(media.put("width", 0).put("height", 0));
		else
			message.set(kind, media);
		return message;
	}

	/** The user's update gets its ids, its chat and files become known, and it goes to the bot. */
	private ObjectNode fromUser(Bot bot, ObjectNode update) throws IOException, InterruptedException {
		String webhook;
		synchronized (bot) {
			update.put("update_id", ++bot.updates);
			JsonNode sent = update.has("message") ? update.get("message") : update.path("callback_query").get("message");
			if (sent instanceof ObjectNode) {
				ObjectNode message = (ObjectNode) sent;
				if (!message.has("chat"))
					message.putObject("chat").set("id", message.path("from").path("id"));
				Map<Long, ObjectNode> chat = bot.chats.computeIfAbsent(message.path("chat").path("id").asText(), c -> new LinkedHashMap<>());
				if (update.has("message")) {
					message.put("message_id", ++bot.messages).put("date", System.currentTimeMillis() / 1000);
					chat.put(bot.messages, message);
					register(bot, message);
				}
			}
			webhook = bot.webhook;
			if (webhook.isEmpty()) {
				bot.pending.add(update);
				bot.notifyAll();
			}
		}
		if (!webhook.isEmpty()) {
			HttpResponse<String> r = client.send(HttpRequest.newBuilder(URI.create(webhook)).header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(update.toString())).build(), HttpResponse.BodyHandlers.ofString());
			if (r.statusCode() >= 300)
				throw new Failure(502, "Webhook answered " + r.statusCode() + ": " + r.body());
		}
		return update;
	}

	/** Files the user sends are known from then on, with no bytes. */
	private void register(Bot bot, JsonNode node) {
		// Files registered this way download with an empty body, whereas the Bot API serves their
		// content.
		if (node.has("file_id") && !bot.fileInfo.containsKey(node.get("file_id").asText()))
			file(bot, node.get("file_id").asText(), "user", new byte[0]);
		node.forEach(child -> register(bot, child));
	}
}
