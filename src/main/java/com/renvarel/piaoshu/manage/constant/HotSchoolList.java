/*
 * Builds a new UserInfo list from a fixed table of campus name, sa_id and school_sn, giving only
 * the first entry the 热门学校 group title so the header appears once above them.
 */
package com.renvarel.piaoshu.manage.constant;

import com.renvarel.piaoshu.common.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册选学校时显示的热门学校（校区），第一项带分组标题
 */
public class HotSchoolList {

	private static final String[][] HOT_SCHOOLS = {
			// 校区名, sa_id, school_sn
			{ "示例大学(东校区)", "1", "10001" },
			{ "示例大学(西校区)", "2", "10001" },
			{ "理工学院(本部)", "3", "10002" } };

	public List<UserInfo> getHotSchoolList() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		// The first two rows share school_sn 10001 but have different sa_id values.
		for (int i = 0; i < HOT_SCHOOLS.length; i++) {
			UserInfo school = new UserInfo();
			if (i == 0) {
				school.setHotSchool("热门学校");
			}
			school.setSchool(HOT_SCHOOLS[i][0]);
			school.setSaId(HOT_SCHOOLS[i][1]);
			school.setSchoolSn(HOT_SCHOOLS[i][2]);
			list.add(school);
		}
		return list;
	}
}
