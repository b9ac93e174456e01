// Part of the stand-in backend (see StubServer): the upload cloud's side. Token endpoints of the areas call
// token(...) to issue an upload token; the Qiniu stand-in posts files to qiniu/upload, which stores the file,
// runs the callback the token was issued with, and answers the callback JSON; files/<key> serves it back.
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class FileApi {

	/** What the app's server does once a file uploaded with a token has arrived. */
	interface Callback {
		void uploaded(String fileUrl, StubServer.Request upload) throws Exception;
	}

	private static final Map<String, Callback> tokens = new ConcurrentHashMap<>();

	/** Issues an upload token; the callback runs when a file arrives with it. */
	static String token(Store store, Callback callback) {
		String token = store.randomKey(24);
		tokens.put(token, callback);
		return token;
	}

	static void register(StubServer server) {
		Store store = server.store;
		server.on("qiniu/upload", r -> {
			Callback callback = tokens.get(r.param("token"));
			byte[] file = r.files.get("file");
			if (callback == null || file == null) {
				return StubServer.status("ERROR").put("error", callback == null ? "bad token" : "no file");
			}
			String key = r.param("key").isEmpty() ? store.randomKey(16) : r.param("key");
			store.files.put(key, file);
			String url = server.base() + "/files/" + key;
			callback.uploaded(url, r);
			return StubServer.right().put("key", key).put("file_url", url);
		});
	}

	/** files/<key>: a stored upload. */
	static Object serve(Store store, String route) {
		byte[] file = store.files.get(route.substring("files/".length()));
		return file != null ? file : "no such file";
	}
}
