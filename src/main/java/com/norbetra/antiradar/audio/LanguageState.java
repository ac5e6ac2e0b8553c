package com.norbetra.antiradar.audio;

/**
 * A voice language: its code (such as "en"), its display name, and whether a voice for it is
 * installed.
 */
public class LanguageState {
    public String code;
    public String name;
    /**
     * Not set by the constructor; false until a caller marks it.
     */
    public boolean installed;

    public LanguageState(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
