// Stand-in for the host (Minecraft/Forge), not the real game: in-memory NBT list.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft, mixed element types are accepted, and a bad compound index throws rather than
 * giving an empty compound.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override
    public byte m_7060_() {
        return 9;
    }

    int elementType() {
        return items.isEmpty() ? 0 : items.get(0).m_7060_();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        items.forEach(t -> copy.items.add(t.m_6426_()));
        return copy;
    }

    public CompoundTag m_128728_(int index) {
        return (CompoundTag) items.get(index);
    }

    @Override
    public Tag get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, Tag tag) {
        items.add(index, tag);
    }
}
