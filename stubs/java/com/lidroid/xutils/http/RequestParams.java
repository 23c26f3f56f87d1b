/*
 * Replacement for xUtils 2 (com.lidroid.xutils), which is not served by any registry: the headers
 * and body of a request. String parameters make a urlencoded form; a File parameter turns the body
 * into multipart/form-data.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<Object[]> body = new ArrayList<Object[]>();
	private boolean multipart;

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		body.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		body.add(new Object[] { name, file });
		multipart = true;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/** The Content-Type of the body that {@link #writeBody} gives with the same boundary. */
	public String getContentType(String boundary) {
		return multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public byte[] writeBody(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!multipart) {
			StringBuilder form = new StringBuilder();
			for (Object[] pair : body) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(encode((String) pair[0])).append('=').append(encode((String) pair[1]));
			}
			out.write(form.toString().getBytes("UTF-8"));
			return out.toByteArray();
		}
		for (Object[] pair : body) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair[0] + "\"").getBytes("UTF-8"));
			if (pair[1] instanceof File) {
				File file = (File) pair[1];
				out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(file.toPath()));
			} else {
				out.write("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes("UTF-8"));
				out.write(String.valueOf(pair[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return text == null ? "" : URLEncoder.encode(text, "UTF-8");
	}
}
