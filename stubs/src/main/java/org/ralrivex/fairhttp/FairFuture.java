// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.ralrivex.fairhttp.flow.FairResponse;
import org.ralrivex.helpers.std.MimeType;

/**
 * A multipart/form-data call, built part by part and then posted.
 */
public class FairFuture {
	private final String url;
	private final String boundary = UUID.randomUUID().toString();
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	FairFuture(String url) {
		this.url = url;
	}

	public FairFuture multipart(String name, String value) {
		return part("name=\"" + name + "\"\r\n", value.getBytes(StandardCharsets.UTF_8));
	}

	public FairFuture multipart(String filename, String name, MimeType type, byte[] data) {
		return part("name=\"" + name + "\"; filename=\"" + filename + "\"\r\nContent-Type: " + type + "\r\n", data);
	}

	private FairFuture part(String headers, byte[] data) {
		body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; " + headers + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.writeBytes(data);
		body.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public FairResponse post() {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.writeBytes(body.toByteArray());
		all.writeBytes(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return Fair.send(HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(all.toByteArray())));
	}
}
