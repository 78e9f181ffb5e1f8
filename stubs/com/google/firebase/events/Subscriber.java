// Stand-in for Firebase's Subscriber (com.google.firebase.events): where handlers of an event type
// are registered, each run on its executor.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
