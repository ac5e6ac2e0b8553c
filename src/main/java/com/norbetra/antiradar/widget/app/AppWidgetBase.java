/*
 * Abstract base type with no members, so it adds no behavior of its own.
 */
package com.norbetra.antiradar.widget.app;

public abstract class AppWidgetBase {
}
