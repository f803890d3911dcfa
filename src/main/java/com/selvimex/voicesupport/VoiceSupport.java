/*
 * Keeps one static engine. Each init call replaces it.
 */
package com.selvimex.voicesupport;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The app's text-to-speech engine, started once in the given language.
 */
public class VoiceSupport {

    private static TextToSpeech textToSpeech;

    public static void initTextToSpeech(Context context, final Locale locale) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Reads the static field, so a later init before this callback runs sets the
                    // language on the newer engine.
                    textToSpeech.setLanguage(locale);
                }
            }
        });
    }
}
