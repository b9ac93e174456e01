// Part of the stand-in backend (see StubServer): the endpoints of issue 13: the timetable, the school system, exam scores.
// The school's academic system is played by the seeded tables school_systems (the schools that have one, and
// whether its login asks for a captcha), school_students (student number, password, term,
// periods per day, the user bound to it), school_courses and school_scores. Its login asks for a captcha, kept per
// user in the table school_captchas (tests read it back from there). Each user's own timetable is the table
// timetables: filled from the school's courses at the first import, changed by adding and deleting courses.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.ImageIO;

class TimetableApi {

	private static final String[] USER_FIELDS = { "user_no", "gender", "user_nickname", "school_sn", "institute",
			"major", "grade", "dormitory", "user_class" };

	static void register(StubServer server) {
		Store store = server.store;

		// whether the user is certified, and whether the school's login asks for a captcha
		server.on("teachmanage_c/teach_preCheck", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("ERROR");
			}
			return StubServer.right()
					.put("is_certificated", "1".equals(user.optString("is_certificated")) ? "CERT" : "NOT_CERT")
					.put("exist_code", needsCode(store, r.param("school_sn")) ? "CODE" : "NOT_CODE");
		});

		// a new captcha for the user's next school login: the code's picture, base64
		server.on("teachmanage_c/teach_login_chkcode", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("ERROR");
			}
			String code = String.valueOf(1000 + (int) (Math.random() * 9000));
			JSONObject row = store.find("school_captchas", "user_no", r.param("user_no"));
			if (row == null) {
				store.table("school_captchas").add(new JSONObject().put("user_no", r.param("user_no")).put("code", code));
			} else {
				row.put("code", code);
			}
			return StubServer.right().put("str_chkcode", Base64.getEncoder().encodeToString(png(Color.LIGHT_GRAY, 60, 24)));
		});

		// logs in to the school's system; with is_cert=1 the account is certified as that student
		server.on("teachmanage_c/teach_login_certificated", r -> {
			String userNo = r.param("user_no");
			JSONObject user = store.find("users", "user_no", userNo);
			if (user == null) {
				return StubServer.status("ERROR");
			}
			if (store.find("school_systems", "school_sn", r.param("school_sn")) == null) {
				return StubServer.status("FAIL");
			}
			if (needsCode(store, r.param("school_sn"))) {
				JSONObject captcha = store.find("school_captchas", "user_no", userNo);
				// a captcha is good for one try
				store.table("school_captchas").remove(captcha);
				if (captcha == null || !captcha.getString("code").equals(r.param("chk_code"))) {
					return StubServer.status("CHKCODE");
				}
			}
			JSONObject student = student(store, r);
			if (student == null) {
				return StubServer.status("NOTEXIST");
			}
			if (!student.getString("stu_psw").equals(r.param("stu_psw"))) {
				return StubServer.status("WRONG");
			}
			if (student.optJSONArray("evaluate") != null) {
				return StubServer.status("EVALUATE").put("course", student.getJSONArray("evaluate"));
			}
			if (!"1".equals(r.param("is_cert"))) {
				return StubServer.right();
			}
			if ("1".equals(user.optString("is_certificated"))) {
				return StubServer.status("IS_CERTIFICATED");
			}
			if (!"".equals(student.optString("user_no")) && !userNo.equals(student.optString("user_no"))) {
				return StubServer.status("IS_EXSIT");
			}
			student.put("user_no", userNo);
			user.put("is_certificated", "1").put("stu_no", student.getString("stu_no"))
					.put("stu_psw", student.getString("stu_psw"));
			JSONObject reply = StubServer.right();
			for (String field : USER_FIELDS) {
				reply.put(field, user.optString(field));
			}
			return reply;
		});

		// the user's timetable: the stored one, or at the first import the school's courses of the term
		server.on("teachmanage_c/teach_login_getCurriculum", r -> {
			JSONObject student = student(store, r);
			if (student == null || !student.getString("stu_psw").equals(r.param("stu_psw"))) {
				return StubServer.status("WRONG");
			}
			if (student.optJSONArray("evaluate") != null) {
				return StubServer.status("EVALUATE").put("course", student.getJSONArray("evaluate"));
			}
			if (store.where("timetables", "user_no", r.param("user_no")).isEmpty()) {
				for (JSONObject course : store.where("school_courses", "stu_no", student.getString("stu_no"))) {
					if (course.getString("school_sn").equals(student.getString("school_sn"))) {
						store.table("timetables").add(new JSONObject(course.toString()).put("user_no", r.param("user_no"))
								.put("term", student.getString("term")).put("term_num", student.getString("term_num")));
					}
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject row : store.where("timetables", "user_no", r.param("user_no"))) {
				list.put(new JSONObject().put("time_week", row.getInt("time_week")).put("period", row.getInt("period"))
						.put("period_num", row.getInt("period_num")).put("course", encode(row.getString("course")))
						.put("teacher", encode(row.getString("teacher"))).put("classroom", encode(row.getString("classroom")))
						.put("weeknumstr", encode(row.getString("weeknumstr"))).put("weeknum", row.getString("weeknum"))
						.put("term", row.getString("term")).put("term_num", row.getString("term_num")));
			}
			return StubServer.right().put("max_period", student.getString("max_period")).put("list", list);
		});

		server.on("teachmanage_c/teach_addCurriculum", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("ERROR");
			}
			JSONObject row = new JSONObject();
			for (String field : new String[] { "user_no", "school_sn", "stu_no", "term", "term_num", "course",
					"weeknum", "weeknumstr", "teacher", "classroom" }) {
				row.put(field, r.param(field));
			}
			store.table("timetables").add(row.put("time_week", r.intParam("time_week", 0))
					.put("period", r.intParam("period", 0)).put("period_num", r.intParam("period_num", 0)));
			return StubServer.right();
		});

		// removes the user's course at that time (the app names no title: the first one there)
		server.on("teachmanage_c/teach_delCurriculum", r -> {
			for (JSONObject row : store.where("timetables", "user_no", r.param("user_no"))) {
				if (row.getString("term").equals(r.param("term")) && row.getString("term_num").equals(r.param("term_num"))
						&& row.getInt("time_week") == r.intParam("time_week", 0)
						&& row.getInt("period") == r.intParam("period", 0)
						&& row.getInt("period_num") == r.intParam("period_num", 0)) {
					store.table("timetables").remove(row);
					break;
				}
			}
			return StubServer.right();
		});

		// the backgrounds to choose from: a thumbnail and the full picture, served from files/
		for (JSONObject bg : store.table("timetable_backgrounds")) {
			Color color = Color.decode(bg.optString("color"));
			store.files.put("timetable_bg/small_" + bg.optString("bg_id") + ".png", png(color, 60, 90));
			store.files.put("timetable_bg/big_" + bg.optString("bg_id") + ".png", png(color, 600, 900));
		}
		server.on("teachmanage_c/teach_getBackground", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject bg : store.table("timetable_backgrounds")) {
				String files = server.base() + "/files/timetable_bg/";
				list.put(new JSONObject().put("bg_small", files + "small_" + bg.getString("bg_id") + ".png")
						.put("bg_big", files + "big_" + bg.getString("bg_id") + ".png"));
			}
			return StubServer.right().put("list", list);
		});

		server.on("teachmanage_c/teach_login_getScore", r -> {
			JSONObject student = student(store, r);
			if (student == null || !student.getString("stu_psw").equals(r.param("stu_psw"))) {
				return StubServer.status("WRONG");
			}
			JSONArray list = new JSONArray();
			for (JSONObject score : store.where("school_scores", "stu_no", student.getString("stu_no"))) {
				if (score.getString("school_sn").equals(student.getString("school_sn"))) {
					JSONObject item = new JSONObject();
					for (Iterator<String> keys = score.keys(); keys.hasNext(); ) {
						String key = keys.next();
						item.put(key, score.get(key));
					}
					list.put(item);
				}
			}
			return StubServer.right().put("list", list);
		});
	}

	/** The school's student with the posted school_sn and stu_no, or null. */
	private static JSONObject student(Store store, StubServer.Request r) throws Exception {
		for (JSONObject student : store.where("school_students", "stu_no", r.param("stu_no"))) {
			if (student.getString("school_sn").equals(r.param("school_sn"))) {
				return student;
			}
		}
		return null;
	}

	/** Whether the school's system asks for a captcha at login. */
	private static boolean needsCode(Store store, String schoolSn) {
		JSONObject system = store.find("school_systems", "school_sn", schoolSn);
		return system != null && "1".equals(system.optString("chk_code"));
	}

	private static String encode(String text) throws Exception {
		return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
	}

	private static byte[] png(Color color, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
