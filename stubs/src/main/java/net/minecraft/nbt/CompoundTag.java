// Plain stand-in for Minecraft's CompoundTag: named values; a missing or mistyped key reads as 0, "", false or an empty tag.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : 0;
    }

    /** contains, remove, getAllKeys */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    public Set<String> m_128431_() {
        return values.keySet();
    }

    /** put(String, Tag): the tag that was there before, or null */
    public Tag m_128365_(String key, Tag tag) {
        return values.put(key, tag) instanceof Tag old ? old : null;
    }

    /** getCompound: a new empty tag, not stored, when missing */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    /** putInt, getInt */
    public void m_128405_(String key, int v) {
        values.put(key, v);
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    /** putLong, getLong */
    public void m_128356_(String key, long v) {
        values.put(key, v);
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** putFloat, getFloat */
    public void m_128350_(String key, float v) {
        values.put(key, v);
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    /** putDouble, getDouble */
    public void m_128347_(String key, double v) {
        values.put(key, v);
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** putBoolean, getBoolean (stored as a byte, as in Minecraft) */
    public void m_128379_(String key, boolean v) {
        values.put(key, (byte) (v ? 1 : 0));
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    /** putString, getString */
    public void m_128359_(String key, String v) {
        values.put(key, v);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** putUUID, getUUID, hasUUID */
    public void m_128362_(String key, UUID v) {
        values.put(key, v);
    }

    public UUID m_128342_(String key) {
        return (UUID) values.get(key);
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.m_6426_() : v));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && values.equals(t.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
