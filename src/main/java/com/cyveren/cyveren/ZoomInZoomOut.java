/*
 * Shows one wallpaper, taken from the drawable resource id in the "res" extra, in a zoomable image
 * view and offers actions on it from a floating menu. onCreate sets up the toolbar and buttons,
 * then starts LoadPreviewTask, which decodes a screen-sized copy into previewBitmap.
 * SetWallpaperTask later scales that same bitmap and hands it to WallpaperManager.
 * OpenInGalleryTask decodes a larger copy, inserts it into MediaStore and offers it to another
 * app, and onResume deletes that entry when the user returns. Pro users also get buttons that copy
 * or share the content at the "uripath" extra, and the tasks and handlers share previewBitmap,
 * progressDialog and bmpUri.
 */
package com.cyveren.cyveren;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ZoomInZoomOut extends ActionBarActivity {

    TouchImageView touchImageView;
    /**
     * Set by OpenInGalleryTask to the MediaStore entry it inserted, and left null when that insert
     * returns null.
     */
    Uri bmpUri;
    /**
     * Copied from MyApplication once in onCreate; it decides whether the save and share buttons
     * are added.
     */
    Boolean isPro;
    /**
     * Sampled decode of the wallpaper resource, shown in touchImageView and used as the source
     * when setting the wallpaper.
     */
    private Bitmap previewBitmap;
    private ProgressDialog progressDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // previewBitmap is decoded by LoadPreviewTask and read by SetWallpaperTask for the wallpaper, so it is recycled only
        // once the activity is gone.
        if (previewBitmap != null) previewBitmap.recycle();
        progressDialog.dismiss();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication myApplication = ((MyApplication) getApplication());
        // The pro flag is read only here, so a change while this activity is open has no effect
        // until it is recreated.
        if (myApplication.isPro()) {
            isPro = true;
        } else {
            isPro = false;
        }

        // uripath is parsed only on the pro path, and wallname becomes the toolbar title.
        final String uripath = getIntent().getStringExtra("uripath");
        final String wallname = getIntent().getStringExtra("wallname");

        setContentView(R.layout.zoomview);
        touchImageView = (TouchImageView) findViewById(R.id.img);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        toolbar.setTitle(wallname);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task forward and finishes
        // the activities above it, rather than only finishing this one.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(ZoomInZoomOut.this, MainActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final FloatingActionsMenu floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.floating_menu);
        // The first two buttons come from the layout and are found by position: index 0 sets the
        // wallpaper and index 1 opens the image in another app. The pro buttons added later follow
        // them.
        FloatingActionButton setWallpaper = (FloatingActionButton) floatingActionsMenu.getChildAt(0);
        setWallpaper.setColorNormal(getResources().getColor(R.color.primary));
        setWallpaper.setColorPressed(getResources().getColor(R.color.primaryPressed));

        setWallpaper.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The wallpaper task's onPostExecute dismisses this dialog. progressDialog is shared
                // with LoadPreviewTask, so only the dialog shown last is held.
                progressDialog = ProgressDialog.show(ZoomInZoomOut.this,
                        "Setting Wallpaper...", "Please wait");

                startSetWallpaperTask();
            }
        });

        FloatingActionButton openInGallery = (FloatingActionButton) floatingActionsMenu.getChildAt(1);
        openInGallery.setColorNormal(getResources().getColor(R.color.primary));
        openInGallery.setColorPressed(getResources().getColor(R.color.primaryPressed));
        openInGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.opening), Toast.LENGTH_SHORT).show();
                // Requests a collection before the task decodes a copy of up to 2560 pixels a
                // side.
                System.gc();
                startOpenInGalleryTask();

            }
        });


        // Both pro buttons are built in code and appended to the menu, so users without pro never
        // see them.
        if (isPro) {
            final Uri uri = Uri.parse(uripath);
            FloatingActionButton saveInExStorage = new FloatingActionButton(this);
            saveInExStorage.setTitle(getResources().getString(R.string.download));
            saveInExStorage.setIcon(R.drawable.save);
            saveInExStorage.setColorNormal(getResources().getColor(R.color.primary));
            saveInExStorage.setColorPressed(getResources().getColor(R.color.primaryPressed));
            floatingActionsMenu.addButton(saveInExStorage);

            saveInExStorage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing false gives the copy a .png file name.
                    saveFile(uri, false);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                }
            });


            FloatingActionButton share = new FloatingActionButton(this);
            share.setTitle(getResources().getString(R.string.share));
            share.setIcon(R.drawable.share);
            share.setColorNormal(getResources().getColor(R.color.primary));
            share.setColorPressed(getResources().getColor(R.color.primaryPressed));
            floatingActionsMenu.addButton(share);
            share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    // Shares the uri from the "uripath" extra itself, not a decoded bitmap.
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    i.putExtra(Intent.EXTRA_TEXT, "Check out this great Wallpaper!");
                    i.setType("image/*");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Share images to.."));

                }
            });
        }

        // Decodes the preview into previewBitmap. The set-wallpaper task scales previewBitmap, so it depends on this
        // decode having finished.
        startLoadPreviewTask();
    }

    //saves to ext storage
    void saveFile(Uri sourceUri, Boolean isJpg) {
        // The output name is this segment plus "saved" plus the extension, so a uri ending in
        // "wall1" gives "wall1saved.png". Saving the same uri again writes to that same file.
        String sourceFilename = sourceUri.getLastPathSegment();

        InputStream in = null;
        OutputStream out = null;
        final byte[] buffer = new byte[1024];
        int read;
        try {
            // mkdirs creates the folder under the external storage root and does nothing when the
            // folder already exists.
            File path = new File(Environment.getExternalStorageDirectory(), "G4MaterialWallpapers");
            path.mkdirs();
            File file;
            if (!isJpg) file = new File(path, sourceFilename + "saved" + ".png");
            else file = new File(path, sourceFilename + "saved" + ".jpg");
            in = getContentResolver().openInputStream(sourceUri);

            out = new FileOutputStream(file);

            // Copies in 1024-byte chunks and stops when read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Asks the media scanner to index the new file so that gallery apps can list it.
            MediaScannerConnection.scanFile(ZoomInZoomOut.this, new String[]{file.getPath()}, new String[]{"image/*"}, null);

        } catch (Exception e) {
        } finally {
            try {
                // Both streams are closed here whether or not the copy finished. Either may still
                // be null if opening failed.
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        super.onResume();
        // bmpUri is the temporary MediaStore entry that OpenInGalleryTask created for the other app. It is
        // deleted when the user comes back, and cleared so the delete runs once.
        if (bmpUri != null) {
            getContentResolver().delete(bmpUri, null, null);
            bmpUri = null;
        }
    }
    public class LoadPreviewTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the decode starts, and stored in the shared field so
            // onPostExecute can dismiss it.
            progressDialog = ProgressDialog.show(ZoomInZoomOut.this,
                    "Loading preview...", "Please wait");
        }

        @Override
        protected Void doInBackground(String... params) {
            // The screen height is used for both required sides. On a 1920-pixel-high screen, an
            // 8000x4000 image gets sample size 2 (4000x2000), while a 4000x3000 image stays at 1
            // because 3000/2 is below 1920.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            // The resource id defaults to -1 when the intent has no "res" extra.
            previewBitmap = decodeSampledBitmapFromResource(ZoomInZoomOut.this.getResources(), getIntent().getIntExtra("res", -1), screenHeight, screenHeight);

            return null;
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onPostExecute(Void unused) {

            // Runs on the UI thread after the decode, so the view and the dialog are only touched
            // there.
            touchImageView.setImageBitmap(previewBitmap);
            progressDialog.dismiss();
        }
    }

    /**
     * Integer division throughout. For a 4000x3000 image with 1000x1000 requested, 1500 and 2000
     * both pass, giving 2. Then 750 fails, so 2 is returned and the decode is 2000x1500. If either
     * side is already below the request, the result stays 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The largest power of two that keeps both sides at least the requested size.
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
    /**
     * Decodes twice. The first pass, with inJustDecodeBounds set, only fills outWidth and
     * outHeight without allocating pixels, and calculateInSampleSize needs those values. The
     * second pass decodes the pixels at the computed sample size.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    private class OpenInGalleryTask extends AsyncTask<String, Void, Void> {
        Bitmap b;
        protected Void doInBackground(String... urls) {
            System.gc();
            // Decodes the resource again through BitmapSizeHelper with a 2560 by 2560 target and
            // FIT logic. It does not use previewBitmap, so it does not wait on LoadPreviewTask.
            int dim = 2560;
            b = BitmapSizeHelper.getBitmapFromResources(getResources(), getIntent().getIntExtra("res", -1), dim, dim, BitmapSizeHelper.ScalingLogic.FIT);
            // insertImage returns the new entry's URI as a string, or null if the insert failed.
            // Only a non-null result is stored in bmpUri, which onResume later deletes.
            String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), b, "title", null);
            if (pathofBmp != null) bmpUri = Uri.parse(pathofBmp);
            return null;
        }

        protected void onPostExecute(Void unused) {
            // ACTION_ATTACH_DATA lets the user pick an app that can use the image, and it receives
            // the MediaStore entry inserted above.
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(bmpUri,"image/*");

            startActivity(intent);
        }
    }

    /**
     * Fits previewBitmap to the screen and applies it as the system wallpaper, away from the UI thread.
     */
    public class SetWallpaperTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            WallpaperManager wallpaperManager
                    = WallpaperManager.getInstance(getApplicationContext());

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int screenHeight = displayMetrics.heightPixels;


            // Both target sides are the screen height, matching the preview decode. It reads the
            // field LoadPreviewTask fills.
            Bitmap b = BitmapSizeHelper.createScaledBitmap(previewBitmap, screenHeight, screenHeight, BitmapSizeHelper.ScalingLogic.FIT);
            try {
                // An IOException from setBitmap is only logged. onPostExecute still dismisses the
                // dialog and shows the confirmation toast.
                wallpaperManager.setBitmap(b);
                b.recycle();
            } catch (IOException e) {
                Log.e("ee", "setBitmap failed", e);
            }

            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void unused) {

            progressDialog.dismiss();

            Toast.makeText(getBaseContext(),
                    getResources().getString(R.string.set),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each start method creates a fresh task because an AsyncTask instance can be executed only
     * once, so repeated clicks need new instances.
     */
    public void startSetWallpaperTask() {

        new SetWallpaperTask().execute();
    }

    public void startOpenInGalleryTask() {

        new OpenInGalleryTask().execute();
    }

    public void startLoadPreviewTask() {
        new LoadPreviewTask().execute();
    }
}
