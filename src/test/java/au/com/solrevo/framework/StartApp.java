package au.com.solrevo.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import au.com.solrevo.framework.activitity.MainActivity;
import au.com.solrevo.framework.activitity.SplashScreenActivity;

/**
 * Starts the app as its users start it, from the launcher activity, against the backend stand-in:
 * the splash, then after 2 s Main with its drawer and Home. Prints what the screen shows and saves
 * a screenshot as target/start.png. Run by name (README); not one of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

	@Test
	public void start() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("== Splash\n" + screenText(splash.getWindow().getDecorView()));
		advance(2000);
		Intent main = shadowOf(splash).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		View screen = activity.getWindow().getDecorView();
		waitFor("Home's listings", () -> screenText(screen).split("\n").length > 20);
		advance(1000);
		System.out.println("== Main\n" + screenText(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		activity.getDrawerLayout().openDrawer(Gravity.START, false);
		advance(500);
		System.out.println("== Drawer\n" + screenText(activity.findViewById(R.id.nav_drawer_container)));
	}
}
