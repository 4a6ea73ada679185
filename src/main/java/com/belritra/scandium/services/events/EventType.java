/*
 * Maps the event names "click" and "longClick" to constants; getByName scans every value and
 * returns null for an unknown or null name.
 */
package com.belritra.scandium.services.events;

public enum EventType {
    CLICK("click"),
    LONG_CLICK("longClick");

    private final String name;

    private EventType(String name) {
        this.name = name;
    }

    public static EventType getByName(String name) {
        for (EventType et : values()) {
            if (et.name.equals(name)) {
                return et;
            }
        }

        return null;
    }

}
