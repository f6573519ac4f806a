// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.eventbus;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Dispatches events to listeners by priority (registration order within one priority). A listener
 * receives events of its type and its subtypes; generic listeners only events of their generic type;
 * listeners without receiveCanceled skip events already cancelled.
 */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Type generic,
                            Consumer<Event> action) {}

    private static final Listener[] NONE = new Listener[0];

    private final Class<?> markerType;
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<Class<?>, Listener[]> byEventType = new ConcurrentHashMap<>();

    public EventBus() { this(null); }

    public EventBus(Class<?> markerType) { this.markerType = markerType; }

    @Override
    public void register(Object target) {
        // Registering the same object or class a second time adds each of its handlers again, so
        // each event reaches them twice in this stub, while Forge's bus returns early for a target
        // that is already registered.
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            registerMethod(isClass ? null : target, m);
        }
    }

    private void registerMethod(Object owner, Method m) {
        Class<?>[] params = m.getParameterTypes();
        if (params.length != 1) throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation. It has "
                + params.length + " arguments, but event handler methods require a single argument only.");
        Class<?> type = params[0];
        if (!Event.class.isAssignableFrom(type)) throw new IllegalArgumentException("Method " + m
                + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype : " + type);
        checkMarker(type, m);
        Type generic = null;
        if (GenericEvent.class.isAssignableFrom(type) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
            generic = pt.getActualTypeArguments()[0];
            if (generic instanceof ParameterizedType inner) generic = inner.getRawType();
            else if (generic instanceof WildcardType w && w.getUpperBounds().length == 1
                    && w.getUpperBounds()[0] == Object.class && w.getLowerBounds().length == 0) generic = null;
        }
        MethodHandle mh;
        try {
            m.setAccessible(true);
            mh = MethodHandles.lookup().unreflect(m);
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw new IllegalArgumentException("Cannot access event handler " + m, ex);
        }
        if (owner != null) mh = mh.bindTo(owner);
        MethodHandle handle = mh.asType(MethodType.methodType(void.class, Event.class));
        SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
        add(new Listener(sub.priority(), sub.receiveCanceled(), type, generic, e -> invoke(handle, e)));
    }

    private static void invoke(MethodHandle handle, Event e) {
        try {
            handle.invokeExact(e);
        } catch (Throwable t) {
            throw EventBus.<RuntimeException>sneaky(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> X sneaky(Throwable t) throws X { throw (X) t; }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        Class<T> type = resolve(consumer);
        if (GenericEvent.class.isAssignableFrom(type)) throw new IllegalArgumentException(
                "Cannot register a generic event listener with addListener, use addGenericListener");
        addListener(priority, false, type, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType,
                                              Consumer<T> consumer) {
        checkMarker(eventType, consumer);
        add(new Listener(priority, receiveCancelled, eventType, null, cast(consumer)));
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        Class<T> type = resolve(consumer);
        checkMarker(type, consumer);
        add(new Listener(EventPriority.NORMAL, false, type, genericClassFilter, cast(consumer)));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> resolve(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalStateException("Failed to resolve consumer event type: " + consumer);
        return (Class<T>) type;
    }

    @SuppressWarnings("unchecked")
    private static <T> Consumer<Event> cast(Consumer<T> consumer) { return (Consumer<Event>) consumer; }

    private void checkMarker(Class<?> type, Object where) {
        if (markerType != null && !markerType.isAssignableFrom(type)) throw new IllegalArgumentException(
                "Listener " + where + " takes an argument that is not a subtype of the base type " + markerType);
    }

    private synchronized void add(Listener l) {
        listeners.add(l);
        byEventType.clear();
    }

    private synchronized Listener[] collect(Class<?> eventType) {
        Listener[] cached = byEventType.get(eventType);
        if (cached != null) return cached;
        List<Listener> out = new ArrayList<>();
        for (Listener l : listeners) if (l.type().isAssignableFrom(eventType)) out.add(l);
        out.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
        Listener[] ls = out.toArray(NONE);
        byEventType.put(eventType, ls);
        return ls;
    }

    @Override
    public boolean post(Event event) {
        Listener[] ls = byEventType.get(event.getClass());
        if (ls == null) ls = collect(event.getClass());
        for (Listener l : ls) {
            if (l.generic() != null && !(event instanceof GenericEvent<?> g && l.generic().equals(g.getGenericType()))) continue;
            if (!l.receiveCanceled() && event.isCanceled()) continue;
            l.action().accept(event);
        }
        return event.isCanceled();
    }
}
