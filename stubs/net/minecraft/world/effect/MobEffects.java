// Stand-in for the host (Minecraft/Forge), not the real game: the status effects the mod uses.
package net.minecraft.world.effect;

import java.util.List;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19599_ = new MobEffect("mining_fatigue");
    public static final MobEffect f_19612_ = new MobEffect("hunger");
    public static final MobEffect f_19613_ = new MobEffect("weakness");
    public static final MobEffect f_19615_ = new MobEffect("wither");
    public static final MobEffect f_19620_ = new MobEffect("levitation");
    public static final MobEffect f_216964_ = new MobEffect("darkness");
    /**
     * The host has many more effects; hostLoad restores only these seven.
     */
    static final List<MobEffect> ALL = List.of(f_19597_, f_19599_, f_19612_, f_19613_, f_19615_, f_19620_, f_216964_);

    private MobEffects() {
    }
}
