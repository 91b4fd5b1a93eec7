// Stand-in for Forge's event bus (net.minecraftforge.eventbus.api): base event with cancel and result state.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;
    private EventPriority phase;

    public Event() {
    }

    /** True when this event's class or one of its superclasses is marked {@link Cancelable}. */
    public boolean isCancelable() {
        return hasMarker(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(
                    "Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass().getName());
        }
        this.canceled = cancel;
    }

    public boolean hasResult() {
        return hasMarker(HasResult.class);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        this.result = value;
    }

    public EventPriority getPhase() {
        return phase;
    }

    /** Set by the bus while dispatching, to the priority of the listeners being run. */
    public void setPhase(EventPriority value) {
        this.phase = value;
    }

    private boolean hasMarker(Class<? extends java.lang.annotation.Annotation> marker) {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(marker)) {
                return true;
            }
        }
        return false;
    }
}
