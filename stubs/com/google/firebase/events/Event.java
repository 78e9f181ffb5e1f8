// Stand-in for Firebase's Event (com.google.firebase.events): a payload of one type.
package com.google.firebase.events;

public class Event<T> {
    private final Class<T> type;
    /**
     * Unlike the real Event, this stub has no getPayload().
     */
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }
}
