// Stand-in for the Facebook Android SDK's AsyncFacebookRunner (Graph/REST requests), which
// cannot be had here (see README). It serves, in the signed-in Facebook's keep folder:
// - a photo upload: POST with graph path null and "method" "photos.upload", or graph path
//   "me/photos", with "picture" (JPEG bytes) and "caption": kept as <id>.jpg and <id>.txt;
// - a video upload: POST "me/videos" with "video" (bytes), "description" and "filename": kept as
//   <id>.<extension of filename> and <id>.txt;
//   both answered {"id":"<id>"};
// - GET "me/photos": {"data":[{"id":"<id>","name":"<caption>","source":"file:///abs/<id>.jpg"},
//   ...]}, newest first ({"data":[]} when none).
// Any other call, or any call before sign-in, is answered with onFacebookError.
// The answer comes before request returns, on the caller's thread: the callers set their
// "uploading" flags before calling request and clear them in the listener, so they end in the
// same state as with the real runner's background thread, and a test needs no waiting.
package com.facebook.android;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

public class AsyncFacebookRunner {

	private Facebook facebook;

	public AsyncFacebookRunner(Facebook fb) {
		facebook = fb;
	}

	public void request(String graphPath, Bundle params, String httpMethod, RequestListener listener, Object state) {
		File dir = facebook.keepDir;
		if (null == dir) {
			listener.onFacebookError(new FacebookError("not signed in"), state);
			return;
		}
		if (null == params) params = new Bundle();
		String method = params.getString("method");
		boolean post = "POST".equals(httpMethod);
		try {
			if (post && params.getByteArray("picture") != null
					&& ("me/photos".equals(graphPath) || (null == graphPath && "photos.upload".equals(method)))) {
				listener.onComplete(keep(dir, params.getByteArray("picture"), "jpg", params.getString("caption")), state);
			} else if (post && "me/videos".equals(graphPath) && params.getByteArray("video") != null) {
				String filename = params.getString("filename");
				String ext = "mp4";
				if (filename != null && filename.lastIndexOf('.') >= 0) ext = filename.substring(filename.lastIndexOf('.') + 1);
				listener.onComplete(keep(dir, params.getByteArray("video"), ext, params.getString("description")), state);
			} else if (!post && "me/photos".equals(graphPath) && null == method) {
				listener.onComplete(listPhotos(dir), state);
			} else {
				listener.onFacebookError(new FacebookError("the stand-in does not serve " + httpMethod + " " + graphPath
						+ (null == method ? "" : " method=" + method)), state);
			}
		} catch (IOException e) {
			listener.onIOException(e, state);
		} catch (JSONException e) {
			listener.onFacebookError(new FacebookError(e.getMessage()), state);
		}
	}

	private static String keep(File dir, byte[] data, String ext, String caption) throws IOException, JSONException {
		long id = 1;
		for (File f : dir.listFiles()) {
			long n = idOf(f);
			if (n >= id) id = n + 1;
		}
		FileOutputStream os = new FileOutputStream(new File(dir, id + "." + ext));
		try {
			os.write(data);
		} finally {
			os.close();
		}
		Files.write(new File(dir, id + ".txt").toPath(), (null == caption ? "" : caption).getBytes(StandardCharsets.UTF_8));
		return new JSONObject().put("id", String.valueOf(id)).toString();
	}

	private static String listPhotos(File dir) throws IOException, JSONException {
		File[] photos = dir.listFiles((d, name) -> name.matches("[0-9]{1,18}\\.jpg"));
		Arrays.sort(photos, Comparator.comparingLong(AsyncFacebookRunner::idOf).reversed());
		JSONArray data = new JSONArray();
		for (File p : photos) {
			long id = idOf(p);
			File txt = new File(dir, id + ".txt");
			String caption = txt.exists() ? new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8) : "";
			data.put(new JSONObject().put("id", String.valueOf(id)).put("name", caption)
					.put("source", "file://" + p.getAbsolutePath()));
		}
		return new JSONObject().put("data", data).toString();
	}

	// the number a kept file is named by, or 0 for any other file
	private static long idOf(File f) {
		String name = f.getName();
		int dot = name.indexOf('.');
		if (dot <= 0 || !name.substring(0, dot).matches("[0-9]{1,18}")) return 0;
		return Long.parseLong(name.substring(0, dot));
	}

	public static interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
