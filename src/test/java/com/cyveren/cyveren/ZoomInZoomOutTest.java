/*
 * Exercises ZoomInZoomOut end to end under Robolectric. Each test opens it with the intent from
 * MainActivityTest.tapWallpaper and idles the main looper so posted background results arrive. It
 * then clicks floating-menu children by index and checks dialogs, toasts, started intents, the
 * wallpaper or files. Index 0 sets the wallpaper and 1 hands a stored copy to another app; under
 * ProApplication, 2 saves and 3 shares. bridgeHost runs before each test so AsyncTasks run
 * synchronously, and two static helpers are checked directly.
 */
package com.cyveren.cyveren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.DrawableInflater;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZoomInZoomOutTest {

    /** Has bought pro; only tests use it. */
    public static class ProApplication extends MyApplication {
        /**
         * Bypasses Billing, which answers false here, so the pro buttons appear in tests run under
         * this application.
         */
        @Override
        public boolean isPro() {
            return true;
        }
    }

    /**
     * Kept so a test can drive the lifecycle further, as the pause/resume test does; activity is
     * the instance under test.
     */
    private ActivityController<ZoomInZoomOut> controller;
    private ZoomInZoomOut activity;

    @Before
    public void bridgeHost() throws Exception {
        // ProgressDialog's spinner is otherwise loaded outside Robolectric's sandbox.
        String spinner = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
        Map<String, Constructor<?>> constructors = ReflectionHelpers.getStaticField(DrawableInflater.class, "CONSTRUCTOR_MAP");
        // getConstructor needs a public no-argument constructor; without one, every test fails in
        // setup.
        constructors.put(spinner, Class.forName(spinner).getConstructor());
        // Each AsyncTask's background work runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the blue 1440 x 2560 wallpaper from MainActivity on Robolectric's 320 x 470 screen. */
    private void open() {
        // setup runs create, start, resume and visible with the tapped intent, so position 0 of
        // the arrays must stay the blue wallpaper.
        controller = Robolectric.buildActivity(ZoomInZoomOut.class, MainActivityTest.tapWallpaper(0)).setup();
        activity = controller.get();
        // Delivers what background tasks posted to the main looper before the test inspects the
        // activity.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Children are addressed by index, so inserting or reordering menu buttons shifts every test
     * that clicks. Idling afterwards delivers the click's background results.
     */
    private void click(int menuIndex) {
        ((ViewGroup) activity.findViewById(R.id.floating_menu)).getChildAt(menuIndex).performClick();
        idle();
    }

    /**
     * Passes only when the newest dialog has this title and is already dismissed.
     */
    private static void assertLastDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void previewShowsTheWallpaperSampledToTheScreen() {
        open();
        assertLastDialog("Loading preview...");
        Bitmap shown = ((BitmapDrawable) activity.touchImageView.getDrawable()).getBitmap();
        // 720 wide shows the 1440-wide original was decoded at half size rather than at full size.
        assertEquals(720, shown.getWidth());
        // The title comes from the wallname extra, Blue for position 0.
        assertEquals("Blue", activity.getSupportActionBar().getTitle());
        // Leaving before the decode has run.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Robolectric.buildActivity(ZoomInZoomOut.class, MainActivityTest.tapWallpaper(0)).setup().destroy();
    }

    @Test
    public void firstButtonSetsThePreviewFittedAsWallpaper() {
        open();
        click(0);
        assertLastDialog("Setting Wallpaper...");
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The 720 x 1280 preview fitted into 320 x 470: height limits with scale 470/1280 ≈ 0.367,
        // and 720 x 0.367 rounds to 264.
        assertEquals(264, wallpaper.getWidth());
        assertEquals(470, wallpaper.getHeight());
        assertEquals(activity.getString(R.string.set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondButtonHandsAStoredCopyToAnotherAppAndDeletesItOnReturn() throws Exception {
        // Registers the cache-file media provider under MediaStore's authority before opening, so
        // the copy can be inserted, written and deleted.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        open();
        click(1);
        assertEquals(activity.getString(R.string.opening), ShadowToast.getTextOfLatestToast());
        Intent attach = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri stored = attach.getData();
        // 2560 rows show the full-size original was stored, not the 720-wide preview.
        assertEquals(2560, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stored)).getHeight());
        // Pausing and resuming must remove the copy; afterwards, opening the URI must throw
        // FileNotFoundException because its cache file is gone.
        controller.pause().resume();
        try {
            activity.getContentResolver().openInputStream(stored);
            throw new AssertionError("the stored copy outlived onResume");
        } catch (FileNotFoundException deleted) {
        }
    }

    @Test
    public void unpaidMenuHoldsOnlyTheLayoutsButtons() {
        // With the default MyApplication, Billing reports nothing bought, so no save or share
        // buttons are added.
        open();
        // Buttons added by code come between the layout's two and the menu's own add button.
        assertTrue(((ViewGroup) activity.findViewById(R.id.floating_menu)).getChildAt(2) instanceof AddFloatingActionButton);
    }

    @Test
    @Config(application = ProApplication.class)
    public void proSaveWritesTheWallpaperToExternalStorage() throws Exception {
        open();
        click(2);
        // The file name is the last segment of uripath followed by saved.png, so a numeric URI
        // yields the drawable id.
        File saved = new File(Environment.getExternalStorageDirectory(), "G4MaterialWallpapers/" + R.drawable.wall_blue + "saved.png");
        byte[] wallpaper = activity.getResources().openRawResource(R.drawable.wall_blue).readAllBytes();
        // Byte equality with the raw resource shows the original file is copied rather than the
        // re-encoded preview.
        assertArrayEquals(wallpaper, Files.readAllBytes(saved.toPath()));
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // The same drawable under its name-based URI checks that the file name follows the URI and
        // not the res extra, giving wall_bluesaved.png.
        Intent named = MainActivityTest.tapWallpaper(0).putExtra("uripath", "android.resource://com.cyveren.cyveren/drawable/wall_blue");
        // activity is replaced so that click targets the new instance's menu, while controller
        // still holds the first instance.
        activity = Robolectric.buildActivity(ZoomInZoomOut.class, named).setup().get();
        click(2);
        assertArrayEquals(wallpaper, Files.readAllBytes(new File(saved.getParent(), "wall_bluesaved.png").toPath()));
    }

    @Test
    @Config(application = ProApplication.class)
    public void proShareSendsTheWallpaperUri() {
        open();
        click(3);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the numeric android.resource URI from MainActivity, not a stored
        // copy.
        assertEquals(Uri.parse("android.resource://com.cyveren.cyveren/" + R.drawable.wall_blue), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", send.getType());
        // The read grant lets the receiving app open that URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void homeReturnsToMainActivity() {
        open();
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar2);
        // Toolbar shows its navigation icon as an ImageButton child; the loop clicks every
        // ImageButton it finds.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Checks that the intent asks to clear whatever sits above an existing MainActivity.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAtLeastRequested() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1440;
        options.outHeight = 2560;
        // Halving gives 720 x 1280, which just meets the request; 4 would give 360 x 640, which is
        // too small.
        assertEquals(2, ZoomInZoomOut.calculateInSampleSize(options, 720, 1280));
        // 721 exceeds 1440/2, so no halving is allowed and the size stays 1.
        assertEquals(1, ZoomInZoomOut.calculateInSampleSize(options, 721, 1280));
        // 8 gives 180 x 320, with both sides at least 100; 16 would give 90 wide, which falls
        // below 100.
        assertEquals(8, ZoomInZoomOut.calculateInSampleSize(options, 100, 100));
        // A request larger than the image still yields 1, never less.
        assertEquals(1, ZoomInZoomOut.calculateInSampleSize(options, 2000, 3000));
    }

    @Test
    public void fitKeepsTheAspectRatioInsideTheBoxAndAlwaysCopies() {
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Bitmap fitted = BitmapSizeHelper.createScaledBitmap(src, 50, 50, BitmapSizeHelper.ScalingLogic.FIT);
        assertEquals(50, fitted.getWidth());
        // 200 x 100 into 50 x 50 takes scale min(0.25, 0.5), giving 50 x 25.
        assertEquals(25, fitted.getHeight());
        // The scale is 1 here, yet a distinct bitmap is still returned.
        assertNotSame(src, BitmapSizeHelper.createScaledBitmap(src, 200, 200, BitmapSizeHelper.ScalingLogic.FIT));
    }
}
