/*
 * Empty abstract base type; it declares no fields or methods.
 */
package com.norbetra.antiradar.widget;

public abstract class BaseWidget {
}
