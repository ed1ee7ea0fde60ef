package ralnerex.ruijie;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here, where Robolectric is its host: starts RuijieActivity, lets its main looper
 * run through the start-up work (the first-start netcard probe is posted 5 s after start) and
 * prints what the screen shows. Not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws InterruptedException {
		RuijieActivity activity = Robolectric.setupActivity(RuijieActivity.class);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofSeconds(5));
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			looper.idle();
		}
		System.out.println("== " + activity.getTitle() + " ==");
		print(activity.findViewById(R.id.mainLayout));
	}

	private static void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("[" + view.getClass().getSimpleName() + "] " + text.getText()
					+ (text.getHint() == null ? "" : "  (" + text.getHint() + ")"));
		} else {
			System.out.println("[" + view.getClass().getSimpleName() + "]");
		}
	}
}
