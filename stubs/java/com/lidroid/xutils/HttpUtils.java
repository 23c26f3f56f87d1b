/*
 * Replacement for xUtils 2 (com.lidroid.xutils), which is not served by any registry: HTTP over
 * HttpURLConnection. Each request runs on a worker thread; its callbacks run on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "xutils-http");
		thread.setDaemon(true);
		return thread;
	});

	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing here, whereas xUtils 2 returns an HttpHandler through which the request can
	 * be cancelled.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		main.post(callBack::onStart);
		WORKERS.execute(() -> {
			try {
				HttpURLConnection connection = open(method, url, params);
				String text = new String(read(connection, null, callBack), StandardCharsets.UTF_8);
				@SuppressWarnings("unchecked")
				T result = (T) text;
				main.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
			} catch (HttpException e) {
				main.post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	/** Saves the answer of a GET to target, reporting progress through onLoading. */
	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		main.post(callBack::onStart);
		WORKERS.execute(() -> {
			// autoResume and autoRename are ignored: each download starts over and writes the
			// whole answer to target, whereas xUtils can resume a partial file with a range
			// request and rename it from the response.
			File file = new File(target);
			try {
				HttpURLConnection connection = open(HttpMethod.GET, url, null);
				File dir = file.getParentFile();
				if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
					throw new HttpException(0, "cannot create " + dir, null);
				}
				try (OutputStream out = new FileOutputStream(file)) {
					read(connection, out, callBack);
				} catch (IOException e) {
					throw new HttpException(0, e.toString(), e);
				}
				main.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (HttpException e) {
				main.post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	private static HttpURLConnection open(HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method.name());
			if (params != null) {
				for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
				if (method == HttpMethod.POST) {
					String boundary = "xutils" + System.nanoTime();
					byte[] body = params.writeBody(boundary);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", params.getContentType(boundary));
					connection.setFixedLengthStreamingMode(body.length);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body);
					}
				}
			}
			int status = connection.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status, connection.getResponseMessage(), null);
			}
			return connection;
		} catch (IOException e) {
			throw new HttpException(0, e.toString(), e);
		}
	}

	/** Reads the answer into out, or into the returned bytes when out is null. */
	private byte[] read(HttpURLConnection connection, OutputStream out, RequestCallBack<?> callBack)
			throws HttpException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		long total = connection.getContentLengthLong();
		long current = 0;
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				(out != null ? out : bytes).write(buffer, 0, n);
				current += n;
				final long done = current;
				main.post(() -> callBack.onLoading(total, done, false));
			}
		} catch (IOException e) {
			throw new HttpException(0, e.toString(), e);
		} finally {
			connection.disconnect();
		}
		return bytes.toByteArray();
	}
}
