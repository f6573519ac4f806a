// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** A capability instance resolved on first use; invalid once invalidated. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<T> supplier;
    private final Object lock = new Object();
    private volatile T resolved;
    private volatile boolean isValid = true;

    public static <T> LazyOptional<T> of(Supplier<T> instanceSupplier) {
        return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier);
    }

    public static <T> LazyOptional<T> empty() { return EMPTY.cast(); }

    private LazyOptional(Supplier<T> supplier) { this.supplier = supplier; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    private T getValue() {
        if (!isValid || supplier == null) return null;
        if (resolved == null) {
            synchronized (lock) {
                if (resolved == null) {
                    T temp = supplier.get();
                    if (temp == null) throw new IllegalStateException("Supplier should not return null value");
                    resolved = temp;
                }
            }
        }
        return resolved;
    }

    public boolean isPresent() { return supplier != null && isValid; }

    public void ifPresent(Consumer<? super T> consumer) {
        T val = getValue();
        if (isValid && val != null) consumer.accept(val);
    }

    public T orElse(T other) {
        T val = getValue();
        return val != null ? val : other;
    }

    public T orElseGet(Supplier<? extends T> other) {
        T val = getValue();
        return val != null ? val : other.get();
    }

    public Optional<T> resolve() { return isPresent() ? Optional.of(getValue()) : Optional.empty(); }

    /**
     * This only clears the flag. Forge also notifies the listeners added through addListener,
     * which this stub does not offer.
     */
    public void invalidate() {
        if (this != EMPTY) isValid = false;
    }
}
