/*
 * An empty abstract base class with no fields or methods, never instantiated directly.
 */
package com.norbetra.antiradar.common;

public abstract class CommonBase {
}
