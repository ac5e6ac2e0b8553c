package com.norbetra.antiradar.audio;

import android.content.Context;
import android.media.AudioManager;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.IntVoicePhrase;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.downloader.AssetType;
import com.norbetra.antiradar.downloader.WebAssetManager;
import com.norbetra.antiradar.downloader.WebAssetUnit;
import com.norbetra.antiradar.util.Setting;

import java.util.List;

/**
 * Process-wide entry to sound. SoundEngine speaks the recorded voice phrases and plays the alert
 * samples, ToneEngine beeps for near hazards. Both are started on first use with the stored
 * output and ducking settings; they read their volumes from Setting and stay silent while voice
 * is off.
 */
public enum AudioEngine {
    INSTANCE;

    /**
     * Set once both engines are started and never cleared.
     */
    private boolean initialized;

    /**
     * The voice in use is loaded here once the core is up, because the downloaded voices and the
     * selected one are known only then.
     */
    private synchronized void init() {
        // Synchronized, so two threads arriving together cannot start the engines twice.
        if (initialized)
            return;

        Context context = NavApplication.get();
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int outputType = Setting.getVoiceDesiredOutput();
        boolean useFocus = Setting.isSoundDucking();
        SoundEngine.INSTANCE.init(audioManager, context, outputType, useFocus);
        ToneEngine.INSTANCE.init(audioManager, context, outputType, useFocus);
        initialized = true;

        // initialized is already true here, so if the core is not up yet, this load is not
        // retried. One of the voice methods below must load the voice later.
        if (NavApplication.get().isCoreInitialized())
            SoundEngine.INSTANCE.refreshRecordedVoice();
    }

    /**
     * Called on every fix with the detector's output: its phrases are spoken, its sound is played
     * (a negative id is none), and the first hazard that asks for a beep gets the tone for its
     * distance.
     */
    public void updateAlerts(HazardState[] hazards, SpeedometerState speedometer, IntVoicePhrase[] phrases, int soundId) {
        // Every public entry calls init first, so the methods work in any order.
        init();
        SoundEngine.INSTANCE.playPhrases(phrases, false);

        // Id 0 is a valid sound.
        if (soundId >= 0)
            SoundEngine.INSTANCE.playAlert(soundId);

        if (hazards == null)
            return;

        // Only the first unmuted hazard that asks for a beep sounds, so each call plays at most
        // one tone.
        for (HazardState hazard : hazards) {
            if (hazard.beep && !hazard.muted) {
                ToneEngine.INSTANCE.playTone(hazard.dist);
                break;
            }
        }
    }

    /**
     * Ids 0–37 are the alert sounds, 255 the beep, 1024 confetti and 1025 the default alert.
     */
    public void playSound(int soundId) {
        init();
        SoundEngine.INSTANCE.playAlert(soundId);
    }

    public void stop() {
        // Does not start the engines just to stop them; nothing can be playing before init.
        if (initialized)
            SoundEngine.INSTANCE.stop();
    }

    /**
     * Ducking is done by asking for transient, duckable audio focus before playing.
     */
    public void setSoundDucking(boolean ducking) {
        init();
        SoundEngine.INSTANCE.setUseAudioFocus(ducking);
        ToneEngine.INSTANCE.setUseAudioFocus(ducking);
    }

    /**
     * With preview the beep plays on the new output, so the user hears the choice.
     */
    public void setDesiredOutput(int outputType, boolean preview) {
        init();
        SoundEngine.INSTANCE.setOutputType(outputType);
        ToneEngine.INSTANCE.setOutputType(outputType);

        if (preview)
            SoundEngine.INSTANCE.playBeep();
    }

    /**
     * Makes the language the preferred one and uses its voice (the given one, or with a null key
     * the first downloaded voice of that language).
     */
    public void setLanguage(LanguageState languageState, String key) {
        // The preference is stored before the voice is switched.
        Setting.setVoiceLanguage(languageState.code);
        selectVoice(languageState, key);
    }

    public void selectVoice(LanguageState languageState, String key) {
        init();
        SoundEngine.INSTANCE.selectLanguage(languageState, key);
        SoundEngine.INSTANCE.refreshRecordedVoice();
    }

    /**
     * Loads a freshly installed voice: the voice in use is reloaded, and if none is in use, the
     * new one is taken.
     */
    public void loadVoice(LanguageState languageState, String key) {
        init();
        SoundEngine.INSTANCE.refreshRecordedVoice();

        if (!SoundEngine.INSTANCE.hasRecordedVoice())
            selectVoice(languageState, key);
    }

    /**
     * Leaves the engine with no recorded voice chosen.
     */
    public void resetVoice() {
        init();
        NavigationEngine.nativeSetUseVoiceId("");
        SoundEngine.INSTANCE.refreshRecordedVoice();
    }

    public void reloadVoice() {
        init();
        SoundEngine.INSTANCE.refreshRecordedVoice();
    }

    /**
     * Called when voice files change: playback stops and the language list is built again.
     */
    public void reset() {
        init();
        SoundEngine.INSTANCE.stop();
        SoundEngine.INSTANCE.reloadLanguages();
    }

    public String getPreferredVoiceLanguage() {
        return Setting.getVoiceLanguage();
    }

    public WebAssetUnit getCurrentVoice() {
        for (WebAssetUnit unit : (List<WebAssetUnit>) WebAssetManager.INSTANCE.getDownloadedUnits(AssetType.assetVoice)) {
            if (unit.isCurrentVoice())
                return unit;
        }
        // Null when no downloaded voice is the current one.
        return null;
    }

    /**
     * The languages of the downloaded voices that the engine supports. Each has a downloaded
     * voice, so each counts as installed.
     */
    public List<LanguageState> getLanguages() {
        init();
        // Rebuilt before every read, so the list reflects the voices present now.
        SoundEngine.INSTANCE.reloadLanguages();
        List<LanguageState> languages = SoundEngine.INSTANCE.getLanguageList();
        for (LanguageState languageState : languages)
            languageState.installed = true;
        return languages;
    }

    /**
     * The entry of the list that has the preferred language's code, or null.
     */
    public LanguageState getCurrentLanguage(List<LanguageState> languages) {
        String code = getPreferredVoiceLanguage();
        for (LanguageState languageState : languages) {
            // Codes are compared without case, so "EN" matches "en". The result is null when the
            // preferred language has no downloaded voice.
            if (languageState.code.equalsIgnoreCase(code))
                return languageState;
        }
        return null;
    }
}
