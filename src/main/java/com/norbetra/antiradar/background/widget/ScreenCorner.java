/*
 * Lists the four corners where a widget button docks and hides.
 */
package com.norbetra.antiradar.background.widget;

enum ScreenCorner {
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_RIGHT,
	BOTTOM_LEFT;

	public static ScreenCorner[] copyValues() {
		return ScreenCorner.values().clone();
	}
}
