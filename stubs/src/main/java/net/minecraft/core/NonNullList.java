// Host stand-in (Minecraft 1.20.1 / Forge 47), written from the mods' calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A fixed-size list whose slots hold a default value instead of null. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    private NonNullList(List<E> list, E defaultValue) { this.list = list; this.defaultValue = defaultValue; }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E def) { // withSize
        Object[] a = new Object[size];
        Arrays.fill(a, def);
        return new NonNullList<>(Arrays.asList((E[]) a), def);
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, Objects.requireNonNull(e)); }
    @Override public int size() { return list.size(); }
    @Override public void clear() { for (int i = 0; i < size(); i++) set(i, defaultValue); }
}
