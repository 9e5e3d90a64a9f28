/*
 * Screen that shows one postcard image with a phrase and lets the user cycle images, pick a phrase
 * and share the result. Phrase choice goes through SelectPhraseActivity, which saves the pick in
 * PhraseStore and finishes. onResume then reads PhraseStore, so the text on screen follows the
 * latest saved phrase. shareClicked hands the current image URI, colour, size and phrase to
 * TextOnImage, and onActivityResult loads the image it returns.
 */
package com.fensatro.campanadas.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.squareup.picasso.Picasso;
import com.fensatro.campanadas.R;
import com.fensatro.campanadas.textonimage.TextOnImage;

import data.PhraseStore;
import data.Postcards;

import kotlin.jvm.internal.Intrinsics;

import util.AppLog;

public final class PostcardsGalleryActivity extends BaseActivity {
    private TextView textView;
    private ImageView imageView;
    /**
     * Index into Postcards.getImageIds(), kept within 0 to size-1 by nextImageClicked.
     */
    private int imageIndex;
    private int phraseIndex;
    public Uri passImageUri;

    protected final void finalize() {
        AppLog.d("PostcardsGalleryActivity.finalize");
    }

    public final void nextImageClicked(View view) {
        this.imageIndex++;
        // Wraps back to the first image, e.g. with 5 images index 4 advances to 5 and is reset to
        // 0.
        if(this.imageIndex == Postcards.getImageIds().size()) {
            this.imageIndex = 0;
        }

        Picasso.get().load(Postcards.getImageIds().get(this.imageIndex).intValue()).into(this.imageView);
    }

    public final void nextTextClicked(View view) {
        this.startActivity(new Intent(this, SelectPhraseActivity.class));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TextOnImage.Companion companion = TextOnImage.companion;
        // Only results for the request code that shareClicked uses are handled, and a text result
        // is only logged.
        if (requestCode == companion.getRequestCode()) {
            if (resultCode == companion.getImageResultCode()) {
                Uri imageUri = Uri.parse(data != null ? data.getStringExtra(companion.getImageResultKey()) : null);
                Picasso.get().load(imageUri).into(imageView);
            } else if (resultCode == companion.getTextResultCode()) {
                // String.valueOf turns a missing extra into the string "null".
                String text = String.valueOf(data != null ? data.getStringExtra(companion.getTextResultKey()) : null);
                AppLog.d("onActivityResult: " + text);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.post_card_display);
        this.imageView = (ImageView)this.findViewById(R.id.centralimage);
        this.textView = (TextView)this.findViewById(R.id.centraltext);
        TextView centralText = this.textView;
        if (centralText != null) {
            centralText.setMovementMethod(new ScrollingMovementMethod());
        }

        Picasso.get().load(Postcards.getImageIds().get(this.imageIndex).intValue()).into(this.imageView);
        centralText = this.textView;
        if (centralText != null) {
            // onResume runs right after onCreate and replaces this text with PhraseStore's
            // selected phrase.
            centralText.setText(Postcards.getPhrases().get(this.phraseIndex));
        }

    }

    protected void onResume() {
        super.onResume();
        TextView centralText = this.textView;
        if (centralText != null) {
            centralText.setText(PhraseStore.getSelectedPhrase());
        }

    }

    public final Uri getPassImageUri() {
        Uri uri = this.passImageUri;
        if (uri != null) {
            return uri;
        } else {
            // Throws if read before shareClicked has set the URI.
            Intrinsics.throwUninitializedPropertyAccessException("passImageUri");
            return null;
        }
    }

    public final void setPassImageUri(Uri uri) {
        this.passImageUri = uri;
    }

    public final void shareClicked(View view) {
        // Builds an android.resource URI from the package name and the drawable's integer resource
        // id, so TextOnImage can open the image as content.
        Uri imageUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + Postcards.getImageIds().get(this.imageIndex));
        setPassImageUri(imageUri);

        Intent intent = new Intent(this, TextOnImage.class);
        Bundle bundle = new Bundle();
        TextOnImage.Companion companion = TextOnImage.companion;
        bundle.putString(companion.getImageUriKey(), this.getPassImageUri().toString());
        // Text is requested in opaque white at size 20.
        bundle.putString(companion.getColorKey(), "#FFFFFFFF");
        bundle.putFloat(companion.getSizeKey(), 20.0F);
        String phrase = PhraseStore.getSelectedPhrase();
        bundle.putString(companion.getTextKey(), phrase);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, companion.getRequestCode());
    }

}
