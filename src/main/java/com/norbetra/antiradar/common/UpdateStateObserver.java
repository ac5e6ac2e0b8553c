package com.norbetra.antiradar.common;

/**
 * Told when the state it watches has changed.
 */
public interface UpdateStateObserver {
    /**
     * LocationAnalyzer calls this after every accepted fix, once the engine has it.
     */
    void updateState();
}
