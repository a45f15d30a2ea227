/*
 * Robolectric tests drive the photo editor through its views, starting each test from a fresh
 * PreviewActivity opened on a 320x240 dark-grey JPEG. The sticker tests tap items in the sticker
 * strip, which adds a StickerView_RB as the last child of the sticker layout. They then touch the
 * layout or the sticker and read its alpha and where it takes touches. The save and quit tests
 * click the done or back button, answer the latest dialog, and check the written file, the
 * broadcast, the started activity and whether the editor is finishing. The main looper is idled
 * after setup and after each tap, so posted work has run before views are read.
 */
package com.dm.apps.ghost.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dm.apps.ghost.camera.classes.StickerView_RB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The editor and its save. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private PreviewActivity preview;
    /**
     * Holds the added stickers; the newest is its last child, and the child count shows adds and
     * deletes.
     */
    private ViewGroup stickerLayout;

    /**
     * The picture is written and its path stored before the activity is built, so every test edits
     * this known image; the 160,120 centre used below is half of its 320x240 size.
     */
    @Before
    public void openEditorOnAPicture() throws IOException {
        // Marks external storage as mounted so the save folder under
        // Environment.getExternalStorageDirectory() can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.DKGRAY);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Dark grey has a red value well under 100, which the save test relies on to tell the
        // picture apart from the red sticker.
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        AppHelper.file_saved_image_path = file.getPath();

        preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        idle();
        stickerLayout = preview.findViewById(R.id.sticker_layout);
    }

    /**
     * Runs the tasks queued on the main looper so posted UI work has finished before anything is
     * asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a single-pointer event with equal down and event times, sends it straight to the view
     * and recycles it afterwards.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps the centre of the strip item at this position and returns the sticker it added; the
     * item must already be laid out, or findViewByPosition gives null. For example, an item at
     * left 0 and width 100 is tapped at x 50.
     */
    private StickerView_RB tapSticker(int position) {
        RecyclerView strip = preview.findViewById(R.id.rv_stickeremogi_list);
        View item = strip.getLayoutManager().findViewByPosition(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, x, y);
        touch(strip, MotionEvent.ACTION_UP, x, y);
        idle();
        return (StickerView_RB) stickerLayout.getChildAt(stickerLayout.getChildCount() - 1);
    }

    /**
     * A drag with equal start and end points acts as a tap at that point.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(stickerLayout, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(stickerLayout, MotionEvent.ACTION_MOVE, toX, toY);
        touch(stickerLayout, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void stickersAreAddedMovedMadeCurrentFadedAndDeleted() {
        SeekBar opacity = preview.findViewById(R.id.seekbar_opacity);
        StickerView_RB first = tapSticker(0);
        StickerView_RB second = tapSticker(1);
        assertEquals(2, stickerLayout.getChildCount());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rltv_opacity).getVisibility());

        // Both start centred at (160, 120), 96 px wide; the upper one takes the drag.
        drag(160, 120, 260, 120);
        // Now only the first lies under (130, 120): the touch passes to it and makes it current.
        drag(130, 120, 130, 120);
        // Progress is applied in tenths (3 gives 0.3) and only to the current sticker, which the
        // tap at 130 made the first one.
        opacity.setProgress(3);
        assertEquals(0.3f, first.getAlpha(), 0.001f);
        assertEquals(1f, second.getAlpha(), 0.001f);

        // The current sticker's delete handle sits on its top-left corner.
        drag(112, 72, 112, 72);
        // 112 = 160 − 96/2 and 72 = 120 − 96/2, so the tap hit the first sticker's corner handle;
        // the first sticker never moved.
        assertEquals(1, stickerLayout.getChildCount());
        assertSame(second, stickerLayout.getChildAt(0));

        StickerView_RB third = tapSticker(2);
        // The third sticker spans 112 to 208 and the moved second one spans 212 to 308, so x 260
        // lies only on the second, which becomes current.
        drag(260, 120, 260, 120);
        opacity.setProgress(5);
        assertEquals(0.5f, second.getAlpha(), 0.001f);
        assertEquals(1f, third.getAlpha(), 0.001f);

        preview.findViewById(R.id.img_opacity_close).performClick();
        // Closing hides the panel as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.rltv_opacity).getVisibility());
        preview.findViewById(R.id.rltv_sticker_opacity).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rltv_opacity).getVisibility());
    }

    /**
     * Reports whether the sticker claims a down event at this point; the up ends that gesture
     * before the next check.
     */
    private static boolean takesTouchAt(View sticker, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean taken = sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return taken;
    }

    @Test
    public void cornerHandleRotatesAndScalesTheSticker() {
        StickerView_RB sticker = tapSticker(0);
        // About 67.88, the distance from the centre to a corner of the 96x96 sticker.
        float halfDiagonal = (float) (48 * Math.sqrt(2));
        // Unrotated, 225 is 65 right of centre, which is past the half-width of 48; (200,160) is
        // 40 and 40 from centre, inside the square.
        assertFalse(takesTouchAt(sticker, 225, 120));
        assertTrue(takesTouchAt(sticker, 200, 160));

        // The handle on (208, 168) turned a quarter turn back about the centre: 45 degrees.
        touch(sticker, MotionEvent.ACTION_DOWN, 208, 168);
        // Moving the handle to the same radius straight below the centre turns it from 45° to 90°,
        // a 45° rotation.
        touch(sticker, MotionEvent.ACTION_MOVE, 160, 120 + halfDiagonal);
        touch(sticker, MotionEvent.ACTION_UP, 160, 120 + halfDiagonal);
        // Now the corners lie on the axes, so a point is inside when |dx|+|dy| ≤ 67.88: (225,120)
        // gives 65 and is inside, while (200,160) gives 80 and is outside.
        assertTrue(takesTouchAt(sticker, 225, 120));
        assertFalse(takesTouchAt(sticker, 200, 160));

        // Drawn twice as far from the centre: twice the size.
        touch(sticker, MotionEvent.ACTION_DOWN, 160, 120 + halfDiagonal);
        touch(sticker, MotionEvent.ACTION_MOVE, 160, 120 + 2 * halfDiagonal);
        touch(sticker, MotionEvent.ACTION_UP, 160, 120 + 2 * halfDiagonal);
        // The half-diagonal is now about 135.76, so 80 is inside again.
        assertTrue(takesTouchAt(sticker, 200, 160));
    }

    @Test
    public void saveAsksThenWritesTheFlattenedJpegAndOpensTheSavedImage() {
        // The sticker at strip position 1 is the one the pixel check below expects to be red.
        tapSticker(1);
        File folder = new File(Environment.getExternalStorageDirectory(), "Ghost Camera");

        preview.findViewById(R.id.img_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // folder.list() gives null for a missing folder, so this also requires that the folder
        // exists while holding no files.
        assertEquals(0, folder.list().length);

        preview.findViewById(R.id.img_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();

        // A successful save replaces the static path with the new file's.
        File saved = new File(AppHelper.file_saved_image_path);
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().matches("Ghost Camera_\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, jpeg.getWidth());
        assertEquals(240, jpeg.getHeight());
        int sticker = jpeg.getPixel(160, 120);
        assertTrue("the second, red sticker", Color.red(sticker) > 180 && Color.green(sticker) < 100);
        assertTrue("picture", Color.red(jpeg.getPixel(5, 5)) < 100);
        // The handle corner shows the dark picture, so no edit handle is drawn into the saved
        // image.
        assertTrue("no edit handle", Color.red(jpeg.getPixel(112, 72)) < 100);
        // The first broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());
        assertEquals(SavedImageActivity.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void saveThatCannotBeWrittenSaysSoAndStaysInTheEditor() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Ghost Camera");
        String picture = AppHelper.file_saved_image_path;
        // Storage that can't take the file: a plain file stands where the folder should be.
        assertTrue(folder.delete());
        assertTrue(folder.createNewFile());

        preview.findViewById(R.id.img_done).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();

        assertEquals("Error saving image", ShadowToast.getTextOfLatestToast());
        // The path is left on the original picture when the write fails.
        assertEquals(picture, AppHelper.file_saved_image_path);
        assertNull(shadowOf(preview).getNextStartedActivity());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void backAsksToQuitAndOnlyYesClosesTheEditor() {
        preview.findViewById(R.id.img_back).performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) quit.findViewById(R.id.txt_dilog)).getText().toString().contains("quit"));
        quit.findViewById(R.id.rltv_btn_no).performClick();
        assertFalse(preview.isFinishing());

        // The hardware back button opens the same quit dialog.
        preview.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.rltv_btn_yes).performClick();
        assertTrue(preview.isFinishing());
        // Quitting finishes the editor without starting another screen.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }
}
