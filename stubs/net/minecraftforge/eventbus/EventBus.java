// Stand-in for the host (Minecraft/Forge), not the real game: event bus implementation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), EventPriority.NORMAL, false, listener);
    }

    @SuppressWarnings("unchecked")
    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<?> listener) {
        listeners.add(new Listener(type, priority, receiveCanceled, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        // Takes only a Class and its static methods; Forge's bus also accepts an object and
        // registers its instance @SubscribeEvent methods.
        for (Method m : ((Class<?>) target).getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub != null) {
                m.setAccessible(true);
                add(m.getParameterTypes()[0], sub.priority(), sub.receiveCanceled(), (Consumer<Event>) e -> invoke(m, e));
            }
        }
    }

    private static void invoke(Method m, Event e) {
        try {
            m.invoke(null, e);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.sort(Comparator.comparing(Listener::priority)); // stable: insertion order within a priority
        for (Listener l : snapshot) {
            if (l.type().isInstance(event) && (!event.isCanceled() || l.receiveCanceled())) {
                l.action().accept(event);
            }
        }
        return event.isCanceled();
    }
}
