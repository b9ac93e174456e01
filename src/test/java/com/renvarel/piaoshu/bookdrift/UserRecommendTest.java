/*
 * Checks the users and classes shown around a book. A collection row is seeded first so that two
 * users relate to the book; the book page then shows two avatars and hides the third. The full
 * page lists both users and two classes, and keeps them when no more recommendations exist.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookInfoActivity;
import com.renvarel.piaoshu.bookdrift.activity.UserRecommendAct;

import org.json.JSONObject;
import org.junit.Test;

public class UserRecommendTest extends AppTest {

	@Test
	public void showsUsersAndClassesAroundABook() throws Exception {
		// Seeded before the book page opens, so this user's collection of book 103 counts as the
		// second related user.
		server.store.table("collections").add(new JSONObject().put("user_no", "13800000003").put("collect_type", "1")
				.put("book_id", "103").put("book_isbn", "9787544600014"));
		BookInfoActivity info = DriftBookTest.open(DriftBookTest.lendList(), "示例大学(西校区)", "出借", "大学英语精读");
		waitFor("two related users", () -> info.findViewById(R.id.avatar_second).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, info.findViewById(R.id.avatar_third).getVisibility());

		click(info, R.id.rl_more_recommend);
		UserRecommendAct related = follow(info, UserRecommendAct.class);
		ListView users = (ListView) related.findViewById(R.id.recommend_user_list);
		ListView classes = (ListView) related.findViewById(R.id.recommend_class_list);
		waitFor("the users", () -> Books.rows(users).size() == 2);
		assertTrue(Books.rows(users).get(0).contains("小周 示例大学(西校区) 出借这本书"));
		assertTrue(Books.rows(users).get(1).contains("小王 理工学院(本部) 收藏了这本书"));
		waitFor("the classes", () -> Books.rows(classes).size() == 2);
		assertTrue(Books.rows(classes).get(1).contains("理工学院 机械学院 机械工程 2015级"));

		// Asking for other users finds none: a toast appears and the list keeps its two rows.
		click(related, R.id.change_recommend_user);
		waitForToast("暂无更多推荐");
		assertEquals(2, Books.rows(users).size());
	}
}
