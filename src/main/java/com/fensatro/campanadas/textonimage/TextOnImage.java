/*
 * Reads an image URI, text, colour and size from intent extras and shows the text over the image.
 * On save it draws the text onto a mutable copy of the picture at the same sp size and writes that
 * copy as a PNG into internal storage. The file URI comes back under the image result code. A
 * failed write ends with the text under the text result code instead. Companion holds the request
 * code, result codes and extra keys that the caller and this screen share.
 */
package com.fensatro.campanadas.textonimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.fensatro.campanadas.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import util.AppLog;

/**
 * Shows the passed image with the passed text over it; saving writes the picture with the text
 * drawn on it to a PNG file and returns that file's URI. Where the image can't be read, saving
 * returns the text instead.
 */
public final class TextOnImage extends BaseActivity {
    public static final Companion companion = new Companion();

    private Bitmap image;
    private String text;
    private int color;
    private float size;

    public static final class Companion {
        private Companion() {
        }

        public final int getRequestCode() {
            return 4712;
        }

        /**
         * Both result codes start at RESULT_FIRST_USER, so neither equals RESULT_OK or
         * RESULT_CANCELED, and the code tells the caller which extra holds the result.
         */
        public final int getImageResultCode() {
            return RESULT_FIRST_USER;
        }

        public final int getTextResultCode() {
            return RESULT_FIRST_USER + 1;
        }

        public final String getImageUriKey() {
            return "imageUri";
        }

        public final String getColorKey() {
            return "color";
        }

        public final String getSizeKey() {
            return "size";
        }

        public final String getTextKey() {
            return "text";
        }

        public final String getImageResultKey() {
            return "imageResult";
        }

        public final String getTextResultKey() {
            return "textResult";
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_on_image);
        Intent intent = getIntent();
        String uri = intent.getStringExtra(companion.getImageUriKey());
        String colorString = intent.getStringExtra(companion.getColorKey());
        // A missing text extra becomes the text null, because String.valueOf writes null for a
        // null reference.
        this.text = String.valueOf(intent.getStringExtra(companion.getTextKey()));
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything else; with no colour extra the colour is white.
        this.color = colorString != null ? Color.parseColor(colorString) : Color.WHITE;
        this.size = intent.getFloatExtra(companion.getSizeKey(), 20.0F);
        this.image = uri != null ? readImage(Uri.parse(uri)) : null;

        TextView textView = (TextView) findViewById(R.id.textOnImage_TextView);
        textView.setText(this.text);
        textView.setTextColor(this.color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.size);
        ((ImageView) findViewById(R.id.textOnImage_ImageView)).setImageBitmap(this.image);
    }

    private Bitmap readImage(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // decodeStream returns null for data it can't decode, so a bad image also leads to
            // saving the text.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            AppLog.w("TextOnImage: can't read " + uri + ": " + e);
            return null;
        }
    }

    public final void saveClicked(View view) {
        if (this.image == null) {
            finishWithText();
            return;
        }
        // A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable bitmap;
        // the image on screen is left untouched.
        Bitmap card = this.image.copy(Bitmap.Config.ARGB_8888, true);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(this.color);
        // Converts sp to pixels the way the TextView does; at a scaled density of 2, 20 sp gives
        // 40 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.size, getResources().getDisplayMetrics()));
        // Lines wrap at the picture's width and are centred horizontally, with no extra line
        // spacing or padding.
        StaticLayout lines = new StaticLayout(this.text, paint, card.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        Canvas canvas = new Canvas(card);
        // The text block is centred vertically on the picture.
        canvas.translate(0, (card.getHeight() - lines.getHeight()) / 2.0F);
        // Drawing starts at the offset set above. For a 1000 px picture and 200 px of text, the
        // lines start 400 px down; text taller than the picture starts above the top and is cut at
        // both edges.
        lines.draw(canvas);

        // Each save overwrites the same file in the app's internal files directory.
        File file = new File(getFilesDir(), "postcard.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppLog.w("TextOnImage: can't write " + file + ": " + e);
            finishWithText();
            return;
        }
        Intent result = new Intent();
        result.putExtra(companion.getImageResultKey(), Uri.fromFile(file).toString());
        setResult(companion.getImageResultCode(), result);
        finish();
    }

    private void finishWithText() {
        Intent result = new Intent();
        result.putExtra(companion.getTextResultKey(), this.text);
        setResult(companion.getTextResultCode(), result);
        finish();
    }
}
