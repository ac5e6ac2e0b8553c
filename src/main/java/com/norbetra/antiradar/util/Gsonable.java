package com.norbetra.antiradar.util;

/**
 * Marks a class whose objects are written to and read from JSON with Gson.
 */
public interface Gsonable {
}
