package com.norbetra.stub;

import com.norbetra.antiradar.core.VoiceLanguage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native voice part behind audio.VoiceEngine (part of the app's native core, not
 * in the project) under Robolectric: the languages the engine speaks, a fixed table (the ones the
 * app names in SystemHelper.getLanguageState). Named by class name so it compiles while
 * VoiceEngine is still left out of the build.
 */
@Implements(className = "com.norbetra.antiradar.audio.VoiceEngine")
public class ShadowVoiceEngine {

    @Implementation
    protected static VoiceLanguage[] nativeGetVoiceSupportedLanguages() {
        return new VoiceLanguage[] {
                new VoiceLanguage("ru", "Русский"),
                new VoiceLanguage("en", "English"),
                new VoiceLanguage("de", "Deutsch"),
                new VoiceLanguage("uk", "Українська мова"),
                new VoiceLanguage("uz", "O'zbek ovozi"),
                new VoiceLanguage("tr", "Türkçe ses")};
    }
}
