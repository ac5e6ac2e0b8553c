/*
 * Names event categories; parse needs the exact constant name and throws IllegalArgumentException
 * otherwise.
 */
package com.norbetra.antiradar.profile.externalTypes;

public enum EventType {

    SpeedCamera,
    MobilePost,
    RoadAccident,
    RoadWorks,
    RoadObject;

    public static EventType parse(String value) {
        return Enum.valueOf(EventType.class, value);
    }
}
