/*
 * Robolectric tests for the postcard screens. The gallery shows the selected phrase over a cycling
 * image and hands both to TextOnImage. The phrase picker's list grows with typed phrases, and its
 * tapped row becomes PhraseStore's selected phrase. TextOnImage either saves the image with the
 * text drawn on it or, when the image can't be read, returns only the text. The textOnImage helper
 * builds the same four extras the gallery sends, taps Save, and folds the result code into the
 * returned intent.
 */
package com.fensatro.campanadas.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fensatro.campanadas.R;
import com.fensatro.campanadas.textonimage.TextOnImage;
import com.squareup.picasso.PicassoProvider;

import data.PhraseStore;
import data.Postcards;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.holder.Metadata;
import app.holder.ModelViewHolder;

@RunWith(RobolectricTestRunner.class)
public class PostcardsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // selectedPhrase is static and outlives each test; clearing it makes the gallery fall back
        // to the first phrase, as the first test expects.
        ReflectionHelpers.setStaticField(PhraseStore.class, "selectedPhrase", null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layOut() {
        // 100 ms of looper time lets RecyclerView lay out its rows, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String row(RecyclerView list, int position) {
        // Only rows that have been laid out have a holder; for any other position this throws on
        // null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.fraseText)).getText().toString();
    }

    @Test
    public void galleryShowsTheSelectedPhraseAndCyclesImages() {
        PostcardsGalleryActivity gallery = Robolectric.buildActivity(PostcardsGalleryActivity.class).setup().get();
        assertEquals(Postcards.getPhrases().get(0), text(gallery, R.id.centraltext));
        // One press per image walks the index 1, 2 and so on, back to 0 on the last press; with
        // three images the indices are 1, 2, 0.
        for (int i = 1; i <= Postcards.getImageIds().size(); i++) {
            gallery.nextImageClicked(null);
            assertEquals(i % Postcards.getImageIds().size(), (int) ReflectionHelpers.getField(gallery, "imageIndex"));
        }

        gallery.nextTextClicked(null);
        assertEquals(SelectPhraseActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        gallery.shareClicked(null);
        // Share starts TextOnImage for a result, so the intent is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        Intent share = shadowOf(gallery).getNextStartedActivityForResult().intent;
        TextOnImage.Companion keys = TextOnImage.companion;
        assertEquals("android.resource://" + app.getPackageName() + "/" + Postcards.getImageIds().get(0), share.getStringExtra(keys.getImageUriKey()));
        assertEquals("#FFFFFFFF", share.getStringExtra(keys.getColorKey()));
        assertEquals(20.0F, share.getFloatExtra(keys.getSizeKey(), 0), 0);
        assertEquals(Postcards.getPhrases().get(0), share.getStringExtra(keys.getTextKey()));
    }

    @Test
    public void pickerAddsPhrasesOnTopAndSavesTheTappedOne() {
        SelectPhraseActivity picker = Robolectric.buildActivity(SelectPhraseActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        layOut();
        assertEquals(Postcards.getPhrases().size(), list.getAdapter().getItemCount());
        assertEquals(Postcards.getPhrases().get(1), row(list, 1));

        picker.addNewPhrase(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without adding anything, so the count stays at the
        // built-in number.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Postcards.getPhrases().size(), list.getAdapter().getItemCount());

        picker.addNewPhrase(null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mView")).setText("Salud");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layOut();
        assertEquals(Postcards.getPhrases().size() + 1, list.getAdapter().getItemCount());
        // A new phrase goes in at position 0 and pushes the built-in ones down one row.
        assertEquals("Salud", row(list, 0));

        // A row with no valid position ignores the tap.
        ModelViewHolder holder = (ModelViewHolder) list.findViewHolderForAdapterPosition(1);
        holder.setMetadata(new Metadata(-1, false, null, null, null));
        holder.itemView.performClick();
        assertFalse(picker.isFinishing());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        // The choice is kept in PhraseStore, and a new gallery reads it from there, so it carries
        // across screens.
        assertEquals("Salud", PhraseStore.getSelectedPhrase());
        PostcardsGalleryActivity gallery = Robolectric.buildActivity(PostcardsGalleryActivity.class).setup().get();
        assertEquals("Salud", text(gallery, R.id.centraltext));
    }

    private Intent textOnImage(String imageUri) {
        TextOnImage.Companion keys = TextOnImage.companion;
        Intent intent = new Intent(app, TextOnImage.class)
                .putExtra(keys.getImageUriKey(), imageUri)
                .putExtra(keys.getColorKey(), "#FFFFFFFF")
                .putExtra(keys.getSizeKey(), 20.0F)
                .putExtra(keys.getTextKey(), "Feliz");
        // The extras are read when the activity is created, so after setup() the text already
        // shows before Save is tapped.
        TextOnImage screen = Robolectric.buildActivity(TextOnImage.class, intent).setup().get();
        assertEquals("Feliz", text(screen, R.id.textOnImage_TextView));
        ArrayList<View> save = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(save, screen.getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        // The result code is put into the result intent itself under "code", so the caller gets
        // both from one object.
        result.putExtra("code", shadowOf(screen).getResultCode());
        return result;
    }

    /**
     * Native graphics mode makes Robolectric decode and draw real pixels, which the checks on the
     * saved bitmap's width and colours need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textOnImageSavesThePictureWithTheText() {
        TextOnImage.Companion keys = TextOnImage.companion;
        Intent result = textOnImage("android.resource://" + app.getPackageName() + "/" + R.drawable.postcard_1);
        assertEquals(keys.getImageResultCode(), result.getIntExtra("code", 0));
        // The saved picture's location comes back as a URI string, and its path is decoded
        // straight from disk.
        Bitmap card = BitmapFactory.decodeFile(Uri.parse(result.getStringExtra(keys.getImageResultKey())).getPath());
        assertEquals(320, card.getWidth());
        // (5, 5) holds the picture's plain colour, 0xFF1565C0; any pixel on the middle row that
        // differs from it shows the text was drawn across the centre.
        assertEquals(0xFF1565C0, card.getPixel(5, 5));
        boolean written = false;
        for (int x = 0; x < card.getWidth(); x++) {
            written |= card.getPixel(x, card.getHeight() / 2) != 0xFF1565C0;
        }
        assertTrue(written);
    }

    @Test
    public void textOnImageReturnsTheTextWhenTheImageCantBeRead() {
        TextOnImage.Companion keys = TextOnImage.companion;
        // A file URI to a file that doesn't exist makes the image unreadable, so the screen
        // answers with the text result code and the text instead of a picture.
        Intent result = textOnImage("file:///no/such/image.png");
        assertEquals(keys.getTextResultCode(), result.getIntExtra("code", 0));
        assertEquals("Feliz", result.getStringExtra(keys.getTextResultKey()));
    }
}
