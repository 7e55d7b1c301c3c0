/*
 * Displays an image file whose path arrives in the launching intent's "path" extra, decoding it
 * into the layout's ImageView when the activity is created.
 */
package pl.quanelio.towar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import pl.quanelio.R;

public class TowarDetailsActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_towar_fragment3_item_details);

        String title = getIntent().getStringExtra("title");
        String path = getIntent().getStringExtra("path");

        Environment.getExternalStorageDirectory();

        Log.e("path",path);

        // The "path" extra is required, because a missing extra yields null and File(null) throws
        // NullPointerException.
        File imgFile = new  File(path);

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Default options decode the image at full resolution, and decodeFile returns null for an
        // unreadable file, which leaves the view without an image.
        final Bitmap myBitmap = BitmapFactory.decodeFile( imgFile.getAbsolutePath(),options );

        ((ImageView)findViewById(R.id.image)).setImageBitmap(myBitmap);

    }
}
