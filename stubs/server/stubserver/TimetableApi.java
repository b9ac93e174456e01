// Part of the stand-in backend (see StubServer): the endpoints of the timetable, the school system, exam scores.
// The school's academic system is played by the seeded tables school_students (its login, in ProfileApi; here also
// the term and the periods per day), school_courses and school_scores. Each user's own timetable is the table
// timetables: filled from the school's courses at the first import, changed by adding and deleting courses.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

class TimetableApi {

	static void register(StubServer server) {
		Store store = server.store;

		// the user's timetable: the stored one, or at the first import the school's courses of the term
		server.on("teachmanage_c/teach_login_getCurriculum", r -> {
			JSONObject student = student(store, r);
			if (student == null || !student.getString("stu_psw").equals(r.param("stu_psw"))) {
				return StubServer.status("WRONG");
			}
			JSONArray evaluate = student.optJSONArray("evaluate");
			if (evaluate != null && evaluate.length() > 0) {
				return StubServer.status("EVALUATE").put("course", evaluate);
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
					list.put(new JSONObject().put("course", score.getString("course")).put("term", score.getString("term"))
							.put("credit", score.getString("credit")).put("score", score.getString("score")));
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
