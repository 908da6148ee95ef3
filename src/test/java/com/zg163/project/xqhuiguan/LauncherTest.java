/*
 * Starts the tab home screen and checks that launching it sets AppApplication.hasLaunch. It then
 * checks that each of the five tab views starts its matching screen, read from the next started
 * intent.
 */
package com.zg163.project.xqhuiguan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zg163.project.xqhuiguan.activity.bbs.BBSActivity;
import com.zg163.project.xqhuiguan.activity.bbs.BBSSearchListActivity;
import com.zg163.project.xqhuiguan.activity.events.EventsActivity;
import com.zg163.project.xqhuiguan.activity.user.UserActivity;
import com.zg163.project.xqhuiguan.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherOpensEachTab() {
		XqtgTabHomeActivity home = AppTestSupport.start(XqtgTabHomeActivity.class, new Intent());
		assertTrue(AppApplication.hasLaunch);
		int[] tabs = { R.id.menu_tab_home, R.id.menu_tab_category, R.id.menu_tab_cart, R.id.menu_tab_more, R.id.menu_tab_personal };
		Class<?>[] screens = { MainActivity.class, BBSActivity.class, EventsActivity.class, BBSSearchListActivity.class, UserActivity.class };
		// The tabs and screens arrays are parallel. Each click must start exactly the screen at
		// the same index.
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
