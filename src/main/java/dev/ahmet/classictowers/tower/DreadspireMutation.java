/*
 * Defines six tower variants, each pairing a string id with two block states called accent and
 * focus. The id also builds the component key for the variant's display name. random picks one
 * variant through the supplied random source.
 */
package dev.ahmet.classictowers.tower;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public enum DreadspireMutation {
    NECROTIC("necrotic", Blocks.f_50079_.m_49966_(), Blocks.f_50682_.m_49966_()),
    INFERNAL("infernal", Blocks.f_50735_.m_49966_(), Blocks.f_50450_.m_49966_()),
    VOID("void", Blocks.f_50080_.m_49966_(), Blocks.f_152490_.m_49966_()),
    INFESTED("infested", Blocks.f_220844_.m_49966_(), Blocks.f_220859_.m_49966_()),
    STORM_TOUCHED("storm_touched", Blocks.f_50723_.m_49966_(), Blocks.f_152587_.m_49966_()),
    SCULKBOUND("sculkbound", Blocks.f_220855_.m_49966_(), Blocks.f_220858_.m_49966_());

    private final String id;
    private final BlockState accent;
    private final BlockState focus;

    DreadspireMutation(final String id, final BlockState accent, final BlockState focus) {
        this.id = id;
        this.accent = accent;
        this.focus = focus;
    }

    public String id() {
        return id;
    }

    public BlockState accent() {
        return accent;
    }

    public BlockState focus() {
        return focus;
    }

    /**
     * The key is a fixed prefix plus the id, so INFERNAL yields
     * dreadspire.classictowers.mutation.infernal. Changing an id changes this key.
     */
    public Component displayName() {
        return Component.m_237115_("dreadspire.classictowers.mutation." + id);
    }

    /**
     * Uses the random source's bounded draw over the length of values() as an index, so adding a
     * constant widens the pool without other changes.
     */
    public static DreadspireMutation random(final RandomSource random) {
        DreadspireMutation[] values = values();
        return values[random.m_188503_(values.length)];
    }
}
