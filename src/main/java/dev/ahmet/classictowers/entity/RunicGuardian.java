/*
 * A TowerGuardian variant that turns off the parent's classic fireball, rage attack and core beam
 * and uses two cooldown-driven abilities instead. The first is a ring-shaped rune pulse that
 * damages and knocks back nearby players. The second is a short teleport to a spot near the
 * target. configure must run after construction to set health and damage from the tower type. Both
 * cooldowns count down in tickSpecialAttacks and are saved to and loaded from NBT, and the core
 * beam is forced off again on load.
 */
package dev.ahmet.classictowers.entity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RunicGuardian extends TowerGuardian {
    /**
     * Ticks until the first rune pulse, 55 for a new entity; after each pulse it resets to 90, or
     * to 65 while isOverdrive is true.
     */
    private int runePulseCooldown = 55;
    /**
     * Ticks until a teleport is tried, 110 at first; after each try it resets to 135, or to 90 in
     * overdrive, whether or not a spot was found.
     */
    private int phaseStepCooldown = 110;

    public RunicGuardian(EntityType<? extends RunicGuardian> type, Level level) {
        super(type, level);
        this.f_21364_ = 45;
    }

    /**
     * Stats scale with towerType: type 3 gives 90 + 3*25 = 165 health and 6 + 3*0.75 = 8.25
     * damage. The health figure goes both to its attribute and to m_21153_, and each attribute is
     * skipped when m_21051_ returns null.
     */
    public void configure(BlockPos towerBase, BlockPos wakeChest, int towerType) {
        bindToTower(towerBase, 0, towerType, false, wakeChest);
        double health = 90.0D + towerType * 25.0D;
        double damage = 6.0D + towerType * 0.75D;
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(health);
        }
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(damage);
        }
        this.m_21153_((float) health);
        setRewardPairs(1);
        setCoreBeamEnabled(false);
        this.m_6593_(Component.m_237115_("entity.classictowers.runic_guardian"));
        this.m_20340_(false);
        this.m_21530_();
    }

    @Override
    public void configureDreadspireSentinel(BlockPos towerBase, int difficultyTier) {
        // The tier is clamped to 1..7, so 0 becomes 1 and 9 becomes 7, which gives 90 + 7*25 = 265
        // health. The base serves as both tower base and wake chest, and setRewardPairs(0) must
        // come after configure, because configure sets it to 1.
        configure(towerBase, towerBase, Math.max(1, Math.min(7, difficultyTier)));
        this.getPersistentData().m_128379_("steve_ignore_boss_tracking", true);
        setRewardPairs(0);
        setBossBarEnabled(false);
    }

    @Override
    protected boolean usesClassicFireball() {
        return false;
    }

    @Override
    protected boolean usesClassicRageAttack() {
        return false;
    }

    @Override
    protected void tickSpecialAttacks(LivingEntity target) {
        runePulseCooldown--;
        // The pulse fires whenever its counter runs out, however far away the target is.
        if (runePulseCooldown <= 0) {
            castRunePulse();
            runePulseCooldown = isOverdrive() ? 65 : 90;
        }

        phaseStepCooldown--;
        // When the m_20280_ check fails, the counter keeps dropping below zero and the step fires
        // on the first later tick that passes.
        if (phaseStepCooldown <= 0 && this.m_20280_(target) >= 25.0D) {
            phaseStepAround(target);
            phaseStepCooldown = isOverdrive() ? 90 : 135;
        }
    }

    private void castRunePulse() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.m_5496_(SoundEvents.f_11862_, 1.5F, isOverdrive() ? 0.72F : 0.90F);
        // The 32 particles are spaced 2π/32 apart, so i = 8 sits a quarter turn round, at radius
        // 5, or 6 in overdrive.
        double radius = isOverdrive() ? 6.0D : 5.0D;
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2.0D * i / 32.0D;
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            serverLevel.m_8767_(ParticleTypes.f_123809_, x, this.m_20186_() + 0.35D, z,
                    1, 0.04D, 0.08D, 0.04D, 0.0D);
        }

        // The square box reaches farther than radius at its corners and 2 blocks up and down, so
        // players found here are filtered again in the loop against radius squared (25 or 36).
        AABB area = this.m_20191_().m_82377_(radius, 2.0D, radius);
        List<Player> victims = this.m_9236_().m_6443_(Player.class, area,
                player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_());
        for (Player player : victims) {
            // Only players within the horizontal radius and in sight are hit
            Vec3 away = player.m_20182_().m_82546_(this.m_20182_());
            if (away.m_165925_() > radius * radius || !this.m_142582_(player)) {
                continue;
            }

            player.m_6469_(this.m_269291_().m_269333_(this), isOverdrive() ? 8.0F : 5.0F);
            // A player almost at the guardian's centre has no usable direction, so a fixed push
            // along +z replaces normalizing a near-zero vector.
            Vec3 push = away.m_165925_() < 0.01D ? new Vec3(0.0D, 0.0D, 1.0D)
                    : new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
            player.m_5997_(push.f_82479_ * 1.10D, 0.35D, push.f_82481_ * 1.10D);
        }
    }

    private void phaseStepAround(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Try random spots around the target, checking a few heights for solid ground and free space
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            // Each distance falls between 2.5 and 4.0 from the target, and with 8 angles times 4
            // heights, from 1 above to 2 below the target's block Y, at most 32 spots are tested.
            double distance = 2.5D + this.f_19796_.m_188500_() * 1.5D;
            double x = target.m_20185_() + Math.cos(angle) * distance;
            double z = target.m_20189_() + Math.sin(angle) * distance;
            int baseY = target.m_20183_().m_123342_();
            for (int yOffset = 1; yOffset >= -2; yOffset--) {
                double y = baseY + yOffset;
                BlockPos feet = BlockPos.m_274561_(x, y, z);
                if (!this.m_9236_().m_8055_(feet.m_7495_()).m_60838_(this.m_9236_(), feet.m_7495_())) {
                    continue;
                }

                Vec3 destination = new Vec3(x, y, z);
                // The guardian's current box is shifted by the offset to the destination, so its
                // whole size must fit at the new spot, not just its feet.
                if (!this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(destination.m_82546_(this.m_20182_())))) {
                    continue;
                }

                // Particles appear at the old position, and the second burst after m_6021_ is read
                // from the new one.
                serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                        24, 0.45D, 0.8D, 0.45D, 0.18D);
                this.m_6021_(x, y, z);
                this.f_21344_.m_26573_();
                this.m_5496_(SoundEvents.f_11852_, 1.3F, 0.75F);
                serverLevel.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                        24, 0.45D, 0.8D, 0.45D, 0.12D);
                // The first valid spot ends the search; if all 32 fail, the guardian stays where
                // it is.
                return;
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        // The cooldowns are written after the parent's data, so both are saved together.
        nbt.m_128405_("RunePulseCooldown", runePulseCooldown);
        nbt.m_128405_("PhaseStepCooldown", phaseStepCooldown);
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        // Data saved without these keys falls back to 55 and 110, the same values a new guardian
        // starts with.
        runePulseCooldown = nbt.m_128441_("RunePulseCooldown") ? nbt.m_128451_("RunePulseCooldown") : 55;
        phaseStepCooldown = nbt.m_128441_("PhaseStepCooldown") ? nbt.m_128451_("PhaseStepCooldown") : 110;
        // This runs after the parent's data is loaded, so the core beam ends up off whatever that
        // data held.
        setCoreBeamEnabled(false);
    }
}
