// Stand-in for the host (Minecraft/Forge), not the real game: an effect on an entity (duration in ticks, amplifier).
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int amplifier;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        // The ambient and visible flags are dropped here; the host's effect instance keeps both.
        this(effect, duration, amplifier);
    }

    public MobEffect effect() {
        return effect;
    }

    public int amplifier() {
        return amplifier;
    }

    public int duration() {
        return duration;
    }

    // counts one tick; true when the effect has run out
    public boolean tickDown() {
        return --duration <= 0;
    }

    public static CompoundTag hostSave(Collection<MobEffectInstance> effects) {
        CompoundTag tag = new CompoundTag();
        for (MobEffectInstance e : effects) {
            CompoundTag one = new CompoundTag();
            one.m_128405_("Duration", e.duration);
            one.m_128405_("Amplifier", e.amplifier);
            tag.m_128365_(e.effect.toString(), one);
        }
        return tag;
    }

    public static List<MobEffectInstance> hostLoad(CompoundTag tag) {
        List<MobEffectInstance> list = new ArrayList<>();
        for (MobEffect effect : MobEffects.ALL) {
            if (tag.m_128441_(effect.toString())) {
                CompoundTag one = tag.m_128469_(effect.toString());
                list.add(new MobEffectInstance(effect, one.m_128451_("Duration"), one.m_128451_("Amplifier")));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return effect + (amplifier > 0 ? " " + (amplifier + 1) : "") + " (" + duration + "t)";
    }
}
