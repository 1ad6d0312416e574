/*
 * Uses the Task's value property as an event channel. Code in call() posts typed events with
 * triggerEvent, which goes through updateValue. Listeners registered here then receive them on the
 * FX application thread. Task coalesces value updates, so only the latest of several quickly
 * posted events may reach listeners. A change listener also ignores an event equal to the current
 * value, which for this record means the same type and an equal object.
 */
package de.torrono.firebird_konvertierungs_tool.utils;

import javafx.concurrent.Task;

import lombok.val;

@Deprecated
public abstract class EventTask<T extends Enum> extends Task<EventTask.Event<T>> {

    /**
     * Pause before posting, giving the FX thread time to deliver the previous event before it can
     * be overwritten.
     */
    private final long MAX_DEBOUNCE_TIME_IN_MILLISECONDS = 10;

    protected final void triggerEvent (final T eventTyp) {
        // No pause here, so back-to-back calls of this form may be merged into one notification.
        updateValue(createEvent(eventTyp));
    }

    protected final void triggerEvent (final T eventTyp, final Object eventObject) throws Exception {
        Thread.sleep(MAX_DEBOUNCE_TIME_IN_MILLISECONDS);
        updateValue(createEvent(eventTyp, eventObject));
    }

    protected final Event<T> createEvent (final T eventTyp) {
        return createEvent(eventTyp, null);
    }

    protected final Event<T> createEvent (final T eventTyp, final Object eventObject) {
        return new Event<>(eventTyp, eventObject);
    }

    /**
     * The listener runs for every event, but the callback only gets those of the given type. The
     * cast to O is unchecked, so a mismatch only shows up inside the callback.
     */
    public <O> void registerSingleEventHandler (final T eventTyp, final SingleEventHandlerCallback<T, O> singleEventHandlerCallback) {
        if (singleEventHandlerCallback != null) {
            valueProperty().addListener((observableValue, oldEvent, newEvent) -> {
                if (newEvent != null && newEvent.eventTyp == eventTyp) {

                    if (newEvent.eventObject == null) {
                        singleEventHandlerCallback.handleEvent(null);
                    } else {
                        singleEventHandlerCallback.handleEvent((O) newEvent.eventObject);
                    }

                }
            });
        }
    }

    public void registerEventHandler (final EventHandlerCallback<T> eventHandlerCallback) {
        if (eventHandlerCallback != null) {
            valueProperty().addListener((observableValue, oldEvent, newEvent) -> {
                if (newEvent != null) {
                    eventHandlerCallback.handleEvent(newEvent);
                }
            });
        }
    }

    public void start () {
        // Each call starts a new non-daemon thread, but the Task body itself runs only once.
        val thread = new Thread(this);
        thread.start();
    }

    public record Event<R extends Enum>(R eventTyp, Object eventObject) {
        /**
         * The caller picks T; nothing checks it against the stored object.
         */
        public <T> T castEventObjectToType () {
            return (T) eventObject;
        }
    }

    @FunctionalInterface
    public static interface EventHandlerCallback<T extends Enum> {

        void handleEvent (Event<T> event);

    }

    @FunctionalInterface
    public static interface SingleEventHandlerCallback<T extends Enum, O> {

        void handleEvent (O eventObject);

    }

}
