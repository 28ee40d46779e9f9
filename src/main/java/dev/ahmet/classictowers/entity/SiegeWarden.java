/*
 * Runs a boss mob's special attacks as a small state machine. `tickSpecialAttacks` advances at
 * most one action per call. An active beam display, beam charge, collapse release delay or
 * collapse charge is handled first, in that order. Only when none is active do the five cooldowns
 * count down and a new attack get chosen. Synced accessors mirror the in-progress counters so the
 * getters can report phase and progress, and the save and load methods write the counters and
 * rebuild those synced values from them.
 */
package dev.ahmet.classictowers.entity;

import dev.ahmet.classictowers.tower.DreadspireManager;
import dev.ahmet.classictowers.tower.DreadspireMutation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SiegeWarden extends TowerGuardian {
    /**
     * Cast state: 0 is idle, 1 is charging the core collapse (set in `beginCoreCollapse`), and 2
     * is the post-release delay (set in `releaseCoreCollapse`).
     */
    private static final EntityDataAccessor<Integer> SIEGE_CAST_STATE =
            SynchedEntityData.m_135353_(SiegeWarden.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SIEGE_CAST_TICKS =
            SynchedEntityData.m_135353_(SiegeWarden.class, EntityDataSerializers.f_135028_);
    /**
     * Kept within 0 to 3 by `configure` and by the load method, and defaults to 3 when nothing
     * sets it.
     */
    private static final EntityDataAccessor<Integer> INTACT_STABILIZERS =
            SynchedEntityData.m_135353_(SiegeWarden.class, EntityDataSerializers.f_135028_);
    /**
     * Beam phase: 0 is idle, 1 is charging (`beginSeekerBeam`), and 2 is showing the fired path
     * (`fireSeekerBeam`) until `seekerBeamDisplayTicks` runs out.
     */
    private static final EntityDataAccessor<Integer> SEEKER_BEAM_PHASE =
            SynchedEntityData.m_135353_(SiegeWarden.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SEEKER_BEAM_CHARGE_REMAINING =
            SynchedEntityData.m_135353_(SiegeWarden.class, EntityDataSerializers.f_135028_);
    /**
     * Holds `Count` plus keys `X0`..`Zn`: point 0 is the beam start, and points 1 through `Count`
     * are where each traced leg ended. All are offsets from the point 2.0 above the entity's
     * position.
     */
    private static final EntityDataAccessor<CompoundTag> SEEKER_BEAM_PATH =
            SynchedEntityData.m_135353_(SiegeWarden.class, EntityDataSerializers.f_135042_);
    /**
     * Length of the collapse charge in ticks. It is also the divisor in `getSiegeCastProgress` and
     * sets how far the charge ring grows.
     */
    private static final int CORE_COLLAPSE_CHARGE = 36;
    private static final int SEEKER_BEAM_CHARGE = 50;
    /**
     * Caps how far along the aim line the locked target point sits; its square, 2304, is also the
     * upper distance bound for starting the beam.
     */
    private static final double SEEKER_BEAM_TARGET_RANGE = 48.0;
    /**
     * Caps the overshoot point, which is placed 12 past the locked target. With an aim 50 away,
     * the target clamps to 48 and the overshoot to 56.
     */
    private static final double SEEKER_BEAM_TOTAL_RANGE = 56.0;

    /**
     * Stays null until `configure` or a load that finds `DreadspireBase`; the death hook only
     * notifies the manager when it is set.
     */
    private BlockPos dreadspireBase;
    private DreadspireMutation mutation = DreadspireMutation.NECROTIC;
    /**
     * These starting cooldowns match the defaults the load method uses when a key is absent.
     */
    private int siegeAttackCooldown = 100;
    private int runePulseCooldown = 75;
    private int phaseStepCooldown = 140;
    private int coreCollapseCooldown = 220;
    /**
     * A positive value means a collapse is charging; it counts down once per tick to 0, which
     * triggers the release.
     */
    private int coreCollapseCharge;
    /**
     * Set to 14 by the release; when it reaches 0 the enraged shockwave fires and the cast state
     * returns to 0.
     */
    private int collapseReleaseDelay;
    private int seekerBeamCooldown = 170;
    /**
     * A positive value means the beam is charging. Both this and `seekerBeamDisplayTicks` block
     * every other action in `tickSpecialAttacks`.
     */
    private int seekerBeamCharge;
    private int seekerBeamDisplayTicks;
    /**
     * The aim point is copied from the target when the charge starts and refreshed while the
     * charge is above 8. The beam's origin and direction are built from it.
     */
    private double seekerAimX;
    private double seekerAimY;
    private double seekerAimZ;

    public SiegeWarden(EntityType<? extends SiegeWarden> type, Level level) {
        super(type, level);
        this.f_21364_ = 300;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SIEGE_CAST_STATE, 0);
        this.f_19804_.m_135372_(SIEGE_CAST_TICKS, 0);
        this.f_19804_.m_135372_(INTACT_STABILIZERS, 3);
        this.f_19804_.m_135372_(SEEKER_BEAM_PHASE, 0);
        this.f_19804_.m_135372_(SEEKER_BEAM_CHARGE_REMAINING, 0);
        this.f_19804_.m_135372_(SEEKER_BEAM_PATH, new CompoundTag());
    }

    public int getSiegeCastState() {
        return this.f_19804_.m_135370_(SIEGE_CAST_STATE);
    }

    /**
     * Reports 0 unless the cast state is charging, then rises as the ticks fall. With 36 ticks
     * left the result is 0, with 18 it is 0.5, and with 0 it is 1.
     */
    public float getSiegeCastProgress() {
        if (getSiegeCastState() != 1) return 0.0F;
        return 1.0F - Math.min(1.0F, this.f_19804_.m_135370_(SIEGE_CAST_TICKS) / (float) CORE_COLLAPSE_CHARGE);
    }

    public int getIntactStabilizers() {
        return this.f_19804_.m_135370_(INTACT_STABILIZERS);
    }

    public int getSeekerBeamPhase() {
        return this.f_19804_.m_135370_(SEEKER_BEAM_PHASE);
    }

    public int getSeekerBeamChargeRemaining() {
        return this.f_19804_.m_135370_(SEEKER_BEAM_CHARGE_REMAINING);
    }

    /**
     * Same shape as the collapse progress, over 50 ticks: 50 remaining gives 0 and 25 gives 0.5.
     */
    public float getSeekerBeamChargeProgress() {
        if (getSeekerBeamPhase() != 1) return 0.0F;
        return 1.0F - Math.min(1.0F, this.f_19804_.m_135370_(SEEKER_BEAM_CHARGE_REMAINING) / (float) SEEKER_BEAM_CHARGE);
    }

    /**
     * `Count` is the index of the last stored point, so valid indices run from 0 through `Count`
     * inclusive.
     */
    public int getSeekerBeamPointCount() {
        return this.f_19804_.m_135370_(SEEKER_BEAM_PATH).m_128451_("Count");
    }

    /**
     * Returns an offset, not a world position; a reader adds it to the point 2.0 above the entity.
     */
    public Vec3 getSeekerBeamPoint(int index) {
        CompoundTag path = this.f_19804_.m_135370_(SEEKER_BEAM_PATH);
        return new Vec3(path.m_128459_("X" + index), path.m_128459_("Y" + index), path.m_128459_("Z" + index));
    }

    /**
     * Starts from `TowerGuardian`'s builder and overrides five attribute values; `configure` later
     * replaces two of them.
     */
    public static AttributeSupplier.Builder m_28883_() {
        return TowerGuardian.m_28883_()
                .m_22268_(Attributes.f_22276_, 750.0D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 56.0D);
    }

    /**
     * Health and damage scale with the stabilizers argument. With 3, health is 480 + 3×140 = 900
     * and damage is 13 + 3×2.5 = 20.5; with 0 they are 480 and 13.
     */
    public void configure(BlockPos base, DreadspireMutation mutationType, int stabilizers) {
        this.dreadspireBase = base.m_7949_();
        this.mutation = mutationType;
        this.f_19804_.m_135381_(INTACT_STABILIZERS, Math.max(0, Math.min(3, stabilizers)));
        bindToTower(base, 0, 7, false, base);
        setCoreBeamEnabled(false);
        double health = 480.0D + stabilizers * 140.0D;
        double damage = 13.0D + stabilizers * 2.5D;
        // Each attribute is looked up twice and written only when the lookup is non-null.
        if (this.m_21051_(Attributes.f_22276_) != null) this.m_21051_(Attributes.f_22276_).m_22100_(health);
        if (this.m_21051_(Attributes.f_22281_) != null) this.m_21051_(Attributes.f_22281_).m_22100_(damage);
        // Applies the same health figure just written to the attribute, so a configured boss
        // starts at that value.
        this.m_21153_((float) health);
        setRewardPairs(0);
        this.m_6593_(Component.m_237115_("entity.classictowers.siege_warden"));
        this.m_20340_(false);
        this.m_21530_();
    }

    @Override
    protected void tickSpecialAttacks(LivingEntity target) {
        // `enraged` is true once `m_21223_()` is at most half of `m_21233_()`. It shortens
        // cooldowns, enlarges pulses and is required for the seeker beam.
        boolean enraged = this.m_21223_() <= this.m_21233_() * 0.5F;
        // The checks from here down return early, so cooldowns do not tick while any action is in
        // progress and two actions never advance in the same call.
        if (this.seekerBeamDisplayTicks > 0) {
            this.f_21344_.m_26573_();
            // The phase stays 2 for the full 14 display ticks and drops to 0 on the tick the
            // counter reaches zero.
            if (--this.seekerBeamDisplayTicks == 0) this.f_19804_.m_135381_(SEEKER_BEAM_PHASE, 0);
            return;
        }
        if (this.seekerBeamCharge > 0) {
            tickSeekerBeamCharge(target);
            return;
        }
        // The release delay ends with the larger shockwave variant, regardless of whether the boss
        // is currently enraged.
        if (this.collapseReleaseDelay > 0) {
            if (--this.collapseReleaseDelay == 0) {
                shockwave(true);
                this.f_19804_.m_135381_(SIEGE_CAST_STATE, 0);
            }
            return;
        }
        if (this.coreCollapseCharge > 0) {
            tickCoreCollapseCharge();
            return;
        }
        // All five cooldowns fall together and can go below zero; an attack whose other conditions
        // fail stays ready until they hold.
        this.siegeAttackCooldown--;
        this.runePulseCooldown--;
        this.phaseStepCooldown--;
        this.coreCollapseCooldown--;
        this.seekerBeamCooldown--;
        double distanceSqr = this.m_20280_(target);
        // Thresholds are squared: 36 to 400 means 6 to 20 away. The collapse outranks every other
        // new attack.
        if (this.coreCollapseCooldown <= 0 && distanceSqr >= 36.0D && distanceSqr <= 400.0D) {
            beginCoreCollapse();
            return;
        }
        // 64 to 2304 means 8 to 48 away, matching `SEEKER_BEAM_TARGET_RANGE`; the beam also needs
        // enrage and a passing `m_142582_` check.
        if (enraged && this.seekerBeamCooldown <= 0 && distanceSqr >= 64.0D && distanceSqr <= 2304.0D && this.m_142582_(target)) {
            beginSeekerBeam(target);
            return;
        }
        if (this.runePulseCooldown <= 0) {
            castRunePulse(enraged);
            this.runePulseCooldown = enraged ? 85 : 125;
            return;
        }
        // The cooldown resets even when `phaseStepAround` finds no valid spot and nothing moves.
        if (this.phaseStepCooldown <= 0 && distanceSqr >= 64.0D) {
            phaseStepAround(target);
            this.phaseStepCooldown = enraged ? 115 : 165;
            return;
        }
        // The `SCULKBOUND` mutation or enrage selects the single-target sonic pulse; otherwise the
        // smaller shockwave hits everyone nearby.
        if (this.siegeAttackCooldown <= 0) {
            this.siegeAttackCooldown = enraged ? 75 : 115;
            // `sonicPulse` does nothing for non-player targets, yet the cooldown has already been
            // reset.
            if (this.mutation == DreadspireMutation.SCULKBOUND || enraged) sonicPulse(target, enraged);
            else shockwave(false);
        }
    }

    /**
     * Runs on the server side only. Once `isAwake()` is false while a collapse or beam phase is
     * showing, all in-progress counters and their synced values are zeroed. Cooldowns and the
     * stored beam path are left as they are.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().f_46443_ && !isAwake()
                && (getSiegeCastState() != 0 || getSeekerBeamPhase() != 0)) {
            this.coreCollapseCharge = 0;
            this.collapseReleaseDelay = 0;
            this.seekerBeamCharge = 0;
            this.seekerBeamDisplayTicks = 0;
            this.f_19804_.m_135381_(SIEGE_CAST_STATE, 0);
            this.f_19804_.m_135381_(SIEGE_CAST_TICKS, 0);
            this.f_19804_.m_135381_(SEEKER_BEAM_PHASE, 0);
            this.f_19804_.m_135381_(SEEKER_BEAM_CHARGE_REMAINING, 0);
        }
    }

    /**
     * Suppresses both classic attacks while any of the four in-progress counters is positive, so
     * they never overlap a special cast.
     */
    @Override
    protected boolean usesClassicFireball() {
        return this.seekerBeamCharge <= 0 && this.seekerBeamDisplayTicks <= 0
                && this.coreCollapseCharge <= 0 && this.collapseReleaseDelay <= 0;
    }
    @Override
    protected boolean usesClassicRageAttack() { return usesClassicFireball(); }

    /**
     * Draws a ring of 40 particles at the radius, then hits players inside it: 4.5 damage and
     * radius 6, or 7 damage and radius 7.5 when enraged.
     */
    private void castRunePulse(boolean enraged) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        this.m_5496_(SoundEvents.f_11862_, 1.8F, enraged ? 0.62F : 0.78F);
        double radius = enraged ? 7.5D : 6.0D;
        for (int i = 0; i < 40; i++) {
            double angle = Math.PI * 2.0D * i / 40.0D;
            level.m_8767_(ParticleTypes.f_123809_,
                    this.m_20185_() + Math.cos(angle) * radius, this.m_20186_() + 0.3D,
                    this.m_20189_() + Math.sin(angle) * radius, 1, 0.04D, 0.08D, 0.04D, 0.0D);
        }
        for (Player player : combatPlayers(radius)) {
            Vec3 out = player.m_20182_().m_82546_(this.m_20182_());
            // `combatPlayers` returns a square box, so this circular check drops players in its
            // corners; players who fail `m_142582_` are skipped as well.
            if (out.m_165925_() > radius * radius || !this.m_142582_(player)) continue;
            player.m_6469_(this.m_269291_().m_269333_(this), enraged ? 7.0F : 4.5F);
            Vec3 push = horizontalDirection(out);
            player.m_5997_(push.f_82479_, 0.3D, push.f_82481_);
        }
    }

    private void phaseStepAround(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Tries up to 10 random points 3.5 to 5.5 from the target, each at four heights from one
        // above the target's block down to two below. The first point that passes both checks is
        // used.
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double radius = 3.5D + this.f_19796_.m_188500_() * 2.0D;
            double x = target.m_20185_() + Math.cos(angle) * radius;
            double z = target.m_20189_() + Math.sin(angle) * radius;
            int baseY = target.m_20183_().m_123342_();
            int[] heights = {baseY + 1, baseY, baseY - 1, baseY - 2};
            for (int height : heights) {
                BlockPos feet = BlockPos.m_274561_(x, height, z);
                // The block under the candidate feet position must pass the `m_60838_` check;
                // otherwise the next height is tried.
                if (!this.m_9236_().m_8055_(feet.m_7495_())
                        .m_60838_(this.m_9236_(), feet.m_7495_())) continue;
                Vec3 destination = new Vec3(x, height, z);
                // Shifts the current box by the move offset and requires the level check on that
                // box to pass before teleporting.
                if (!this.m_9236_().m_45756_(this,
                        this.m_20191_().m_82383_(destination.m_82546_(this.m_20182_())))) continue;
                // One particle burst is drawn at the old position before the move and a second at
                // the new one after it.
                level.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.7D,
                        this.m_20189_(), 42, 0.75D, 1.3D, 0.75D, 0.2D);
                this.m_6021_(x, height, z);
                this.f_21344_.m_26573_();
                this.m_5496_(SoundEvents.f_11852_, 1.8F, 0.55F);
                level.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.7D,
                        this.m_20189_(), 42, 0.75D, 1.3D, 0.75D, 0.16D);
                return;
            }
        }
    }

    private void beginSeekerBeam(LivingEntity target) {
        this.seekerAimX = target.m_20185_();
        // Aims at the target's `m_20188_()` height rather than at its feet.
        this.seekerAimY = target.m_20188_();
        this.seekerAimZ = target.m_20189_();
        this.seekerBeamCharge = SEEKER_BEAM_CHARGE;
        this.f_19804_.m_135381_(SEEKER_BEAM_PHASE, 1);
        this.f_19804_.m_135381_(SEEKER_BEAM_CHARGE_REMAINING, this.seekerBeamCharge);
        // Every charge tick repeats this `m_26573_` call, so the boss stays stopped for the whole
        // charge.
        this.f_21344_.m_26573_();
        this.m_5496_(ModSounds.CORE_BEAM_CHARGE.get(), 2.6F, 0.72F);
    }

    private void tickSeekerBeamCharge(LivingEntity target) {
        this.seekerBeamCharge--;
        this.f_19804_.m_135381_(SEEKER_BEAM_CHARGE_REMAINING, this.seekerBeamCharge);
        // During the final 8 ticks the aim stops following the target, so the beam fires at a
        // fixed point that can be dodged.
        if (this.seekerBeamCharge > 8 && target.m_6084_()) {
            this.seekerAimX = target.m_20185_();
            this.seekerAimY = target.m_20188_();
            this.seekerAimZ = target.m_20189_();
        }
        this.f_21344_.m_26573_();
        this.m_21563_().m_24950_(this.seekerAimX, this.seekerAimY, this.seekerAimZ, 40.0F, 35.0F);
        // Emits particles every third tick at the beam origin, with 4 per burst while more than 15
        // ticks remain and 8 after that.
        if (this.m_9236_() instanceof ServerLevel level && this.seekerBeamCharge % 3 == 0) {
            Vec3 core = seekerBeamOrigin();
            level.m_8767_(ParticleTypes.f_175830_, core.f_82479_, core.f_82480_, core.f_82481_,
                    this.seekerBeamCharge > 15 ? 4 : 8, 0.28D, 0.28D, 0.28D, 0.045D);
            level.m_8767_(ParticleTypes.f_123744_, core.f_82479_, core.f_82480_, core.f_82481_,
                    2, 0.18D, 0.18D, 0.18D, 0.015D);
        }
        // `seekerBeamCharge` reaches 0 only here, so the beam fires exactly once per charge.
        if (this.seekerBeamCharge == 0) fireSeekerBeam();
    }

    /**
     * Places the origin 0.72 along the aim line from a point 2.0 above the entity. It falls back
     * to that chest point when the aim sits almost on it, to avoid normalizing a near-zero vector.
     */
    private Vec3 seekerBeamOrigin() {
        Vec3 chest = new Vec3(this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_());
        Vec3 towardAim = new Vec3(this.seekerAimX, this.seekerAimY, this.seekerAimZ).m_82546_(chest);
        return towardAim.m_82556_() < 1.0E-3D ? chest : chest.m_82549_(towardAim.m_82541_().m_82490_(0.72D));
    }

    /**
     * Builds five waypoints and ray-traces each leg from the previous endpoint. It stops at the
     * first block hit, damages players along each traced leg, and syncs the resulting path for
     * display.
     */
    private void fireSeekerBeam() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        Vec3 renderOrigin = new Vec3(this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_());
        Vec3 start = seekerBeamOrigin();
        Vec3 toTarget = new Vec3(this.seekerAimX, this.seekerAimY, this.seekerAimZ).m_82546_(start);
        double targetDistance = Math.min(SEEKER_BEAM_TARGET_RANGE, toTarget.m_82553_());
        // An aim closer than 0.5 cancels the shot with a 120-tick cooldown and no display phase.
        if (targetDistance < 0.5D) {
            this.f_19804_.m_135381_(SEEKER_BEAM_PHASE, 0);
            this.seekerBeamCooldown = 120;
            return;
        }
        Vec3 direction = toTarget.m_82541_();
        // This is a horizontal perpendicular to the beam. If the beam is almost vertical, that
        // perpendicular vanishes and the +X axis is used instead.
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        side = side.m_82556_() < 0.01D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
        // A random sign mirrors the zigzag left or right for each shot.
        double sign = this.f_19796_.m_188499_() ? 1.0D : -1.0D;
        Vec3 lockedTarget = start.m_82549_(direction.m_82490_(targetDistance));
        // With an aim 30 away, the locked target sits at 30 and the final point at 42; the final
        // point never exceeds 56.
        double totalDistance = Math.min(SEEKER_BEAM_TOTAL_RANGE, targetDistance + 12.0D);
        // Zigzag waypoints sit at 24%, 50% and 76% of the target distance, offset sideways by 1.8,
        // −2.15 and 1.05 and vertically by 0.55, −0.30 and 0.18. They are followed by the locked
        // target and the overshoot point.
        Vec3[] planned = {
                start.m_82549_(direction.m_82490_(targetDistance * 0.24D)).m_82549_(side.m_82490_(1.8D * sign)).m_82520_(0.0D, 0.55D, 0.0D),
                start.m_82549_(direction.m_82490_(targetDistance * 0.50D)).m_82549_(side.m_82490_(-2.15D * sign)).m_82520_(0.0D, -0.30D, 0.0D),
                start.m_82549_(direction.m_82490_(targetDistance * 0.76D)).m_82549_(side.m_82490_(1.05D * sign)).m_82520_(0.0D, 0.18D, 0.0D),
                lockedTarget, start.m_82549_(direction.m_82490_(totalDistance))
        };
        // Path points are synced relative to the chest position so the client can render them.
        CompoundTag path = new CompoundTag();
        Vec3 startOffset = start.m_82546_(renderOrigin);
        path.m_128347_("X0", startOffset.f_82479_); path.m_128347_("Y0", startOffset.f_82480_); path.m_128347_("Z0", startOffset.f_82481_);
        // Shared across every leg, so a player standing near two legs is hit only once per shot.
        Set<Player> hitPlayers = new HashSet<>();
        Vec3 previous = start;
        int count = 0;
        for (Vec3 intended : planned) {
            HitResult hit = this.m_9236_().m_45547_(new ClipContext(previous, intended,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // A leg that hits a block ends at the hit point, and the loop breaks after recording
            // it, so `Count` ranges from 1 to 5.
            Vec3 actual = hit.m_6662_() == HitResult.Type.MISS ? intended : hit.m_82450_();
            count++; Vec3 offset = actual.m_82546_(renderOrigin);
            path.m_128347_("X" + count, offset.f_82479_); path.m_128347_("Y" + count, offset.f_82480_); path.m_128347_("Z" + count, offset.f_82481_);
            damageSeekerSegment(previous, actual, hitPlayers); spawnSeekerParticles(level, previous, actual);
            previous = actual; if (hit.m_6662_() != HitResult.Type.MISS) break;
        }
        path.m_128405_("Count", count);
        this.f_19804_.m_135381_(SEEKER_BEAM_PATH, path);
        this.f_19804_.m_135381_(SEEKER_BEAM_PHASE, 2);
        this.f_19804_.m_135381_(SEEKER_BEAM_CHARGE_REMAINING, 0);
        // Display lasts 14 ticks, and the next beam waits 280 to 360 ticks.
        this.seekerBeamDisplayTicks = 14;
        this.seekerBeamCooldown = 280 + this.f_19796_.m_188503_(81);
        this.m_5496_(SoundEvents.f_215771_, 3.0F, 0.68F);
    }

    /**
     * Finds the closest point on the segment to each player's box center and hits the player if it
     * lies within 0.65 plus half the player's `m_20205_()`. Each hit deals 14 damage, applies an
     * effect for 50 ticks and pushes the player along the beam.
     */
    private void damageSeekerSegment(Vec3 start, Vec3 end, Set<Player> hitPlayers) {
        Vec3 segment = end.m_82546_(start); double segmentLengthSqr = segment.m_82556_();
        // Zero-length legs are skipped; otherwise the projection below would divide by a near-zero
        // length.
        if (segmentLengthSqr < 1.0E-3D) return;
        AABB area = new AABB(start, end).m_82400_(1.05D);
        for (Player player : this.m_9236_().m_6443_(Player.class, area,
                candidate -> candidate.m_6084_() && !candidate.m_7500_() && !candidate.m_5833_())) {
            if (hitPlayers.contains(player)) continue;
            Vec3 center = player.m_20191_().m_82399_();
            double projection = center.m_82546_(start).m_82526_(segment) / segmentLengthSqr;
            // Clamping keeps the nearest point on the segment: a raw projection of −0.3 becomes 0,
            // which is the segment start.
            projection = Math.max(0.0D, Math.min(1.0D, projection));
            Vec3 nearest = start.m_82549_(segment.m_82490_(projection));
            double radius = 0.65D + player.m_20205_() * 0.5D;
            if (nearest.m_82557_(center) > radius * radius) continue;
            hitPlayers.add(player);
            player.m_6469_(this.m_269291_().m_269333_(this), 14.0F);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 50, 0));
            Vec3 push = segment.m_82541_();
            player.m_5997_(push.f_82479_ * 0.85D, 0.2D, push.f_82481_ * 0.85D);
        }
    }

    private static void spawnSeekerParticles(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start); double length = segment.m_82553_();
        if (length < 1.0E-3D) return; Vec3 direction = segment.m_82490_(1.0D / length);
        // Places a particle every 0.45 along the leg, plus a second kind where the distance times
        // 10, truncated, is a multiple of 9, starting at distance 0.
        for (double distance = 0.0D; distance <= length; distance += 0.45D) {
            Vec3 point = start.m_82549_(direction.m_82490_(distance));
            level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            if (((int) (distance * 10.0D)) % 9 == 0) level.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015D, 0.015D, 0.015D, 0.0D);
        }
    }

    private void beginCoreCollapse() {
        // The charge, the synced tick count and the cast state are set together so progress reads
        // 0 on the first tick.
        this.coreCollapseCharge = CORE_COLLAPSE_CHARGE;
        this.f_19804_.m_135381_(SIEGE_CAST_STATE, 1);
        this.f_19804_.m_135381_(SIEGE_CAST_TICKS, this.coreCollapseCharge);
        this.f_21344_.m_26573_();
        this.m_5496_(SoundEvents.f_12376_, 2.2F, 0.45F);
    }

    private void tickCoreCollapseCharge() {
        this.coreCollapseCharge--;
        this.f_19804_.m_135381_(SIEGE_CAST_TICKS, this.coreCollapseCharge);
        this.f_21344_.m_26573_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // The ring radius grows 0.22 per tick, from 4.22 on the first charge tick to 4 + 36×0.22 =
        // 11.92 at release.
        double radius = 4.0D + (CORE_COLLAPSE_CHARGE - this.coreCollapseCharge) * 0.22D;
        // The ring is drawn on even charge values only, rotated by 0.18 per tick so it appears to
        // spin.
        if ((this.coreCollapseCharge & 1) == 0) {
            for (int i = 0; i < 12; i++) {
                double angle = Math.PI * 2.0D * i / 12.0D + this.coreCollapseCharge * 0.18D;
                level.m_8767_(ParticleTypes.f_123789_, this.m_20185_() + Math.cos(angle) * radius,
                        this.m_20186_() + 1.2D, this.m_20189_() + Math.sin(angle) * radius, 1, 0.02D, 0.12D, 0.02D, 0.0D);
            }
        }
        level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(),
                3, 0.35D, 0.45D, 0.35D, 0.03D);
        if (this.coreCollapseCharge == 0) releaseCoreCollapse(level);
    }

    /**
     * Pulls players within 15 horizontally toward a point 1 above the boss at strength 1.8,
     * dealing 5 damage and applying a 28-tick effect. The 14-tick release delay that follows ends
     * in the enraged shockwave.
     */
    private void releaseCoreCollapse(ServerLevel level) {
        this.m_5496_(SoundEvents.f_12377_.get(), 2.6F, 0.6F);
        double radius = 15.0D;
        for (Player player : combatPlayers(radius)) {
            Vec3 towardCore = this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82546_(player.m_20182_());
            if (towardCore.m_165925_() > radius * radius) continue;
            Vec3 pull = horizontalDirection(towardCore);
            player.m_5997_(pull.f_82479_ * 1.8D, 0.28D, pull.f_82481_ * 1.8D);
            player.m_6469_(this.m_269291_().m_269333_(this), 5.0F);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 28, 1));
        }
        level.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.6D,
                this.m_20189_(), 120, radius * 0.45D, 1.0D, radius * 0.45D, 0.35D);
        this.collapseReleaseDelay = 14;
        this.f_19804_.m_135381_(SIEGE_CAST_STATE, 2);
        // The next collapse waits 180 ticks when `isOverdrive()` holds, otherwise 260.
        this.coreCollapseCooldown = isOverdrive() ? 180 : 260;
    }

    /**
     * The enraged variant uses radius 10, push 1.65 with lift 0.8, and 8 damage; the normal
     * variant uses 6.5, 1.1 with lift 0.45, and 4.5.
     */
    private void shockwave(boolean enrage) {
        double radius = enrage ? 10.0D : 6.5D;
        for (Player target : combatPlayers(radius)) {
            Vec3 out = target.m_20182_().m_82546_(this.m_20182_());
            if (out.m_165925_() > radius * radius) continue;
            Vec3 push = horizontalDirection(out);
            target.m_5997_(push.f_82479_ * (enrage ? 1.65D : 1.1D), enrage ? 0.8D : 0.45D, push.f_82481_ * (enrage ? 1.65D : 1.1D));
            target.m_6469_(this.m_269291_().m_269333_(this), enrage ? 8.0F : 4.5F);
        }
        this.m_5496_(SoundEvents.f_11913_, 1.8F, enrage ? 0.55F : 0.75F);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), enrage ? 82 : 42, radius * 0.45D, 0.25D, radius * 0.45D, 0.08D);
        }
    }

    /**
     * Hits only the given player, for 6 damage or 10 when enraged, then draws 8 particles along
     * the line between their `m_20188_()` heights at eighths of the distance.
     */
    private void sonicPulse(LivingEntity target, boolean enraged) {
        if (!(target instanceof Player player) || player.m_7500_() || player.m_5833_()) return;
        player.m_6469_(this.m_269291_().m_269333_(this), enraged ? 10.0F : 6.0F);
        Vec3 push = horizontalDirection(player.m_20182_().m_82546_(this.m_20182_()));
        player.m_5997_(push.f_82479_ * 1.35D, 0.35D, push.f_82481_ * 1.35D);
        this.m_5496_(SoundEvents.f_215771_, 2.0F, enraged ? 0.82F : 1.0F);
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        for (int step = 1; step <= 8; step++) {
            double progress = step / 8.0D;
            level.m_8767_(ParticleTypes.f_235902_,
                    this.m_20185_() + (player.m_20185_() - this.m_20185_()) * progress,
                    this.m_20188_() + (player.m_20188_() - this.m_20188_()) * progress,
                    this.m_20189_() + (player.m_20189_() - this.m_20189_()) * progress,
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * The box grows by the radius horizontally but only 4 vertically, and is filtered by three
     * player checks.
     */
    private List<Player> combatPlayers(double radius) {
        AABB area = this.m_20191_().m_82377_(radius, 4.0D, radius);
        return this.m_9236_().m_6443_(Player.class, area,
                player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_());
    }

    /**
     * Flattens the vector to the horizontal plane and normalizes it. A vector with almost no
     * horizontal part returns +Z, so a player straight above or below is still pushed somewhere.
     */
    private static Vec3 horizontalDirection(Vec3 vector) {
        return vector.m_165925_() < 0.01D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : new Vec3(vector.f_82479_, 0.0D, vector.f_82481_).m_82541_();
    }

    @Override
    public void m_6667_(DamageSource source) {
        // The manager is notified before the superclass handles the death, and only on the server
        // when a base was recorded.
        if (!this.m_9236_().f_46443_ && this.dreadspireBase != null
                && this.m_9236_() instanceof ServerLevel level) {
            DreadspireManager.onBossDefeated(level, this.dreadspireBase);
        }
        super.m_6667_(source);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.dreadspireBase != null) tag.m_128356_("DreadspireBase", this.dreadspireBase.m_121878_());
        // The mutation is stored by ordinal, so reordering `DreadspireMutation` changes what saved
        // bosses load as.
        tag.m_128405_("DreadspireMutation", this.mutation.ordinal());
        tag.m_128405_("SiegeAttackCooldown", this.siegeAttackCooldown);
        tag.m_128405_("RunePulseCooldown", this.runePulseCooldown);
        tag.m_128405_("PhaseStepCooldown", this.phaseStepCooldown);
        tag.m_128405_("CoreCollapseCooldown", this.coreCollapseCooldown);
        tag.m_128405_("CoreCollapseCharge", this.coreCollapseCharge);
        tag.m_128405_("CollapseReleaseDelay", this.collapseReleaseDelay);
        tag.m_128405_("IntactStabilizers", getIntactStabilizers());
        tag.m_128405_("SeekerBeamCooldown", this.seekerBeamCooldown);
        tag.m_128405_("SeekerBeamCharge", this.seekerBeamCharge);
        tag.m_128405_("SeekerBeamDisplayTicks", this.seekerBeamDisplayTicks);
        tag.m_128347_("SeekerAimX", this.seekerAimX);
        tag.m_128347_("SeekerAimY", this.seekerAimY);
        tag.m_128347_("SeekerAimZ", this.seekerAimZ);
        tag.m_128365_("SeekerBeamPath", this.f_19804_.m_135370_(SEEKER_BEAM_PATH).m_6426_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("DreadspireBase")) this.dreadspireBase = BlockPos.m_122022_(tag.m_128454_("DreadspireBase"));
        // An out-of-range ordinal is clamped to the nearest valid mutation instead of throwing.
        int ordinal = Math.max(0, Math.min(DreadspireMutation.values().length - 1, tag.m_128451_("DreadspireMutation")));
        this.mutation = DreadspireMutation.values()[ordinal];
        // Falls back to a `PhaseTimer` key when `SiegeAttackCooldown` is absent, and to 100 when
        // both are missing.
        this.siegeAttackCooldown = tag.m_128441_("SiegeAttackCooldown") ? tag.m_128451_("SiegeAttackCooldown") : (tag.m_128441_("PhaseTimer") ? tag.m_128451_("PhaseTimer") : 100);
        this.runePulseCooldown = tag.m_128441_("RunePulseCooldown") ? tag.m_128451_("RunePulseCooldown") : 75;
        this.phaseStepCooldown = tag.m_128441_("PhaseStepCooldown") ? tag.m_128451_("PhaseStepCooldown") : 140;
        this.coreCollapseCooldown = tag.m_128441_("CoreCollapseCooldown") ? tag.m_128451_("CoreCollapseCooldown") : 220;
        this.coreCollapseCharge = tag.m_128451_("CoreCollapseCharge");
        this.collapseReleaseDelay = tag.m_128451_("CollapseReleaseDelay");
        // Clamped to 0 to 3 like in `configure`, and defaults to 3 when absent.
        this.f_19804_.m_135381_(INTACT_STABILIZERS, tag.m_128441_("IntactStabilizers") ? Math.max(0, Math.min(3, tag.m_128451_("IntactStabilizers"))) : 3);
        this.seekerBeamCooldown = tag.m_128441_("SeekerBeamCooldown") ? tag.m_128451_("SeekerBeamCooldown") : 170;
        this.seekerBeamCharge = tag.m_128451_("SeekerBeamCharge");
        this.seekerBeamDisplayTicks = tag.m_128451_("SeekerBeamDisplayTicks");
        this.seekerAimX = tag.m_128459_("SeekerAimX");
        this.seekerAimY = tag.m_128459_("SeekerAimY");
        this.seekerAimZ = tag.m_128459_("SeekerAimZ");
        this.f_19804_.m_135381_(SEEKER_BEAM_PATH,
                tag.m_128441_("SeekerBeamPath") ? tag.m_128469_("SeekerBeamPath").m_6426_() : new CompoundTag());
        // The synced phase and cast state are rebuilt from the loaded counters: a positive charge
        // gives 1, otherwise a positive display or release delay gives 2, else 0.
        this.f_19804_.m_135381_(SEEKER_BEAM_CHARGE_REMAINING, this.seekerBeamCharge);
        this.f_19804_.m_135381_(SEEKER_BEAM_PHASE, this.seekerBeamCharge > 0 ? 1 : (this.seekerBeamDisplayTicks > 0 ? 2 : 0));
        this.f_19804_.m_135381_(SIEGE_CAST_TICKS, this.coreCollapseCharge);
        this.f_19804_.m_135381_(SIEGE_CAST_STATE, this.coreCollapseCharge > 0 ? 1 : (this.collapseReleaseDelay > 0 ? 2 : 0));
    }
}
