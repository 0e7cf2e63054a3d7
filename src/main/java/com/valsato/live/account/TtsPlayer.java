/*
 * Speaks text through one TextToSpeech instance, whose language is set once the engine reports a
 * successful start. Every speak call goes through play with a queue mode.
 */
package com.valsato.live.account;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speech over Android's TextToSpeech. Flush replaces what is being spoken, Add queues after it.
 * speak(String, float, float) is speakFlush, and stop is stopSpeaking.
 */
public class TtsPlayer {
    private TextToSpeech tts;

    public TtsPlayer(Context context, final Locale locale) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On any other status setLanguage is skipped.
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(locale);
                }
            }
        });
    }

    /**
     * Pitch 1 and rate 1 are the normal voice and speed.
     */
    public void speak(String text) {
        speakFlush(text, 1, 1);
    }

    public void speak(String text, float pitch, float rate) {
        speakFlush(text, pitch, rate);
    }

    public void speakFlush(String text, float pitch, float rate) {
        play(text, pitch, rate, TextToSpeech.QUEUE_FLUSH);
    }

    public void speakAdd(String text, float pitch, float rate) {
        play(text, pitch, rate, TextToSpeech.QUEUE_ADD);
    }

    private void play(String text, float pitch, float rate, int queueMode) {
        // Set before every utterance, so a call with 1 and 1 undoes a change an earlier call made.
        tts.setPitch(pitch);
        tts.setSpeechRate(rate);
        tts.speak(text, queueMode, null); // the form every API level has
    }

    public void stopSpeaking() {
        tts.stop();
    }

    public void stop() {
        stopSpeaking();
    }

    public void shutdown() {
        tts.shutdown();
    }
}
