package com.norbetra.antiradar.audio;

import com.norbetra.antiradar.core.VoiceLanguage;

/**
 * Static native bridge to the voice part of the engine.
 */
public class VoiceEngine {

    /**
     * Only static members. The native method throws UnsatisfiedLinkError until its library is
     * loaded.
     */
    private VoiceEngine() {
    }

    /**
     * The languages the engine can speak phrases in.
     */
    public static native VoiceLanguage[] nativeGetVoiceSupportedLanguages();
}
