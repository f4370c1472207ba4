package net.lannetra.coolcatcore.api.event.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * A list of listeners and the invoker that calls them, in registration order.
 *
 * @param <T> the listener type
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The invoker is built once over the live listener list, so later registrations are seen. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(this.listeners);
    }

    public void register(T listener) {
        this.listeners.add(listener);
    }

    public boolean hasListeners() {
        return !this.listeners.isEmpty();
    }

    /** Calls the listeners as one. */
    public T invoker() {
        return this.invoker;
    }
}
