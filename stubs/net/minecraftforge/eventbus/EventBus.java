// Stand-in for Forge's event bus (net.minecraftforge.eventbus): plain in-memory listener lists, dispatch by type and priority.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final Pattern CAST_TARGET = Pattern.compile("cannot be cast to (?:class )?([\\w.$]+)");

    private final List<Listener> listeners = new ArrayList<>();
    /** Targets given to {@link #register}: registering one twice does nothing, as in Forge. */
    private final Set<Object> registeredTargets = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Per event class: the listeners that may take it, in dispatch order. Cleared on any change. */
    private final Map<Class<?>, List<Listener>> dispatchCache = new ConcurrentHashMap<>();

    @Override
    public void register(Object target) {
        synchronized (listeners) {
            if (!registeredTargets.add(target)) {
                return;
            }
        }
        List<Listener> found = new ArrayList<>();
        if (target instanceof Class<?> clazz) {
            // Forge loads a subscriber class initialised before registering it, so its static
            // fields (deferred register entries among them) exist before the registry events.
            try {
                Class.forName(clazz.getName(), true, clazz.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            for (Method m : clazz.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    found.add(methodListener(null, m));
                }
            }
        } else {
            for (Method m : target.getClass().getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) {
                    found.add(methodListener(target, m));
                }
            }
        }
        found.forEach(l -> l.owner = target);
        synchronized (listeners) {
            listeners.addAll(found);
            dispatchCache.clear();
        }
    }

    private static Listener methodListener(Object instance, Method m) {
        if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
            throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but requires "
                    + m.getParameterCount() + " arguments; event handler methods require a single argument of an Event subtype.");
        }
        m.setAccessible(true);
        SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
        Listener l = new Listener(ann.priority(), ann.receiveCanceled(), m.getParameterTypes()[0]);
        l.method = m;
        l.instance = instance;
        return l;
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    /**
     * Forge resolves a typed lambda's event type when it is added and fails if it cannot. Here,
     * until the type is learnt, the lambda is offered every posted event of a class it has not yet
     * refused.
     */
    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // The event type of a typed lambda is not visible by reflection; it is learnt on the
        // first events offered to it (see Listener#offer).
        Listener l = new Listener(priority, receiveCancelled, null);
        l.consumer = consumer;
        l.owner = consumer;
        synchronized (listeners) {
            listeners.add(l);
            dispatchCache.clear();
        }
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        Listener l = new Listener(priority, receiveCancelled, eventType);
        l.consumer = consumer;
        l.owner = consumer;
        synchronized (listeners) {
            listeners.add(l);
            dispatchCache.clear();
        }
    }

    @Override
    public void unregister(Object target) {
        synchronized (listeners) {
            registeredTargets.remove(target);
            listeners.removeIf(l -> l.owner == target);
            dispatchCache.clear();
        }
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listenersFor(event.getClass())) {
            if (!l.mayMatch(event)) {
                continue;
            }
            if (event.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            l.offer(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** The listeners whose type is a supertype of {@code eventClass} (or not known yet), by priority then registration. */
    private List<Listener> listenersFor(Class<?> eventClass) {
        List<Listener> cached = dispatchCache.get(eventClass);
        if (cached != null) {
            return cached;
        }
        List<Listener> out = new ArrayList<>();
        synchronized (listeners) {
            for (EventPriority priority : EventPriority.values()) {
                for (Listener l : listeners) {
                    if (l.priority == priority && (l.type == null || l.type.isAssignableFrom(eventClass))) {
                        out.add(l);
                    }
                }
            }
            dispatchCache.put(eventClass, out);
        }
        return out;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void invokeConsumer(Consumer consumer, Event event) {
        consumer.accept(event);
    }

    private static final class Listener {
        final EventPriority priority;
        final boolean receiveCanceled;
        volatile Class<?> type;
        Method method;
        Object instance;
        Consumer<?> consumer;
        /** What it was registered with: the target given to register, or the consumer. */
        Object owner;
        /** For a lambda of unknown type: which event classes it took (true) or refused (false). */
        final Map<Class<?>, Boolean> verdicts = new ConcurrentHashMap<>();

        Listener(EventPriority priority, boolean receiveCanceled, Class<?> type) {
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.type = type;
        }

        boolean mayMatch(Event event) {
            Class<?> t = type;
            if (t != null) {
                return t.isInstance(event);
            }
            Boolean verdict = verdicts.get(event.getClass());
            return verdict == null || verdict;
        }

        void offer(Event event) {
            if (method != null) {
                try {
                    method.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    // A checked exception from a handler comes out wrapped in a RuntimeException,
                    // while Forge's bus rethrows the handler's own throwable.
                    throw rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
            if (type != null || verdicts.containsKey(event.getClass())) {
                invokeConsumer(consumer, event);
                return;
            }
            try {
                invokeConsumer(consumer, event);
                verdicts.put(event.getClass(), Boolean.TRUE);
            } catch (ClassCastException e) {
                if (!thrownByLambdaCast(e)) {
                    verdicts.put(event.getClass(), Boolean.TRUE);
                    throw e;
                }
                // The lambda's own parameter cast refused this event before its body ran.
                verdicts.put(event.getClass(), Boolean.FALSE);
                learnType(e);
            }
        }

        /**
         * A typed lambda casts its argument in its generated (hidden, so not in the stack trace)
         * bridge; a refusal there surfaces with our own call site as the top frame. A cast failing
         * inside the handler's body has the handler's frame on top instead.
         */
        private static boolean thrownByLambdaCast(ClassCastException e) {
            StackTraceElement[] st = e.getStackTrace();
            if (st.length == 0) {
                return true;
            }
            return st[0].getClassName().equals(EventBus.class.getName()) && st[0].getMethodName().equals("invokeConsumer");
        }

        private void learnType(ClassCastException e) {
            if (e.getMessage() == null) {
                return;
            }
            Matcher m = CAST_TARGET.matcher(e.getMessage());
            if (!m.find()) {
                return;
            }
            try {
                Class<?> target = Class.forName(m.group(1), false, consumer.getClass().getClassLoader());
                if (Event.class.isAssignableFrom(target)) {
                    type = target;
                }
            } catch (ClassNotFoundException | LinkageError ignored) {
                // keep learning per event class
            }
        }

        private static RuntimeException rethrow(Throwable t) {
            if (t instanceof RuntimeException re) {
                return re;
            }
            if (t instanceof Error err) {
                throw err;
            }
            return new RuntimeException(t);
        }
    }
}
