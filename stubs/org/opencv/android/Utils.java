// Stand-in for OpenCV's Android class on the JVM host, doing the work through org.bytedeco's
// OpenCV. It shadows the jar's native-backed Utils because target/classes comes first on the
// class path.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class Utils {
    // The resource's bytes decoded into a 3-channel BGR Mat.
    public static Mat loadResource(Context context, int resourceId) throws IOException {
        byte[] bytes;
        try (InputStream is = context.getResources().openRawResource(resourceId)) {
            bytes = is.readAllBytes();
        }
        Mat mat = Imgcodecs.imdecode(new MatOfByte(bytes), Imgcodecs.IMREAD_COLOR);
        if (mat.empty()) {
            throw new IOException("cannot decode resource " + resourceId);
        }
        return mat;
    }

    // The bitmap's pixels as a CV_8UC4 Mat in RGBA order.
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            data[i * 4] = (byte) (p >> 16);
            data[i * 4 + 1] = (byte) (p >> 8);
            data[i * 4 + 2] = (byte) p;
            data[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    // A CV_8UC4 RGBA, CV_8UC3 RGB or CV_8UC1 gray Mat of the bitmap's size into its pixels.
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        Mat rgba = mat;
        if (mat.channels() == 3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.channels() == 1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        byte[] data = new byte[w * h * 4];
        rgba.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16
                    | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
