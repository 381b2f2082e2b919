/*
 * Shows a two-item dialog as soon as it starts, launches the camera or the gallery for the chosen
 * item, and in onActivityResult writes the picture into the app's external files directory before
 * finishing. The caller gets RESULT_OK with the path only when the file was written; on any other
 * path the activity finishes without setting a result.
 */
package com.minetro.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.minetro.R;
import com.minetro.util.CommonUtill;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture or pick one from the gallery, and returns the image's file as "image_path".
 * The "file_name" extra names the file.
 */
public class ChooseImageActivity extends Activity {

    /**
     * Request codes that tell onActivityResult whether the data holds a camera bitmap or a gallery
     * URI.
     */
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] choices = {getString(R.string.take_photo), getString(R.string.choose_from_gallery)};
        new AlertDialog.Builder(this)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the dialog ends the screen with no result.
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String name = getIntent().getStringExtra("file_name");
            // The time in milliseconds keeps names apart: "avatar" at 12345 ms gives
            // avatar_12345.jpg, and no extra gives image_12345.jpg.
            File file = new File(getExternalFilesDir(null), (name == null ? "image" : name) + "_" + System.currentTimeMillis() + ".jpg");
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    // The camera hands back a Bitmap under the "data" extra, compressed here to
                    // JPEG at quality 90; a gallery pick is copied byte for byte from its content
                    // URI.
                    if (requestCode == CAMERA) {
                        ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } else {
                        copy(data.getData(), out);
                    }
                } finally {
                    // Closed in finally, so a failed write still releases the file.
                    out.close();
                }
                setResult(RESULT_OK, new Intent().putExtra("image_path", file.getAbsolutePath()));
            } catch (IOException e) {
                // A half-written file is removed and no result is set.
                file.delete();
                CommonUtill.printLog("Error:", Log.getStackTraceString(e));
            }
        }
        finish();
    }

    private void copy(Uri uri, OutputStream out) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            // Copies in 8192-byte blocks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
