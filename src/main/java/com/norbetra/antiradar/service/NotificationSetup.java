/*
 * Empty hook that NotificationHelper calls before building each API 26+ notification.
 */
package com.norbetra.antiradar.service;

public abstract class NotificationSetup {
    public static void init(){
    }
}
