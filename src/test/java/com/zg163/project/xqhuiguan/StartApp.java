/*
 * Starts one activity under Robolectric and prints what it shows. The start.activity property
 * picks the activity (the tab home screen by default) and start.extras supplies its extras. The
 * test then lets the activity run for four seconds and prints the server address, what
 * AppTestSupport.toastAnd reports, and any activity it went on to start.
 */
package com.zg163.project.xqhuiguan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the stand-in forum server and prints what the screen shows.
 * mvn -q test -Dtest=StartApp [-Dstart.activity=CLASS] [-Dstart.extras=key=value,key=int:1,key=bool:true]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		String name = System.getProperty("start.activity", XqtgTabHomeActivity.class.getName());
		Intent intent = new Intent();
		String extras = System.getProperty("start.extras", "");
		// Each comma-separated pair is split at its first '=', so "a=b=c" gives key a and value
		// "b=c". An int: or bool: prefix picks the extra's type, and a bad number after int:
		// throws. Pairs without '=' are skipped, including the empty default.
		for (String pair : extras.split(",")) {
			if (!pair.contains("="))
				continue;
			String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
			if (value.startsWith("int:"))
				intent.putExtra(key, Integer.parseInt(value.substring(4)));
			else if (value.startsWith("bool:"))
				intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
			else
				intent.putExtra(key, value);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name.contains(".") ? name : getClass().getPackage().getName() + "." + name);
		Activity activity = AppTestSupport.start(cls, intent);
		long end = System.currentTimeMillis() + 4000;
		// A fixed four-second wait; the condition only turns true when the time is up.
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
		System.out.println("==== " + cls.getName() + " (server " + AppTestSupport.SERVER.baseUrl() + ") ====");
		System.out.println(AppTestSupport.toastAnd(activity));
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null)
			System.out.println("started: " + next.getComponent());
	}
}
