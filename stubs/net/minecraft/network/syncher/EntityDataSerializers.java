// Stand-in for the host (Minecraft/Forge), not the real game: value kinds of synched entries.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>("float");
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>("boolean");
    public static final EntityDataSerializer<CompoundTag> f_135042_ = new EntityDataSerializer<>("compound_tag");
}
