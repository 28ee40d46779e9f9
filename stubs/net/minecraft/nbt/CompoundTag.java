// Stand-in for the host (Minecraft/Forge), not the real game: in-memory compound NBT tag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores numbers and strings as boxed Java values rather than tag objects, though the typed
 * getters still fall back to 0, false or "" as Minecraft's do.
 */
public class CompoundTag implements Tag {
    // values: boxed numbers / String (immutable) or Tag
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte m_7060_() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.m_6426_() : v));
        return copy;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public void m_128365_(String key, Tag tag) {
        values.put(key, tag);
    }

    public void m_128379_(String key, boolean v) {
        values.put(key, (byte) (v ? 1 : 0));
    }

    public void m_128376_(String key, short v) {
        values.put(key, v);
    }

    public void m_128405_(String key, int v) {
        values.put(key, v);
    }

    public void m_128356_(String key, long v) {
        values.put(key, v);
    }

    public void m_128347_(String key, double v) {
        values.put(key, v);
    }

    public void m_128359_(String key, String v) {
        values.put(key, v);
    }

    private Number num(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    public boolean m_128471_(String key) {
        return num(key).byteValue() != 0;
    }

    public int m_128451_(String key) {
        return num(key).intValue();
    }

    public long m_128454_(String key) {
        return num(key).longValue();
    }

    public double m_128459_(String key) {
        return num(key).doubleValue();
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under key when its elements have the given type id (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (values.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * Prints key:value with Java's own number and string forms, not Minecraft's SNBT, which adds
     * type suffixes such as 1b and quotes strings.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
