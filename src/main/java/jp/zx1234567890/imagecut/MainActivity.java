/*
 * Loads OpenCV's native library, then fills the activity with one MyView, passing it the display's
 * width and height in pixels.
 */
package jp.zx1234567890.imagecut;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import org.opencv.android.OpenCVLoader;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OpenCVLoader.initDebug();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        setContentView(new MyView(this, metrics.widthPixels, metrics.heightPixels));
    }
}
