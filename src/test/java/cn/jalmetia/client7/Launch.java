package cn.jalmetia.client7;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client7.ui.MainTabActivity;
import cn.jalmetia.client7_407.R;

/**
 * Starts the app as its launcher does (run with the README's start command, not part of the plain test run): the
 * manifest's launcher activity goes on to the main tab screen, whose visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher activity from the manifest, as a device's launcher would start it.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = start(intent);
		// Each screen is followed to the next one it starts, until the main tab screen is reached.
		while (!(screen instanceof MainTabActivity)) {
			Activity shown = screen;
			Wait.until(() -> {
				ViewPager guide = (ViewPager) shown.findViewById(R.id.viewpager);
				// Every wait pass turns the guide one page; only on its last page are the
				// clickable pages tapped.
				if (guide != null && guide.getCurrentItem() < guide.getAdapter().getCount() - 1) {
					// the first-run guide: page on to its last page, whose tap goes on
					guide.setCurrentItem(guide.getCurrentItem() + 1);
				} else if (guide != null) {
					for (int i = 0; i < guide.getChildCount(); i++) {
						if (guide.getChildAt(i).hasOnClickListeners()) {
							guide.getChildAt(i).performClick();
						}
					}
				}
				// peek leaves the intent in place so getNextStartedActivity below can take it.
				return shadowOf(shown).peekNextStartedActivity() != null;
			});
			screen = start(shadowOf(shown).getNextStartedActivity());
		}
		// Robolectric's TabHost does not start its tabs' activities: start the current tab's content as it would
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		Activity content = start(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		// A fixed pause, since no single condition marks every load of the start screens as done.
		Thread.sleep(2000);
		Wait.until(() -> true);
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
		// The tab content is printed first, then the main tab screen around it.
		print(content.getWindow().getDecorView());
		print(screen.getWindow().getDecorView());
	}

	private static Activity start(Intent intent) throws Exception {
		// The screen class comes from the intent's component, since the launch intent names it
		// only by class name.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("-> " + type.getSimpleName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void print(View view) {
		// A hidden view is skipped together with everything inside it.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
