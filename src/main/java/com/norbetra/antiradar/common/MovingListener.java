/*
 * Two callbacks for a move outcome: an integer error code on failure, or the String cord on
 * completion.
 */
package com.norbetra.antiradar.common;

public interface MovingListener {
    void movingFailed(final int errorCode);
    void movingCompleted(String cord);
}
