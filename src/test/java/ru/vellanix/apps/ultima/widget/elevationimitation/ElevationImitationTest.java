/*
 * Checks that ElevationImitation takes its layout attributes, including the id, and starts GONE on
 * the test's platform. Even when made visible with a red background and laid out, it draws nothing
 * onto the canvas.
 */
package ru.vellanix.apps.ultima.widget.elevationimitation;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.vellanix.apps.ultima.AppTestRunner;
import ru.vellanix.apps.ultima.R;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElevationImitationTest {

	@Test
	public void realElevationPlatformsHideItAndItNeverDraws() {
		// The position attribute is "top", and the id comes from the layout.
		ElevationImitation view = new ElevationImitation(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.position, "top")
						.addAttribute(android.R.attr.id, "@id/image").build());
		assertEquals(View.GONE, view.getVisibility());
		// The layout's attributes reach the view.
		assertEquals(R.id.image, view.getId());

		view.setVisibility(View.VISIBLE);
		view.setBackgroundColor(Color.RED);
		view.layout(0, 0, 10, 10);
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The centre pixel stays transparent, so neither the view's content nor its red background
		// was drawn.
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5));
	}
}
