/*
 * Empty abstract class with no members, so it declares no behaviour.
 */
package com.norbetra.antiradar.service;

public abstract class ServiceBaseThree {
}
