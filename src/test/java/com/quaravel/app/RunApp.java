package com.quaravel.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's example: starts the app from the manifest's launcher against the backend stand-in, as a
 * user does, and prints what the first screen shows. Run with: mvn -q test -Dtest=RunApp
 */
public class RunApp extends AppTestBase {

	@Test
	public void run() {
		MainActivity main = startApp().get();
		TextView name = (TextView) main.findViewById(R.id.mainProjectName);
		AdapterView<?> banners = (AdapterView<?>) main.findViewById(R.id.image_wall_gallery);
		waitFor("the home tab's data", () -> name.getText().length() > 0 && banners.getCount() > 0);
		System.out.println("First screen: " + main.getClass().getSimpleName());
		Adapter adapter = banners.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println("  banner: " + adapter.getItem(i));
		}
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
