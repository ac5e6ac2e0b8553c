/*
 * Empty abstract toolbar base that SearchToolbar extends and ToolbarClickListener takes as owner.
 */
package com.norbetra.antiradar.widget.controller;

public abstract class Toolbar {
}
