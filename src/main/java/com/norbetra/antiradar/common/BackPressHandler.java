/*
 * Single-method contract: an implementer handles a back press and returns a boolean outcome.
 */
package com.norbetra.antiradar.common;

public interface BackPressHandler {

  boolean onBackPressed();
}
