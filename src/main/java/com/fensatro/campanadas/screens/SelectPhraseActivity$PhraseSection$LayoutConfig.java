package com.fensatro.campanadas.screens;

import com.fensatro.campanadas.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.section.SectionConfig;

/**
 * Sets the row layout used by the phrase section.
 */
final class SelectPhraseActivity$PhraseSection$LayoutConfig extends Lambda implements Function1 {

    public static final SelectPhraseActivity$PhraseSection$LayoutConfig INSTANCE = new SelectPhraseActivity$PhraseSection$LayoutConfig();

    public final void configure(SectionConfig config) {
        config.setLayoutResId(R.layout.phrase_item);
    }

    @Override
    public Object invoke(Object p1) {
        this.configure((SectionConfig)p1);
        return Unit.INSTANCE;
    }
    SelectPhraseActivity$PhraseSection$LayoutConfig() {
        super(1);
    }

}
