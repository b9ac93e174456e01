// Part of the stand-in backend (see StubServer): its state, kept in memory as tables of JSON rows,
// seeded from seed.json. Verification codes are made and kept here (no SMS gateway: they are logged).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

	private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
	/** Verification codes by phone number. */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	/** Uploaded files by key. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger(1000);
	private final Random random = new Random();

	static Store seeded() throws IOException {
		Store store = new Store();
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			JSONObject seed = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			for (Iterator<String> names = seed.keys(); names.hasNext(); ) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					store.table(name).add(rows.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return store;
	}

	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>());
	}

	/** The first row whose field equals value, or null. */
	public JSONObject find(String table, String field, String value) {
		for (JSONObject row : table(table)) {
			if (value.equals(row.optString(field))) {
				return row;
			}
		}
		return null;
	}

	public List<JSONObject> where(String table, String field, String value) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : table(table)) {
			if (value.equals(row.optString(field))) {
				rows.add(row);
			}
		}
		return rows;
	}

	public String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** Makes, keeps and logs a 4-digit verification code for a phone number. */
	public String newCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(phone, code);
		System.out.println("[stub server] verification code for " + phone + ": " + code);
		return code;
	}

	/** A random string of the given length (letters and digits). */
	public String randomKey(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < length; i++) {
			key.append(chars.charAt(random.nextInt(chars.length())));
		}
		return key.toString();
	}
}
