/*
 * Crops the image given in the intent's data Uri to a centred square of at most 400 pixels per
 * side and saves it as a JPEG in the cache folder. onCreate decodes the source and shows it. If
 * decoding fails, the screen closes at once with RESULT_CANCELED. A confirm click saves the crop
 * and returns its file Uri. A cancel click, or a failed save, returns RESULT_CANCELED.
 */
package com.dralabex.DralaBexTongXing.ClipImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.utils.ShowToas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image of the intent's data Uri to the square in its middle. Confirm writes the crop
 * to a file and finishes with RESULT_OK and that file's Uri; cancel finishes with RESULT_CANCELED.
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {

    /**
     * The side of the saved avatar in pixels.
     */
    private static final int CLIP_SIZE = 400;

    /**
     * Decoded in onCreate at full size. saveClip is only reachable after it has been set, because
     * a null result finishes the screen before the image is shown.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
        findViewById(R.id.clip_ok).setOnClickListener(this);

        // The whole image is decoded with no downsampling, so a very large photo is held in memory
        // at full resolution.
        source = loadBitmap(getIntent().getData());
        if (source == null) {
            ShowToas.showToast(this, "图片读取失败");
            setResult(RESULT_CANCELED);
            finish();
            // Returning here stops the screen from setting a null bitmap on the image view after
            // finish.
            return;
        }
        ((ImageView) findViewById(R.id.clip_image_src)).setImageBitmap(source);
    }

    /**
     * Gives null for a null Uri, for a stream that BitmapFactory cannot decode, or when opening or
     * reading the stream throws.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clip_ok:
                File file = saveClip();
                // A failed save still finishes the screen, but with RESULT_CANCELED and no data.
                if (file == null) {
                    ShowToas.showToast(this, "裁剪失败");
                    setResult(RESULT_CANCELED);
                } else {
                    setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                }
                finish();
                break;
            case R.id.clip_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The middle square of the image, scaled down to CLIP_SIZE, as a JPEG in the cache folder.
     */
    private File saveClip() {
        // Takes the largest centred square. For example, 1200x800 gives side 800 and offsets (200,
        // 0), and is then scaled down to 400x400.
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        // A square of 400 or smaller, such as 300x300, is saved at its own size and is never
        // scaled up.
        if (side > CLIP_SIZE) {
            square = Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true);
        }
        // The millisecond timestamp makes each save a new file name, so earlier crops are not
        // overwritten.
        File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. The file is returned even if compress reports false, because
            // only an IOException leads to null.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
