// Stand-in for the maker's web framework, which can't be had: only the members this project calls.
package org.ralrivex.fairhttp.service.tools;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a multipart/form-data body by field name.
 */
public class MultiForm extends LinkedHashMap<String, MultiForm.Part> {

	public static class Part {
		/** The file name of a file part, the text of any other. */
		public String value;
		/** The Content-Type of a file part, null for any other. */
		public String mime;
		public byte[] data;
	}

	public static MultiForm parse(String contentType, byte[] body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0 || !contentType.startsWith("multipart/form-data"))
			throw new IllegalArgumentException("Not a multipart body: " + contentType);
		String delimiter = "--" + contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		MultiForm form = new MultiForm();
		// ISO-8859-1 keeps one char per byte, so binary parts come back whole.
		for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(delimiter))) {
			int end = chunk.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = chunk.substring(0, end);
			Part part = new Part();
			part.data = chunk.substring(end + 4, Math.max(end + 4, chunk.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			part.mime = find(head, "(?i)content-type:\\s*(\\S+)");
			String filename = find(head, "; filename=\"([^\"]*)\"");
			part.value = filename != null ? filename : new String(part.data, StandardCharsets.UTF_8);
			form.put(find(head, "; name=\"([^\"]*)\""), part);
		}
		return form;
	}

	private static String find(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}
}
