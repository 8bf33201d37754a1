/*
 * Lets the user trace a closed freehand outline over an image and cuts the traced object out with
 * OpenCV GrabCut. setBitmap scales the source image to cover the view and prepares the working,
 * cut and result bitmaps. Touch events build a smoothed path and a bounding box of the touched
 * points. A cut renders the filled path as white on black through the drawing cache to form a
 * mask, seeds GrabCut from it, and keeps the object on transparency in the result bitmap and over
 * a background drawable in the displayed bitmap. The cut runs as one call, or as three steps that
 * must be called in order.
 */
package jp.zx1234567890.imagecut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MyView extends View {

    private Bitmap  bitmap = null;
    private Bitmap  bitmap_result = null;
    private Bitmap  bitmap_copy;		// raw image copy
    private Bitmap  bitmap_bgd;		    // black buffer
    private Bitmap  bitmap_cut;		    // clipped image copy
    private Canvas  canvas = null;
    private Path    path;
    private Paint   bitmapPaint;
    private int width=0;
    private int height=0;
    /**
     * Bounding box of the touched points. touch_start resets it and each touch event widens it.
     * The cut only marks mask pixels inside it as possible foreground.
     */
    private int x1,x2,y1,y2;
    private Paint    paint;
    private int paint_color=0xff00f1f5;
    private int init_color=0xff7fffd4;
    /**
     * Last point accepted into the path. A move smaller than TOUCH_TOLERANCE on both axes leaves
     * it unchanged.
     */
    private float   mX, mY;
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Creates a view with no image. onSizeChanged then gives it a blank bitmap filled with
     * init_color.
     */
    public MyView(Context c, int w, int h) {
        super(c);
        width=w;
        height=h;
        path = new Path();
        paint = new Paint();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        paint.setColor(init_color);
    }
    public MyView(Context c, int w, int h, Bitmap b) {
        super(c);
        width=w;
        height=h;
        path = new Path();
        paint = new Paint();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        setBitmap(b);
    }
    public void setPaintColor(int color) {
        paint_color = color;
    }
    /**
     * Scales by the larger ratio so the image covers the whole view. For example, a 2000x2000
     * image in a 1080x1920 view gives scaleW 0.54 and scaleH 0.96, so it becomes 1920x1920 and its
     * right part lies outside the view.
     */
    public void setBitmap(Bitmap b) {
        Matrix matrix = new Matrix();
        float scaleW = (float) width / b.getWidth();
        float scaleH = (float) height / b.getHeight();
        float scaleF = Math.max(scaleW,scaleH);
        matrix.postScale(scaleF,scaleF);
        bitmap_copy = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix,true);
        // bitmap is the displayed working copy. bitmap_cut and bitmap_result match the scaled
        // image's size, as matToBitmap later needs.
        bitmap = bitmap_copy.copy(bitmap_copy.getConfig(), true);
        bitmap_cut = bitmap.copy(bitmap.getConfig(), true);
        bitmap_result = bitmap.copy(bitmap.getConfig(), true);
        bitmap_bgd = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        // Fills the view-sized buffer with opaque black, which clip uses as the background of the
        // mask.
        int [] pixels = new int[width * height];
        for(int i=0;i<(width*height);i++) {
            pixels[i] = Color.BLACK;
        }
        bitmap_bgd.setPixels(pixels,0,width,0,0,width,height);
        // Restores the stroke style, since clip switches the paint to a white fill.
        initPaint();
        path = new Path();
        invalidate();
    }
    private void initPaint() {
        paint.setColor(paint_color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6);
    }

    // measurement
    protected void onMeasure(int w, int h) {
        super.onMeasure(w,h);
        // Ignores the parent's measure spec and always takes the size given to the constructor.
        setMeasuredDimension(width,height);
    }

    // on size changed
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h,oldw,oldh);
        boolean bflag=true;
        // Only happens with the constructor that takes no image. The canvas then wraps a fresh
        // blank bitmap filled with init_color.
        if(bitmap == null) {
            bflag = false;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas(bitmap);
        if(bflag == false) {
            canvas.drawColor(init_color);
        }
    }

    // clear draw object
    public void clear() {
        // Restores the unmarked scaled image. Without an image, only the path and paint are reset.
        if(bitmap_copy != null) {
            bitmap = bitmap_copy.copy(bitmap_copy.getConfig(), true);
       }
        initPaint();
        path = new Path();
        invalidate();
    }

    // draw white color to clip area
    public void clip() {
        // Swaps the display to black and the paint to a white fill. Rendering the view through the
        // drawing cache then runs onDraw, which yields the traced area in white on black.
        bitmap = bitmap_bgd.copy(bitmap_bgd.getConfig(), true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // save as bitmap data
        setDrawingCacheEnabled(true);
        // Copies the cache so the mask survives disabling the cache on the next line.
        bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        invalidate();
    }
    public Bitmap cutFromClip() {
        Bitmap result = null;
        // Every corner must lie strictly inside the view, so a stroke touching x 0 or the right
        // edge is rejected and the drawing is cleared.
        if( (x1 > 0) && (x2 > 0) && (y1 > 0) && (y2 > 0) &&
            (x1 < width) && (x2 < width) && (y1 < height) && (y2 < height) &&
            (x1 < x2) && (y1 < y2) )
        {
            clip();
            // False means fewer than 200 mask pixels. The mask is then discarded and the original
            // image restored.
            if(imagecutFromClip() == false) {
                clear();
            }
            else {
                bitmap = bitmap_cut.copy(bitmap_cut.getConfig(), true);
                initPaint();
                path.reset();
                invalidate();
                result = bitmap_result;
            }
        }
        else {
            clear();
        }
        return result;
    }
    /**
     * Clamps the box into the view instead of rejecting it. For example, x2 1200 in a 1080-wide
     * view becomes 1079. It builds the mask only if the box still has width and height. This is
     * step one of three.
     */
    public boolean cutFromClip_1() {
        if(x1 < 0) {
            x1 = 0;
        }
        if(x2 < 0) {
            x2 = 0;
        }
        if(y1 < 0) {
            y1 = 0;
        }
        if(y2 < 0) {
            y2 = 0;
        }
        if(x1 >= width) {
            x1 = width-1;
        }
        if(x2 >= width) {
            x2 = width-1;
        }
        if(y1 >= height) {
            y1 = height-1;
        }
        if(y2 >= height) {
            y2 = height-1;
        }
        if( (x1 < x2) && (y1 < y2) )
        {
            bitmap = bitmap_bgd.copy(bitmap_bgd.getConfig(), true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // save as bitmap data
            setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
            return true;
        }
        return false;
    }
    /**
     * Step two, valid only after step one returned true. It fills bitmap_result and bitmap_cut.
     */
    public boolean cutFromClip_2() {
        return imagecutFromClip();
    }
    /**
     * Step three. It shows the composite and returns the transparent cut-out, so it should follow
     * a true step two.
     */
    public Bitmap cutFromClip_3() {
        bitmap = bitmap_cut.copy(bitmap_cut.getConfig(), true);
        initPaint();
        path.reset();
        invalidate();
        return bitmap_result;
    }

    public Bitmap getCutResult() {
        return bitmap_result;
    }

    // draw after touch event
    protected void onDraw(Canvas canvas) {
        if(bitmap != null) {
            // The path is drawn on top with the current paint. During clip, that paint is the
            // white fill that forms the mask.
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.drawPath(path, paint);
        }
    }

    // on touch start, reset the bounding box
    private void touch_start(float x, float y) {
        // Sets an inverted box, with the minimum at the far edge and the maximum at 0, so later
        // min/max updates shrink it onto the touched points. The path is not reset, so a new
        // stroke adds another subpath.
        x1 = width;
        y1 = height;
        x2 = y2 = 0;
        path.moveTo(x,y);
        mX = x;
        mY = y;
    }

    // on touch move
    private void touch_move(float x, float y) {

        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
            // Curves toward the midpoint, using the previous point as the control point, to smooth
            // the stroke. For example, from (100,100) a move to (110,104) passes the tolerance and
            // ends the curve at (105,102).
            path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;

        }
    }

    // on touch up
    private void touch_up() {
        path.lineTo(mX, mY);
        // Draws the stroke into the bitmap that canvas wraps, not just onto the screen.
        canvas.drawPath(path, paint);
        // Closing the path lets the fill style used by clip cover the enclosed area.
        path.close();
    }

    // on touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Runs before the action is dispatched, so every event, including move and up, widens the
        // box.
        if(x1 > (int)x) {
            x1 = (int) x;
        }
        if(y1 > (int)y) {
            y1 = (int) y;
        }
        if(x2 < (int)x) {
            x2 = (int) x;
        }
        if(y2 < (int)y) {
            y2 = (int) y;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    // image cut (called from cutFromClip and cutFromClip_2)
    private boolean imagecutFromClip() {
        // opencv data
        Mat bgdModel = new Mat();
        Mat fgdModel = new Mat();
        // A 1x1 scalar holding GC_PR_FGD, used by Core.compare to pick out probable foreground.
        Mat src = new Mat(1, 1,CvType.CV_8U, new Scalar(Imgproc.GC_PR_FGD));
        Mat img = new Mat();
        Mat img_mask = new Mat();
        Mat imgC1_mask = new Mat();
        // cvtColor reallocates imgC3 to img's size, so its initial size and colour do not matter.
        Mat imgC3 = new Mat(img.size(),CvType.CV_8UC3, new Scalar(255,255,255));
        Mat imgC4 = null;
        Mat  imgbgd = null;
        Mat  imgbgd_mask = null;
        Mat  mask_inv = null;
        // load img, raw image data
        Utils.bitmapToMat(bitmap_copy, img);
        // convert img color and save to imgC3
        Imgproc.cvtColor(img, imgC3, Imgproc.COLOR_RGBA2RGB);
        // maskを用意。imgと同じサイズ・CV_8UC1で0に初期化
        Mat mask = new Mat(img.size(),CvType.CV_8U, new Scalar(0));
        // load img_mask, cliped image data
        Utils.bitmapToMat(bitmap, img_mask);
        // convert img_mask color and save to imgC1_mask, this color mode should be CV_8UC1
        Imgproc.cvtColor(img_mask, imgC1_mask, Imgproc.COLOR_BGRA2GRAY);
        // select grab cut range by imgC1_mask
        int num_fgd_pix = 0;
        for (int y = y1; y < y2; ++y) {
            for (int x = x1; x < x2; ++x) {
                if (imgC1_mask.get(y, x)[0] > 200) {
                    // Pixels brighter than 200 in the drawn mask, inside the bounding box, get
                    // probable-foreground; every other pixel keeps 0, definite background.
                    mask.put(y, x, Imgproc.GC_PR_FGD);
                    ++num_fgd_pix;
                }
            }
        }
        img_mask.release();
        imgC1_mask.release();
        // Fewer than 200 marked pixels is treated as no usable outline. Everything allocated is
        // released before returning false.
        if(num_fgd_pix < 200) {
            mask.release();
            src.release();
            bgdModel.release();
            fgdModel.release();
            img.release();
            imgC3.release();
            return false;
        }
        // grabCut
        Point p1=new Point();
        Point p2=new Point();
        p1.x = x1;
        p1.y = y1;
        p2.x = x2;
        p2.y = y2;
        Rect rect = new Rect(p1,p2);
        // grabCut starts from the mask labels rather than the rectangle, with one iteration.
        Imgproc.grabCut(imgC3,mask,rect,bgdModel, fgdModel, 1,Imgproc.GC_INIT_WITH_MASK);
        // src holds GC_PR_FGD, so this turns the mask into 255 where grabCut left
        // probable-foreground and 0 everywhere else.
        Core.compare(mask, src, mask, Core.CMP_EQ);
        // Starts fully transparent, so pixels outside the mask stay 0,0,0,0 after the masked copy.
        imgC4 = new Mat(img.size(),CvType.CV_8UC4,new Scalar(0,0,0,0));
        // Only pixels where the mask is 255 are copied; the rest stay transparent 0,0,0,0.
        img.copyTo(imgC4, mask);
        // UtilsでMatからBitmapを作成
        Utils.matToBitmap(imgC4, bitmap_result);
        // load new backimage from resource
        try {
            // If decoding the background drawable throws IOException, imgbgd stays null and the
            // cut is shown without a background.
            Mat   tmp = Utils.loadResource(getContext(), R.drawable.background);
            imgbgd = new Mat(img.size(),CvType.CV_8UC3, new Scalar(255,255,255,255));
            // Converts the BGR background to RGBA so it matches the four-channel img from
            // bitmapToMat.
            Imgproc.cvtColor(tmp,imgbgd, Imgproc.COLOR_BGR2RGBA);
            tmp.release();
        }
        catch (IOException e) {
            imgbgd = null;
        }
        if(imgbgd != null) {
            // Resizes to the image's size so the masks line up pixel for pixel.
            Imgproc.resize(imgbgd, imgbgd, img.size());
            mask_inv = new Mat(img.size(), CvType.CV_8U, new Scalar(0));
            // The mask holds only 0 or 255, so the inverse threshold gives 255 exactly on the
            // background and 0 on the object.
            Imgproc.threshold(mask, mask_inv, 25, 255, Imgproc.THRESH_BINARY_INV);
            imgbgd_mask = new Mat(img.size(),CvType.CV_8UC4,new Scalar(0,0,0,0));
            imgbgd.copyTo(imgbgd_mask, mask_inv);
            // 両者を合成
            Core.add(imgC4, imgbgd_mask, img);
            // img now holds the sum of the object and the background. The two masks do not
            // overlap, so the sum is simply their union, with no channel saturating.
            Utils.matToBitmap(img, bitmap_cut);
        }
        else {
            // Without a background, the displayed result is the object on transparency.
            Utils.matToBitmap(imgC4, bitmap_cut);
        }

        // Mats hold native memory, so each one is released explicitly.
        mask.release();
        src.release();
        bgdModel.release();
        fgdModel.release();
        img.release();
        imgC3.release();
        imgC4.release();
        if(imgbgd != null) {
            imgbgd.release();
            imgbgd_mask.release();
            mask_inv.release();
        }
        return true;
    }
    // color adjustment through lαβ space (unused)
    private void cvtColorRGB2PM(Mat img, Mat img2) {
        // RGB to XYZ
        double[][] MX = { {0.412453, 0.35758, 0.180423}, {0.212671, 0.71516, 0.072169}, {0.019334,0.119193,0.950227} };
        // log LMS to lαβ
        double[][] MA = { {0.2707439, -0.2280783, -1.8066810}, {-5.646736, -7.722125, 0.1286503}, { -4.163133,-4.579428,-4.576049} };
        // XYZ to LMS
        double[][] MB = { {0.9465229000000002, 0.29469270000000003, -0.13134189999999998}, {-0.1179179, 0.992996, 0.007371554}, {0.09230461, -0.04645794, 0.9946464000000002} };
        // Treats each pixel's channels as B, G, R. It goes to XYZ, then LMS, takes logs, converts
        // to lαβ, adds twice those values back to the pixel, and writes the pixel into img2.
        double B,G,R,X,Y,Z,l,m,s,X1,Y1,Z1;
        for(int y=0; y<img.height(); ++y)
            for(int x=0; x<img.width(); ++x) {
                double[] v = img.get(y, x);
                // RGB to XYZ
                B = v[0];
                G = v[1];
                R = v[2];

                X = MX[0][0]*R+MX[0][1]*G+MX[0][2]*B;
                Y = MX[1][0]*R+MX[1][1]*G+MX[1][2]*B;
                Z = MX[2][0]*R+MX[2][1]*G+MX[2][2]*B;

                // XYZ to LMS
                X1 = MB[0][0]*X+MB[0][1]*Y+MB[0][2]*Z;
                Y1 = MB[1][0]*X+MB[1][1]*Y+MB[1][2]*Z;
                Z1 = MB[2][0]*X+MB[2][1]*Y+MB[2][2]*Z;

                // A black pixel makes the LMS value 0, and Math.log gives negative infinity, which
                // spreads into the written pixel.
                l = Math.log(X1);
                m = Math.log(Y1);
                s = Math.log(Z1);

                // LMS to lαβ
                double [] v2 = new double[3];
                v2[0] = MA[0][0]*l+MA[0][1]*m+MA[0][2]*s;
                v2[1] = MA[1][0]*l+MA[1][1]*m+MA[1][2]*s;
                v2[2] = MA[2][0]*l+MA[2][1]*m+MA[2][2]*s;
                // データを修正
                v[0] += 2.0*v2[0];
                v[1] += 2.0*v2[1];
                v[2] += 2.0*v2[2];
                // result image
                img2.put(y,x,v);
            }
    }
}
