// Part of the stand-in backend (see StubServer): the endpoints of profile editing, addresses, certification, class-buy membership.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

class ProfileApi {

	/** Profile fields user_updateUserinfo may change: request name, then the users field. */
	private static final String[][] PROFILE_FIELDS = { { "gender", "gender" }, { "user_province", "province" },
			{ "user_city", "city" }, { "midschool", "midschool" }, { "user_class", "user_class" },
			{ "dormitory", "dormitory" } };

	/** What a certification through the school's system copies from the student record to the account. */
	private static final String[] STUDENT_FIELDS = { "gender", "institute", "major", "grade", "user_class",
			"dormitory" };

	static void register(StubServer server) {
		Store store = server.store;

		// ---- profile ----

		server.on("users_c/user_avatartoken", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("NOTEXIST");
			}
			String token = FileApi.token(store, (url, upload) -> user.put("user_avatar", url));
			return StubServer.right().put("file_name", "avatar_" + user.getString("user_no") + "_" + store.randomKey(8))
					.put("file_token", token);
		});

		server.on("users_c/user_updateUserinfo", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("NOTEXIST");
			}
			for (String[] field : PROFILE_FIELDS) {
				if (r.params.containsKey(field[0])) {
					user.put(field[1], r.param(field[0]));
				}
			}
			return StubServer.right();
		});

		server.on("users_c/user_getprovince", r -> list(store.table("provinces"), "province_id", "province_name"));

		server.on("users_c/user_getcity",
				r -> list(store.where("cities", "province_id", r.param("province_id")), "city_id", "city_name"));

		// the middle schools of the user's home province
		server.on("users_c/user_getmidschool", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			String province = user == null ? "" : user.optString("province");
			return list(store.where("midschools", "province", province), "midschool");
		});

		// ---- delivery addresses ----

		server.on("users_c/user_getDeliveryAddr", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject address : store.where("addresses", "user_no", r.param("user_no"))) {
				list.put(new JSONObject().put("uda_id", address.getString("uda_id"))
						.put("user_name", address.getString("user_name")).put("user_tel", address.getString("user_tel"))
						.put("delivery_addr", address.getString("school_district"))
						.put("addr_one", address.getString("addr_one")).put("addr_two", address.getString("addr_two"))
						.put("addr_three", address.getString("addr_three")));
			}
			return StubServer.right().put("list", list);
		});

		server.on("users_c/user_addDeliveryAddr", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("NOTEXIST");
			}
			if (!r.param("uda_sn").isEmpty() && store.find("addresses", "uda_sn", r.param("uda_sn")) != null) {
				return StubServer.status("EXIST");
			}
			JSONObject address = new JSONObject().put("uda_id", store.nextId()).put("user_no", r.param("user_no"))
					.put("uda_sn", r.param("uda_sn"));
			store.table("addresses").add(fillAddress(address, r));
			return StubServer.right();
		});

		server.on("users_c/user_updateDeliveryAddr", r -> {
			JSONObject address = ownAddress(store, r);
			if (address == null) {
				return StubServer.status("NOTEXIST");
			}
			fillAddress(address, r);
			return StubServer.right();
		});

		server.on("users_c/user_deleteDeliveryAddr", r -> {
			JSONObject address = ownAddress(store, r);
			if (address == null) {
				return StubServer.status("NOTEXIST");
			}
			store.table("addresses").remove(address);
			return StubServer.right();
		});

		// the dormitory areas of a campus, after the two level titles
		server.on("users_c/user_getAddrOne", r -> {
			Set<String> areas = new LinkedHashSet<>();
			for (JSONObject dormitory : store.where("dormitories", "school_district", r.param("school_district"))) {
				areas.add(dormitory.getString("addr_one"));
			}
			JSONArray list = new JSONArray();
			for (String area : areas) {
				list.put(new JSONObject().put("addr_one", area));
			}
			return StubServer.right().put("addr_title",
					new JSONObject().put("addr_one_title", "宿舍区").put("addr_two_title", "宿舍楼")).put("list", list);
		});

		server.on("users_c/user_getAddrTwo", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject dormitory : store.where("dormitories", "school_district", r.param("school_district"))) {
				if (dormitory.getString("addr_one").equals(r.param("addr_one"))) {
					list.put(new JSONObject().put("addr_two", dormitory.getString("addr_two")));
				}
			}
			return StubServer.right().put("list", list);
		});

		// ---- grade, institute, major and class lists ----

		server.on("users_c/user_getgrade", r -> named(list(store.table("grades"), "grade"), "grades"));

		server.on("users_c/user_getinstitute", r -> named(
				list(store.where("institutes", "school_sn", r.param("school_sn")), "institute", "institute_sn"),
				"institutes"));

		server.on("users_c/user_getmajor", r -> {
			List<JSONObject> majors = new ArrayList<>();
			for (JSONObject major : store.where("majors", "school_sn", r.param("school_sn"))) {
				if (major.getString("institute").equals(r.param("institute"))) {
					majors.add(major);
				}
			}
			return named(list(majors, "major", "major_sn"), "majors");
		});

		server.on("users_c/user_getclass", r -> list(store.table("classes"), "stu_class"));

		// ---- certification by student-card photo (checked by hand later) ----

		server.on("users_c/user_IDCardtoken", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("NOTEXIST");
			}
			return StubServer.right().put("file_name", "stucard_" + r.param("user_no") + "_" + store.randomKey(8))
					.put("file_token", FileApi.token(store, (url, upload) -> { }));
		});

		server.on("users_c/user_submitCertificated", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("NOTEXIST");
			}
			for (JSONObject request : store.where("certifications", "user_no", r.param("user_no"))) {
				if ("pending".equals(request.getString("state"))) {
					return StubServer.status("EXIST");
				}
			}
			JSONObject request = new JSONObject().put("state", "pending");
			for (String name : r.params.keySet()) {
				request.put(name, r.param(name));
			}
			store.table("certifications").add(request);
			return StubServer.right();
		});

		// ---- certification through the school's system: the choice page and the school's login page ----

		server.on("teachmanage_c/getCertificateHome", r -> server.base() + "/teachmanage_c/certificateHomePage?user_no="
				+ enc(r.param("user_no")));

		server.on("teachmanage_c/certificateHomePage", r -> "<html><body><h3>学生认证</h3>"
				+ "<p><a href=\"" + server.base() + "/teachmanage_c/opentakephotocertificate\">学生证拍照认证</a></p>"
				+ "<p><a href=\"" + server.base() + "/teachmanage_c/openeducationalsystemcertificate\">教务系统认证</a></p>"
				+ "</body></html>");

		server.on("teachmanage_c/getTeachCertificate", r -> server.base()
				+ "/teachmanage_c/teachCertificatePage?user_no=" + enc(r.param("user_no")) + "&school_sn="
				+ enc(r.param("school_sn")));

		// the page fills "param" through getCertificateParam(...) and posts the student's login
		server.on("teachmanage_c/teachCertificatePage", r -> "<html><body><form method=\"post\" action=\""
				+ server.base() + "/teachmanage_c/teachCertificateLogin\">"
				+ "<input type=\"hidden\" name=\"user_no\" value=\"" + r.param("user_no") + "\"/>"
				+ "<input type=\"hidden\" name=\"school_sn\" value=\"" + r.param("school_sn") + "\"/>"
				+ "<input type=\"hidden\" name=\"param\"/>"
				+ "学号<input name=\"stu_no\"/>密码<input type=\"password\" name=\"stu_psw\"/>"
				+ "<input type=\"submit\" value=\"认证\"/></form>"
				+ "<script>function getCertificateParam(p){document.forms[0].param.value=p;}</script>"
				+ "</body></html>");

		// answers the address the page goes to: certificateResultJson and the result
		server.on("teachmanage_c/teachCertificateLogin", r -> {
			JSONObject result = certify(store, r.param("user_no"), r.param("school_sn"), r.param("stu_no"),
					r.param("stu_psw"), true);
			return server.base() + "/teachmanage_c/certificateResult?certificateResultJson"
					+ enc(result.toString());
		});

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

		server.on("teachmanage_c/teach_saveEvaluate", r -> {
			JSONObject student = evaluatingStudent(store, r);
			if (student == null) {
				return StubServer.status("NOTEXIST");
			}
			JSONArray courses = student.getJSONArray("evaluate");
			JSONArray saved = student.optJSONArray("evaluated");
			if (saved == null) {
				student.put("evaluated", saved = new JSONArray());
			}
			boolean known = false;
			for (int i = 0; i < courses.length(); i++) {
				known |= courses.getString(i).equals(r.param("current_course"));
			}
			if (!known) {
				return StubServer.status("ERROR");
			}
			saved.put(new JSONObject().put("course", r.param("current_course")).put("eval", r.param("current_eval")));
			Set<String> done = new LinkedHashSet<>();
			for (int i = 0; i < saved.length(); i++) {
				done.add(saved.getJSONObject(i).getString("course"));
			}
			return StubServer.status(done.size() >= courses.length() ? "ALLOW_SUBMIT" : "SAVE_RIGHT");
		});

		server.on("teachmanage_c/teach_submitEvaluate", r -> {
			JSONObject student = evaluatingStudent(store, r);
			if (student == null || student.getJSONArray("evaluate").length() == 0) {
				return StubServer.status("NOTEXIST");
			}
			if (student.optJSONArray("evaluated") == null) {
				return StubServer.status("TIME_OUT");
			}
			student.put("evaluate", new JSONArray());
			return StubServer.right();
		});

		// ---- removing one's certification ----

		server.on("users_c/user_sendFreeCertChkcode", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null || !"1".equals(user.optString("is_certificated"))) {
				return StubServer.status("NOTEXIST");
			}
			store.newCode(r.param("user_no"));
			return StubServer.right();
		});

		server.on("users_c/user_freeCertificatedV4", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null || !"1".equals(user.optString("is_certificated"))) {
				return StubServer.status("NOTEXIST");
			}
			String checked = AccountApi.checkCode(store, r.param("user_no"), r.param("msg_code"));
			if (checked != null) {
				return StubServer.status("CODE_ERROR".equals(checked) ? "WRONG" : checked);
			}
			user.put("is_certificated", "0").put("stu_no", "").put("stu_psw", "");
			for (String field : new String[] { "institute", "major", "grade", "user_class", "dormitory" }) {
				user.put(field, "");
			}
			return StubServer.right().put("user_nickname", user.getString("user_nickname"));
		});

		// ---- class-buy membership ----

		server.on("classbuy_c/classbuy_getSignClass", r -> {
			List<JSONObject> classes = new ArrayList<>();
			for (JSONObject group : store.where("classbuy_groups", "school_sn", r.param("school_sn"))) {
				if (group.getString("major_class").contains(r.param("keyword"))) {
					classes.add(new JSONObject().put("major_class", group.getString("major_class"))
							.put("contact_name", group.getString("contact_name"))
							.put("contact_no", group.getString("contact_no")));
				}
			}
			return StubServer.page(classes, r.intParam("page", 0), 10);
		});

		// changes are not allowed while the user's class-buy is under way
		server.on("classbuy_c/classbuy_getChangeCertNum", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("NOTEXIST");
			}
			JSONObject group = ClassBuyApi.groupOf(store, user.getString("user_no"));
			boolean running = group != null && "1".equals(group.getString("is_group_buy"));
			return StubServer.right().put("change_num", user.optInt("change_num", 3))
					.put("change", running ? "NOT_ALLOW" : "ALLOW");
		});

		server.on("classbuy_c/classbuy_changeCertificate", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("NOTEXIST");
			}
			if (store.find("classbuy_groups", "contact_no", user.getString("user_no")) != null) {
				return StubServer.status("SIGN_USER");
			}
			int left = user.optInt("change_num", 3);
			if (left <= 0) {
				return StubServer.status("OVER_NUM");
			}
			user.put("major_class", r.param("stu_class")).put("change_num", left - 1);
			return StubServer.right();
		});

		server.on("book_c/book_applyGroupBuyV2", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("FAIL").put("detail", "用户不存在");
			}
			if ("1".equals(user.optString("is_black"))) {
				return StubServer.status("BLACK");
			}
			if (!"1".equals(user.optString("is_certificated"))) {
				return StubServer.status("NOTCERT");
			}
			if (!"1".equals(user.optString("exsit_classbuy"))) {
				return StubServer.status("FAIL").put("detail", "你的学校暂未开通班级购");
			}
			String[][] keys = { { "grade", "apply_grade" }, { "institute", "apply_institute" },
					{ "major", "apply_major" }, { "stu_class", "apply_class" } };
			for (JSONObject group : store.where("classbuy_groups", "school_sn", user.getString("school_sn"))) {
				if (sameClass(group, r, keys) && !"0".equals(group.getString("is_group_buy"))) {
					return StubServer.status("ISGROUP");
				}
			}
			String[][] applied = { { "apply_grade", "apply_grade" }, { "apply_institute", "apply_institute" },
					{ "apply_major", "apply_major" }, { "apply_class", "apply_class" } };
			for (JSONObject application : store.where("classbuy_applications", "school_sn", user.getString("school_sn"))) {
				if (sameClass(application, r, applied)) {
					return StubServer.status("EXIST");
				}
			}
			JSONObject application = new JSONObject().put("school_sn", user.getString("school_sn"));
			for (String name : r.params.keySet()) {
				application.put(name, r.param(name));
			}
			store.table("classbuy_applications").add(application);
			return StubServer.right();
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

	/** The student whose evaluation is being filled in: by the login sent, or by the account's own student number. */
	private static JSONObject evaluatingStudent(Store store, StubServer.Request r) throws JSONException {
		String schoolSn = r.param("school_sn"), stuNo = r.param("stu_no"), stuPsw = r.param("stu_psw");
		if (!"0".equals(r.param("is_cert"))) {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return null;
			}
			schoolSn = user.optString("school_sn");
			stuNo = user.optString("stu_no");
			stuPsw = user.optString("stu_psw");
		}
		for (JSONObject student : store.where("school_students", "school_sn", schoolSn)) {
			if (student.getString("stu_no").equals(stuNo) && student.getString("stu_psw").equals(stuPsw)) {
				return student;
			}
		}
		return null;
	}

	private static JSONObject fillAddress(JSONObject address, StubServer.Request r) throws JSONException {
		for (String field : new String[] { "user_name", "user_tel", "school_district", "addr_one", "addr_two",
				"addr_three" }) {
			address.put(field, r.param(field));
		}
		return address;
	}

	private static JSONObject ownAddress(Store store, StubServer.Request r) {
		JSONObject address = store.find("addresses", "uda_id", r.param("uda_id"));
		return address != null && address.optString("user_no").equals(r.param("user_no")) ? address : null;
	}

	private static boolean sameClass(JSONObject row, StubServer.Request r, String[][] keys) {
		for (String[] key : keys) {
			if (!row.optString(key[0]).equals(r.param(key[1]))) {
				return false;
			}
		}
		return true;
	}

	/** RIGHT with a list of the rows' named fields. */
	private static JSONObject list(List<JSONObject> rows, String... fields) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject item = new JSONObject();
			for (String field : fields) {
				item.put(field, row.getString(field));
			}
			list.put(item);
		}
		return StubServer.right().put("list", list);
	}

	private static JSONObject named(JSONObject reply, String name) throws JSONException {
		return reply.put(name, reply.remove("list"));
	}

	private static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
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
