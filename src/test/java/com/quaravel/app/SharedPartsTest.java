package com.quaravel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaravel.app.ui.LocusPassWordView;
import com.quaravel.app.ui.XListView;
import com.quaravel.app.utils.Md5Utils;
import com.quaravel.app.utils.ValidUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules of the shared parts that the screens rest on. */
public class SharedPartsTest extends AppTestBase {

	@Test
	public void listHasOneHeaderAndCallsRefreshAndOnlyEnabledLoadMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "first", "second" }));
		StringBuilder calls = new StringBuilder();
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls.append("refresh ");
			}

			public void onLoadMore() {
				calls.append("more ");
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		// the callers take the clicked position minus one as the data row
		assertEquals("first", list.getItemAtPosition(1));

		drag(list, 10, 410);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		assertEquals("refresh ", calls.toString());
		list.setPullLoadEnable(true);
		footer.performClick();
		assertEquals("refresh more ", calls.toString());
	}

	@Test
	public void gesturePadJoinsThePointsDraggedAcrossOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocusPassWordView pad = new LocusPassWordView(activity);
		activity.setContentView(pad, new ViewGroup.LayoutParams(300, 300));
		shadowOf(Looper.getMainLooper()).idle();
		String[] password = new String[1];
		pad.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			public void onComplete(String p) {
				password[0] = p;
			}
		});
		// points 0..8 row by row, 100 px apart; 0 -> 1 -> 2 -> back over 1 -> 5
		touch(pad, MotionEvent.ACTION_DOWN, 50, 50);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 50);
		touch(pad, MotionEvent.ACTION_MOVE, 250, 50);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 50);
		touch(pad, MotionEvent.ACTION_UP, 250, 150);
		assertEquals("0125", password[0]);
	}

	@Test
	public void md5IsTheLowerCaseHexOfTheTextWithLeadingZeros() {
		assertEquals("e36e7d9b1f0df7460ad3ac1958527273", new Md5Utils().toMd5("0125", ""));
	}

	@Test
	public void mobileNumberMustBeElevenDigitsStartingOneThreeToNine() {
		assertTrue(ValidUtil.isMobileNO("13800138000"));
		assertFalse(ValidUtil.isMobileNO("1380013800"));
		assertFalse(ValidUtil.isMobileNO("12800138000"));
	}

	@Test
	public void versionCheckReadsTheServerVersionFile() {
		MainActivity main = startApp().get();
		click(main, R.id.bt4);
		ListView menu = (ListView) main.findViewById(R.id.menuListView);
		menu.performItemClick(null, 3, 3);
		// the stand-in's version.html says 1.0, as does the manifest
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
