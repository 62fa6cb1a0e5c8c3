/*
 * Starts the app as the launcher would and prints what its first screen shows. The activity comes
 * from the launch intent, so the check follows whatever the manifest declares. It prints the three
 * buttons, the info text, each feed row and every toast shown. It asserts nothing, so it fails
 * only if setup or a view lookup throws.
 */
package es.fentenia.readmyfeed_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the launcher does, under Robolectric, and prints what the screen shows:
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent's component names the launcher activity; its class is loaded by name
		// and built with that intent.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		System.out.println("== " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
		Button update = (Button) activity.findViewById(R.id.btn_update);
		// The update button's tag is read as a Boolean and shown as on or off.
		System.out.println("[" + update.getText() + ((Boolean) update.getTag() ? " (on)" : " (off)") + "] ["
				+ ((Button) activity.findViewById(R.id.btn_start)).getText() + "] ["
				+ ((Button) activity.findViewById(R.id.btn_add)).getText() + "]");
		System.out.println("Info: " + ((TextView) activity.findViewById(R.id.tv_info)).getText());
		ListView list = (ListView) activity.findViewById(R.id.list_feeds);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row fresh, so rows off screen print
			// too.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println((((CheckBox) row.findViewById(R.id.cb_enabled)).isChecked() ? "[x] " : "[ ] ")
					+ ((TextView) row.findViewById(R.id.tv_name)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.tv_count)).getText());
		}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
	}
}
