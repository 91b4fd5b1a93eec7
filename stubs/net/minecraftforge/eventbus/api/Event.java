// Stand-in for Forge's event bus (net.minecraftforge.eventbus.api): base event with cancel state and a result.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result {
        DEFAULT,
        ALLOW
    }

    private boolean canceled;
    private final Result result = Result.DEFAULT;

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

    /**
     * Always DEFAULT in this stub, which has no setResult, unlike Forge, where events can set a
     * result.
     */
    public Result getResult() {
        return result;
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
