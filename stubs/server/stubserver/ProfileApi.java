// Part of the stand-in backend (see StubServer): the endpoints of issue 4: profile editing, addresses, certification, class-buy membership.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

class ProfileApi {

	/** What a certification through the school's system copies from the student record to the account. */
	private static final String[] STUDENT_FIELDS = { "gender", "institute", "major", "grade", "user_class",
			"dormitory" };

	static void register(StubServer server) {
		Store store = server.store;

		// ---- the school's system behind LoginTeachManage: captcha, login, teaching evaluation ----

		server.on("teachmanage_c/teach_preCheck", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			JSONObject system = store.find("school_systems", "school_sn", r.param("school_sn"));
			if (user == null) {
				return StubServer.status("NOTEXIST");
			}
			return StubServer.right()
					.put("is_certificated", "1".equals(user.optString("is_certificated")) ? "CERT" : "NOT_CERT")
					.put("exist_code", system != null && "1".equals(system.optString("captcha")) ? "CODE" : "NOT_CODE");
		});

		server.on("teachmanage_c/teach_login_chkcode", r -> {
			String code = store.newCode("captcha:" + r.param("user_no"));
			return StubServer.right().put("str_chkcode", Base64.getEncoder().encodeToString(captcha(code)));
		});

		server.on("teachmanage_c/teach_login_certificated", r -> {
			JSONObject system = store.find("school_systems", "school_sn", r.param("school_sn"));
			if (system == null) {
				return StubServer.status("FAIL");
			}
			if ("1".equals(system.optString("captcha"))) {
				String code = store.codes.remove("captcha:" + r.param("user_no"));
				if (code == null || !code.equalsIgnoreCase(r.param("chk_code"))) {
					return StubServer.status("CHKCODE");
				}
			}
			return certify(store, r.param("user_no"), r.param("school_sn"), r.param("stu_no"), r.param("stu_psw"),
					"1".equals(r.param("is_cert")));
		});
	}

	/** The school's answer to a student login; with certify, the account takes the student's data. */
	private static JSONObject certify(Store store, String userNo, String schoolSn, String stuNo, String stuPsw,
			boolean certify) throws JSONException {
		JSONObject user = store.find("users", "user_no", userNo);
		JSONObject student = null;
		for (JSONObject row : store.where("school_students", "school_sn", schoolSn)) {
			if (row.getString("stu_no").equals(stuNo)) {
				student = row;
			}
		}
		if (user == null || student == null) {
			return StubServer.status("NOTEXIST");
		}
		if (!student.getString("stu_psw").equals(stuPsw)) {
			return StubServer.status("WRONG");
		}
		JSONArray evaluate = student.optJSONArray("evaluate");
		if (evaluate != null && evaluate.length() > 0) {
			return StubServer.status("EVALUATE").put("course", evaluate);
		}
		if (!certify) {
			return StubServer.right();
		}
		if ("1".equals(user.optString("is_certificated"))) {
			return StubServer.status("IS_CERTIFICATED");
		}
		JSONObject holder = store.find("users", "stu_no", stuNo);
		if (holder != null && holder != user && schoolSn.equals(holder.optString("school_sn"))) {
			return StubServer.status("IS_EXSIT");
		}
		user.put("is_certificated", "1").put("stu_no", stuNo).put("stu_psw", stuPsw).put("school_sn", schoolSn);
		JSONObject reply = StubServer.right();
		for (String field : STUDENT_FIELDS) {
			user.put(field, student.getString(field));
			reply.put(field, student.getString(field));
		}
		for (String field : new String[] { "user_no", "user_nickname", "user_avatar", "school_sn", "stu_no",
				"stu_psw" }) {
			reply.put(field, user.getString(field));
		}
		return reply;
	}

	/** A PNG of the captcha's characters. */
	private static byte[] captcha(String code) throws java.io.IOException {
		BufferedImage image = new BufferedImage(60, 24, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 60, 24);
		g.setColor(Color.BLACK);
		g.drawString(code, 8, 17);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
