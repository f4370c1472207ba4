package net.lannetra.coolcatcore.api.event.v2;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * What a listener answers: pass lets the next listener and then vanilla go on; an interrupt stops
 * the remaining listeners and hands the caller its value, if any.
 */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);

    private final boolean interrupt;
    private final @Nullable Object value;

    private EventResult(boolean interrupt, @Nullable Object value) {
        this.interrupt = interrupt;
        this.value = value;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interrupt(@Nullable Object value) {
        return new EventResult(true, value);
    }

    public boolean isInterrupt() {
        return this.interrupt;
    }

    public Optional<Object> getInterrupt() {
        return Optional.ofNullable(this.value);
    }

    /** Asks each listener in turn and returns the first interrupt, or pass. */
    public static <T> EventResult first(List<T> listeners, Function<T, EventResult> call) {
        for (T listener : listeners) {
            EventResult result = call.apply(listener);
            if (result.isInterrupt()) {
                return result;
            }
        }
        return PASS;
    }
}
