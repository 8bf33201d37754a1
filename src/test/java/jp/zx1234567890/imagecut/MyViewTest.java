/*
 * Drives MyView through Robolectric as a user would. Each test starts MainActivity, takes the view
 * it installed, gives it a picture and traces outlines with dispatched touch events. Results are
 * checked by rendering the view into a bitmap and reading single pixels, or by reading the bitmap
 * a cut returns. start() sets the shared view and centre fields, so it must run first.
 */
package jp.zx1234567890.imagecut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyViewTest {
    private static final int GREY = 0xff808080;
    private static final int RED = 0xffff0000;
    private static final int PAINT = 0xff00ff00;
    /**
     * Expected at the view's corner after a successful cut, though no test here passes this colour
     * to the view.
     */
    private static final int BACKGROUND = Color.rgb(200, 60, 20);

    private MyView view;
    private int cx, cy;

    private void start() {
        // setup() runs onCreate and makes the activity visible, so the view has its laid-out size
        // before the centre is computed below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child 0 of the content frame is the view MainActivity passed to setContentView.
        view = (MyView) content.getChildAt(0);
        cx = view.getWidth() / 2;
        cy = view.getHeight() / 2;
    }

    // A grey picture of the view's size with a red disc of radius 60 in the middle.
    private void showDisc() {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(GREY);
        Paint p = new Paint();
        p.setColor(RED);
        c.drawCircle(cx, cy, 60, p);
        view.setBitmap(b);
    }

    // Outlines a circle of radius r around (x, y) by touch, in 36 steps.
    private void outline(int x, int y, int r) {
        for (int i = 0; i <= 36; i++) {
            // Steps of 10 degrees. For example, i = 9 gives π/2 and the point (x, y + r), and i =
            // 36 gives 2π, which brings the stroke back to its start at (x + r, y).
            double a = Math.PI * i / 18;
            // One ACTION_DOWN, 35 ACTION_MOVE and one ACTION_UP, so the view sees a complete
            // stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 36 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time i keeps the events in increasing order.
            MotionEvent e = MotionEvent.obtain(0, i, action,
                    (float) (x + r * Math.cos(a)), (float) (y + r * Math.sin(a)), 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private int shown(int x, int y) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw() renders everything the view currently displays, outline included.
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    public void startShowsBlankCanvas() {
        start();
        // The same fixed colour shows before any picture is set and again after clear().
        assertEquals(0xff7fffd4, shown(5, 5));
        view.clear();
        assertEquals(0xff7fffd4, shown(5, 5));
        assertEquals("jp.zx1234567890.imagecut:drawable/background",
                view.getResources().getResourceName(R.drawable.background));
    }

    @Test
    public void pictureIsScaledToCoverTheView() {
        start();
        // 64x64: green left of x=50, blue right of it. Covering the view scales it by its
        // height, which puts the edge past the view's right side.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, 50, 64);
        c.drawColor(Color.GREEN);
        view.setBitmap(b);
        assertEquals(Color.GREEN, shown(view.getWidth() - 1, view.getHeight() - 1));
    }

    @Test
    public void outlineShowsInPaintColourUntilClear() {
        start();
        view.setPaintColor(PAINT);
        showDisc();
        outline(cx, cy, 80);
        // The path ends at the start point, on the circle's right.
        assertEquals(PAINT, shown(cx + 80, cy));
        view.clear();
        // clear() removes the outline but keeps the picture.
        assertEquals(GREY, shown(cx + 80, cy));
    }

    @Test
    public void cutFromClipCutsTheOutlinedObject() {
        start();
        showDisc();
        outline(cx, cy, 80);
        Bitmap cut = view.cutFromClip();
        // The cut keeps the view's coordinates: the disc stays at the centre, and the area outside
        // the outline is fully transparent.
        assertEquals(RED, cut.getPixel(cx, cy));
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(RED, shown(cx, cy));
        // After the cut, the view shows the cut-out over the background colour.
        assertEquals(BACKGROUND, shown(5, 5));
    }

    @Test
    public void cutFromClipRefusesEdgeAndSmallOutlines() {
        start();
        view.setPaintColor(PAINT);
        showDisc();
        // Reaches x = 0, the view's left edge.
        outline(80, cy, 80);
        // This is the point for i = 9, which lies on the drawn stroke.
        assertEquals(PAINT, shown(80, cy + 80));
        assertNull(view.cutFromClip());
        // A refused cut still removes the outline.
        assertEquals(GREY, shown(80, cy + 80));
        // Encloses about 110 pixels.
        outline(cx, cy, 6);
        assertNull(view.cutFromClip());
        // The stroke at (cx + 6, cy) is gone and the untouched disc shows through.
        assertEquals(RED, shown(cx + 6, cy));
    }

    @Test
    public void cutInStepsGivesTheCutOut() {
        start();
        showDisc();
        // With nothing outlined, the first step reports false.
        assertFalse(view.cutFromClip_1());
        outline(cx, cy, 80);
        assertTrue(view.cutFromClip_1());
        assertTrue(view.cutFromClip_2());
        Bitmap cut = view.cutFromClip_3();
        // The last step returns the bitmap that getCutResult() then holds.
        assertSame(view.getCutResult(), cut);
        assertEquals(RED, cut.getPixel(cx, cy));
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(BACKGROUND, shown(5, 5));
    }
}
