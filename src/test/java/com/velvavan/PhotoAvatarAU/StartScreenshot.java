package com.velvavan.PhotoAvatarAU;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of `mvn test`):
 * mvn -Dtest=StartScreenshot test -Dscreenshot=start.png
 * Launches AppMain as Android would, prints the screen showing and writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class StartScreenshot {
	@Test
	public void start() throws Exception {
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		String screen = "unknown";
		for (Field f : Const.class.getFields())
			if (f.getName().startsWith("INTENT_") && !f.getName().startsWith("INTENT_RESULT")
					&& f.getType() == int.class && f.getInt(null) == PartsSet.currIntent)
				screen = f.getName().substring(7).toLowerCase();
		View decor = main.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {	// e.g. the first run's instruction, drawn on top
			View dv = dialog.getWindow().getDecorView();
			canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			screen += ", with a dialog over it";
		}
		String png = System.getProperty("screenshot", "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen showing: " + screen + " (PartsSet.currIntent " + PartsSet.currIntent + "), screenshot " + png);
	}
}
