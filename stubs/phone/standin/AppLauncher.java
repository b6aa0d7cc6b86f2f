// The start command's runner (the phone's launcher, not part of the app): starts MainActivity
// under Robolectric as the launcher does, idles until Hot Picks has drawn its thumbnails, writes a
// PNG screenshot of the screen to target/screenshot.png and prints the texts on screen.
// Run: mvn -q test -Dtest=AppLauncher (README).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvifen.frames.MainActivity;
import com.norvifen.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-mdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// A home-screen launcher also sets FLAG_ACTIVITY_NEW_TASK when starting an app. This
		// intent carries only the MAIN action and the LAUNCHER category.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		View decor = activity.getWindow().getDecorView();
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline && !thumbnailsShown(activity)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		File file = new File(activity.getPackageName().endsWith(".free") ? "target/screenshot-free.png" : "target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Screenshot: " + file.getAbsolutePath());
		System.out.println("Texts on screen:");
		printTexts(decor);
	}

	private static boolean thumbnailsShown(MainActivity activity) {
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.gridview);
		if (grid == null || grid.getChildCount() == 0) {
			return false;
		}
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.bottomImage);
			if (image.getDrawable() == null) {
				return false;
			}
		}
		return true;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
			System.out.println("  [" + ((Spinner) view).getSelectedItem() + " v]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
