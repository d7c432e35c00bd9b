// Plain stand-in for Forge's EventBus: listeners in the order they were added, each called for events of its type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics
                    || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(method.getParameterTypes()[0], EventPriority.NORMAL, false, event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        listeners.add(new Listener(eventTypeOf(consumer), priority, receiveCancelled, (Consumer<Event>) consumer));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    /** The event type a consumer class declares; null for a lambda, whose type shows only when it is called. */
    private static Class<?> eventTypeOf(Consumer<?> consumer) {
        for (Type type : consumer.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType p && p.getRawType() == Consumer.class
                    && p.getActualTypeArguments()[0] instanceof Class<?> c) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (event.isCanceled() && !listener.receiveCancelled) continue;
            if (listener.type != null) {
                if (listener.type.isInstance(event)) listener.consumer.accept(event);
                continue;
            }
            if (listener.refused.contains(event.getClass())) continue;
            try {
                listener.consumer.accept(event);
            } catch (ClassCastException e) {
                // A lambda of another event type refuses the event with a cast in its own (hidden) frame, so the
                // failure surfaces right here; a cast failing inside the listener's code is the listener's own.
                // A cast that fails often, across many listeners, loses its stack trace to the JIT: that one is
                // taken for a refusal too.
                StackTraceElement top = e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
                if (top != null && !top.getClassName().equals(EventBus.class.getName())) throw e;
                // Remembered, so the cast fails once for each listener.
                listener.refused.add(event.getClass());
            }
        }
        return event.isCanceled();
    }

    private record Listener(Class<?> type, EventPriority priority, boolean receiveCancelled, Consumer<Event> consumer,
                            Set<Class<?>> refused) {
        Listener(Class<?> type, EventPriority priority, boolean receiveCancelled, Consumer<Event> consumer) {
            this(type, priority, receiveCancelled, consumer, ConcurrentHashMap.newKeySet());
        }
    }
}
