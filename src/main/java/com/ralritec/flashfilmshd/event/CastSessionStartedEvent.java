/*
 * Declares an event class that carries no data and has only a no-argument constructor.
 */
package com.ralritec.flashfilmshd.event;

public class CastSessionStartedEvent {
    public CastSessionStartedEvent() {
    }
}
