/*
 * Pairs a code with a language name in public, mutable fields.
 */
package com.norbetra.antiradar.core;

public class VoiceLanguage {
    public String language;
    public String code;

    /**
     * The code comes first here, in reverse of the field order.
     */
    public VoiceLanguage(String code, String language) {
        this.code = code;
        this.language = language;
    }
}
