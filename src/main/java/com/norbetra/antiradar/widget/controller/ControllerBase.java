/*
 * Abstract controller base that adds no members to CommonBase; behavior comes from CommonBase.
 */
package com.norbetra.antiradar.widget.controller;

import com.norbetra.antiradar.common.CommonBase;

public abstract class ControllerBase extends CommonBase {
}
