/*
 * Checks that the details activity shows the image file named by its "path" extra, by writing a
 * small PNG to the cache folder, launching the activity and comparing the shown bitmap's size.
 */
package pl.quanelio.towar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.quanelio.R;

@RunWith(RobolectricTestRunner.class)
public class TowarDetailsActivityTest {

	@Test
	public void showsTheImageFromThePathExtra() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "towar.png");
		// A 3-by-2 image: unequal sides make swapped width and height fail the checks.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TowarDetailsActivity.class)
				.putExtra("title", "Młotek").putExtra("path", file.getPath());

		// setup() runs the activity through create, start and resume before the image is read.
		TowarDetailsActivity activity = Robolectric.buildActivity(TowarDetailsActivity.class, intent).setup().get();

		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
		assertEquals(3, shown.getWidth());
		assertEquals(2, shown.getHeight());
	}
}
