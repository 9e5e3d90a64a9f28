package com.fensatro.campanadas.screens;

import data.PhraseStore;

import app.holder.Metadata;
import app.holder.ViewBinder;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import util.AppLog;

/**
 * Handles a tap on a phrase row by saving its text and finishing the picker.
 */
final class SelectPhraseActivity$PhraseSection$ClickLambda extends Lambda implements Function3 {

    SelectPhraseActivity$PhraseSection$ClickLambda(SelectPhraseActivity activity) {
        super(3);
        this.activity = activity;
    }

    final SelectPhraseActivity activity;

    public final void onPhraseClicked(SelectPhraseActivity.Phrase model, ViewBinder viewHolder, Metadata metadata) {
        String message = "FraseItem.: clicked" + model.getText() + " ";
        AppLog.d(message);
        // Saved before finish so the gallery's onResume reads the new phrase.
        PhraseStore.saveSelectedPhrase(model.getText());
        activity.finish();
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        this.onPhraseClicked((SelectPhraseActivity.Phrase)p1, (ViewBinder)p2, (Metadata)p3);
        return Unit.INSTANCE;
    }
}
