package com.fensatro.campanadas.screens;

import android.widget.TextView;

import com.fensatro.campanadas.R;

import app.holder.Metadata;
import app.holder.ViewBinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

/**
 * Binds a phrase's text into the fraseText view of each row.
 */
final class SelectPhraseActivity$PhraseSection$BindingLambda extends Lambda implements Function3 {

    public static final SelectPhraseActivity$PhraseSection$BindingLambda INSTANCE = new SelectPhraseActivity$PhraseSection$BindingLambda();

    public final void bindPhrase(SelectPhraseActivity.Phrase model, ViewBinder viewBinder, Metadata metadata) {
        ((TextView) viewBinder.getView(R.id.fraseText)).setText(model.getText());
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        // The casts throw if the section passes items of another type.
        this.bindPhrase((SelectPhraseActivity.Phrase)p1, (ViewBinder)p2, (Metadata)p3);
        return Unit.INSTANCE;
    }

    SelectPhraseActivity$PhraseSection$BindingLambda() {
        super(3);
    }

}
