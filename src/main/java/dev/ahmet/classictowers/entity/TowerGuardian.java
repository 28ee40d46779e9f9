/*
 * A boss variant of the iron golem that stays dormant beside a tower until a player-caused hit
 * wakes it, or until one of two watched block positions loses its expected block while a player is
 * near. Once awake it fights with melee, timed fireballs, a jump-and-slam rage attack and an
 * optional charged core beam. bindToTower, or configureDreadspireSentinel which wraps it, fixes
 * the tier-based stats, rewards and collapse data. The server-side per-tick step m_8107_ then
 * drives every timer and, after a target has been missing long enough, returns the golem to
 * dormancy at full health. Clients read the awake, overdrive, tower type and beam state through
 * synched entity data, while the counters live in fields that are saved to and restored from NBT.
 */
package dev.ahmet.classictowers.entity;

import dev.ahmet.classictowers.ClassicTowersConfig;
import dev.ahmet.classictowers.tower.CollapseManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class TowerGuardian extends IronGolem {
    /**
     * Maximum core beam length in blocks, and also the farthest target distance at which a charge
     * may start; targets nearer than 6 blocks never start one.
     */
    private static final double CORE_BEAM_RANGE = 48.0;
    /**
     * Synched values that clients read through the getters below; m_8097_ registers each one with
     * a default, and the server sets them as the state changes.
     */
    private static final EntityDataAccessor<Boolean> AWAKE = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> OVERDRIVE = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135035_);
    /**
     * Beam phase: 0 is idle, 1 is charging (the offset points from the beam origin to the aim
     * point), and 2 is firing (the offset is the whole clipped beam segment).
     */
    private static final EntityDataAccessor<Integer> CORE_BEAM_PHASE = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> CORE_BEAM_ENABLED = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> CORE_BEAM_CHARGE_REMAINING = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135028_);
    /**
     * The beam offset is kept as floats, so clients get a single-precision copy of the server's
     * double-valued vector.
     */
    private static final EntityDataAccessor<Float> CORE_BEAM_X = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CORE_BEAM_Y = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CORE_BEAM_Z = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> TOWER_TYPE = SynchedEntityData.m_135353_(TowerGuardian.class, EntityDataSerializers.f_135028_);

    /**
     * The bar starts hidden and is shown only while the golem is awake and bossBarEnabled is set;
     * players are added to it as they start tracking the entity.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(Component.m_237115_("entity.classictowers.tower_guardian"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * The tower's base and height are used only to schedule the collapse on death and to derive a
     * fallback watched position when loading.
     */
    private BlockPos towerBase;
    /**
     * The first of the two watched positions; the second is its east neighbour.
     */
    private BlockPos guardianChest;
    private int towerHeight;
    /**
     * Tier 1 to 7 once bound; bindToTower derives health, damage and reward pairs from it.
     */
    private int towerType = 1;
    private int rewardPairs = 6;
    /**
     * Ticks left without a target before the golem sleeps again; 90 ticks is 4.5 seconds at 20
     * ticks per second.
     */
    private int noTargetTicks = 90;
    /**
     * Counts up on each fighting tick: the charge sound plays at 10 and the fireball fires at 20,
     * so starting from -40 the first shot comes 60 ticks in.
     */
    private int fireballTimer = -40;
    /**
     * Drops by 2 while the target stays far away or below the golem; at 0 or less the rage jump
     * launches.
     */
    private int rageTimer = 175;
    private boolean towerCanCollapse = true;
    /**
     * smashArmed is set when the rage jump launches and cleared on landing; leftGroundAfterJump
     * makes sure a landing only counts after the golem has actually been airborne.
     */
    private boolean smashArmed;
    private boolean leftGroundAfterJump;
    private boolean coreBeamEnabled;
    private boolean bossBarEnabled = true;
    /**
     * Ticks before a new beam charge may begin; it only counts down on awake ticks with a live
     * target while no charge or display is running.
     */
    private int coreBeamCooldown = 100;
    private int coreBeamChargeTicks;
    private int coreBeamDisplayTicks;
    /**
     * The aim point in world coordinates; it is frozen near the end of a charge, and both
     * coreBeamOrigin and fireCoreBeam reuse it.
     */
    private double coreBeamAimX;
    private double coreBeamAimY;
    private double coreBeamAimZ;

    /**
     * Marks the golem as not player-made, keeps the boss bar hidden until it wakes, and sets its
     * experience reward to 75.
     */
    public TowerGuardian(EntityType<? extends TowerGuardian> type, Level level) {
        super(type, level);
        m_28887_(false);
        bossBar.m_8321_(false);
        f_21364_ = 75;
    }

    /**
     * These base attributes hide the iron golem's builder; max health 200 and attack damage 8 are
     * only defaults, because bindToTower and configureDreadspireSentinel overwrite both base
     * values.
     */
    public static AttributeSupplier.Builder m_28883_() {
        return IronGolem.m_28883_()
                .m_22268_(Attributes.f_22276_, 200.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22278_, 0.9D)
                .m_22268_(Attributes.f_22277_, 40.0D);
    }

    /**
     * Melee and every movement and look goal are gated on isAwake, so a dormant golem stands
     * still; the hurt-by target goal is not gated, but the per-tick step clears any target while
     * dormant.
     */
    protected void m_8099_() {
        f_21345_.m_25352_(1, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15D, true) {
            public boolean m_8036_() {
                return TowerGuardian.this.isAwake() && super.m_8036_();
            }

            public boolean m_8045_() {
                return TowerGuardian.this.isAwake() && super.m_8045_();
            }

            // Reach is half of each hitbox width plus 0.55, squared so it can be compared with
            // squared distance; widths of 1.4 and 0.6 give 0.7 + 0.3 + 0.55 = 1.55, which squares
            // to 2.4025.
            protected double m_6639_(LivingEntity target) {
                double reach = TowerGuardian.this.m_20205_() * 0.5D + target.m_20205_() * 0.5D + 0.55D;
                return reach * reach;
            }
        });
        f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.8D) {
            public boolean m_8036_() {
                return TowerGuardian.this.isAwake() && super.m_8036_();
            }
        });
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0F) {
            public boolean m_8036_() {
                return TowerGuardian.this.isAwake() && super.m_8036_();
            }
        });
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this) {
            public boolean m_8036_() {
                return TowerGuardian.this.isAwake() && super.m_8036_();
            }
        });
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    /**
     * These defaults describe a dormant, beam-less tier-1 golem until bindToTower or loading
     * writes the real values.
     */
    protected void m_8097_() {
        super.m_8097_();
        m_20088_().m_135372_(AWAKE, false);
        m_20088_().m_135372_(OVERDRIVE, false);
        m_20088_().m_135372_(CORE_BEAM_PHASE, 0);
        m_20088_().m_135372_(CORE_BEAM_ENABLED, false);
        m_20088_().m_135372_(CORE_BEAM_CHARGE_REMAINING, 0);
        m_20088_().m_135372_(CORE_BEAM_X, 0.0F);
        m_20088_().m_135372_(CORE_BEAM_Y, 0.0F);
        m_20088_().m_135372_(CORE_BEAM_Z, 0.0F);
        m_20088_().m_135372_(TOWER_TYPE, 1);
    }

    public boolean isAwake() {
        return m_20088_().m_135370_(AWAKE);
    }

    public boolean isOverdrive() {
        return m_20088_().m_135370_(OVERDRIVE);
    }

    public int getCoreBeamPhase() {
        return m_20088_().m_135370_(CORE_BEAM_PHASE);
    }

    public boolean hasCoreBeam() {
        return m_20088_().m_135370_(CORE_BEAM_ENABLED);
    }

    public int getCoreBeamChargeRemaining() {
        return m_20088_().m_135370_(CORE_BEAM_CHARGE_REMAINING);
    }

    /**
     * This is an offset from the beam origin, not an absolute position.
     */
    public Vec3 getCoreBeamOffset() {
        return new Vec3(
                m_20088_().m_135370_(CORE_BEAM_X),
                m_20088_().m_135370_(CORE_BEAM_Y),
                m_20088_().m_135370_(CORE_BEAM_Z));
    }

    public int getTowerType() {
        return m_20088_().m_135370_(TOWER_TYPE);
    }

    /**
     * Particles, sound and boss bar visibility happen only on the first call; every call, even
     * while already awake, refreshes the no-target and rage countdowns and retargets the given
     * player.
     */
    public void wakeUp(Player player) {
        if (!isAwake()) {
            this.m_20088_().m_135381_(AWAKE, true);
            this.bossBar.m_8321_(this.bossBarEnabled);
            this.m_5496_(ModSounds.GOLEM_AWAKEN.get(), 2.0F, 1.0F);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123809_, this.m_20185_(), this.m_20186_() + 1.2D, this.m_20189_(), 28, 0.9D, 0.8D, 0.9D, 0.2D);
            }
        }

        this.noTargetTicks = 90;
        this.rageTimer = 175;
        this.m_6710_(player);
    }

    /**
     * Clears combat state, heals to full health and resets every counter to its starting value, so
     * the next wake-up begins a fresh fight; the beam cooldown is raised to at least 80 ticks so
     * no beam can start right after waking.
     */
    private void returnToDormancy() {
        this.m_20088_().m_135381_(AWAKE, false);
        this.m_20088_().m_135381_(OVERDRIVE, false);
        this.bossBar.m_8321_(false);
        this.bossBar.m_6451_(BossEvent.BossBarColor.RED);
        this.m_6710_(null);
        this.f_21344_.m_26573_();
        this.m_21153_(this.m_21233_());
        this.noTargetTicks = 90;
        this.fireballTimer = -40;
        this.rageTimer = 175;
        this.smashArmed = false;
        this.leftGroundAfterJump = false;
        this.coreBeamChargeTicks = 0;
        this.m_20088_().m_135381_(CORE_BEAM_CHARGE_REMAINING, 0);
        this.coreBeamDisplayTicks = 0;
        this.m_20088_().m_135381_(CORE_BEAM_PHASE, 0);
        this.coreBeamCooldown = Math.max(this.coreBeamCooldown, 80);
    }

    /**
     * The tier is clamped to 1–7 before anything uses it: tier 3 gives 300 max health, 10 attack
     * damage and 8 reward pairs, and a tier of 9 is treated as 7 (500, 14 and 12). The beam is
     * enabled when a roll of 0–99 falls below the configured percent, so 0 never enables it and
     * 100 always does; the first cooldown is 100–220 ticks. Health is filled to the new maximum at
     * the end.
     */
    public void bindToTower(BlockPos base, int height, int classicTowerType, boolean canCollapse, BlockPos wakeChest) {
        this.towerBase = base.m_7949_();
        this.guardianChest = wakeChest.m_7949_();
        this.towerHeight = height;
        this.towerType = Math.max(1, Math.min(7, classicTowerType));
        this.m_20088_().m_135381_(TOWER_TYPE, this.towerType);
        this.towerCanCollapse = canCollapse;
        this.rewardPairs = 5 + this.towerType;
        this.setCoreBeamEnabled(this.f_19796_.m_188503_(100) < ClassicTowersConfig.GUARDIAN_CORE_BEAM_CHANCE_PERCENT.get());
        this.coreBeamCooldown = 100 + this.f_19796_.m_188503_(121);

        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(150.0D + 50.0D * this.towerType);
        }
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(7.0D + this.towerType);
        }

        this.m_21153_(this.m_21233_());
    }

    /**
     * Reuses bindToTower with height 0, no collapse and the base as the watched position, then
     * overrides its results: no boss bar, no rewards, no beam, and its own stats. Tier 4 gives 90
     * + 4 × 18 = 162 health and 6 + 4 × 0.65 = 8.6 damage. The stat formula caps the tier at 10
     * (270 and 12.5), while the stored tower type caps it at 7. Persistence is required so the
     * golem is not despawned.
     */
    public void configureDreadspireSentinel(BlockPos base, int difficultyTier) {
        int towerTier = Math.max(1, Math.min(7, difficultyTier));
        bindToTower(base, 0, towerTier, false, base);
        // Stores a persistent boolean flag on the entity; this class never reads it.
        this.getPersistentData().m_128379_("steve_ignore_boss_tracking", true);
        this.bossBarEnabled = false;
        this.bossBar.m_8321_(false);
        this.setRewardPairs(0);
        this.setCoreBeamEnabled(false);
        double health = 90.0D + Math.min(10, difficultyTier) * 18.0D;
        double damage = 6.0D + Math.min(10, difficultyTier) * 0.65D;
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(health);
        }
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(damage);
        }
        this.m_21153_((float) health);
        this.m_21530_();
    }

    /**
     * Visibility needs both this flag and the awake state, so enabling the bar on a dormant golem
     * keeps it hidden until wakeUp.
     */
    protected void setBossBarEnabled(boolean enabled) {
        this.bossBarEnabled = enabled;
        this.bossBar.m_8321_(enabled && this.isAwake());
    }

    /**
     * A negative count becomes 0, which also suppresses the bonus stack dropped on death.
     */
    protected void setRewardPairs(int count) {
        this.rewardPairs = Math.max(0, count);
    }

    /**
     * Disabling also clears any charge or display and resets the synched phase to 0, so clients
     * stop showing a beam; the cooldown is left unchanged.
     */
    protected void setCoreBeamEnabled(boolean enabled) {
        this.coreBeamEnabled = enabled;
        this.m_20088_().m_135381_(CORE_BEAM_ENABLED, enabled);
        if (!enabled) {
            this.coreBeamChargeTicks = 0;
            this.m_20088_().m_135381_(CORE_BEAM_CHARGE_REMAINING, 0);
            this.coreBeamDisplayTicks = 0;
            this.m_20088_().m_135381_(CORE_BEAM_PHASE, 0);
        }
    }

    /**
     * Keeps the boss bar title in step with the custom name, falling back to the translated
     * default title when the name is cleared.
     */
    public void m_6593_(Component name) {
        super.m_6593_(name);
        this.bossBar.m_6456_(name == null ? Component.m_237115_("entity.classictowers.tower_guardian") : name);
    }

    /**
     * Returns true for the stored position or its east neighbour, and false before any position is
     * set.
     */
    public boolean isGuardianChest(BlockPos pos) {
        if (this.guardianChest == null) {
            return false;
        }
        return pos.equals(this.guardianChest) || pos.equals(this.guardianChest.m_122029_());
    }

    /**
     * After a landed melee hit, the target is also pushed upward by 0.75 and an entity event is
     * broadcast.
     */
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit) {
            target.m_5997_(0.0D, 0.75D, 0.0D);
            this.m_9236_().m_7605_(this, (byte) 4);
        }
        return hit;
    }

    /**
     * A dormant golem makes no ambient sound.
     */
    protected SoundEvent m_7515_() {
        return this.isAwake() ? ModSounds.GOLEM_AMBIENT.get() : null;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.GOLEM_HURT.get();
    }

    protected SoundEvent m_5592_() {
        return ModSounds.GOLEM_DEATH.get();
    }

    /**
     * A player-caused hit wakes the golem before the damage is applied, so it wakes even if the
     * damage itself is then rejected; other damage sources never wake it.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof Player player) {
            this.wakeUp(player);
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Runs all combat on the server in a fixed order each tick: boss bar progress, the dormant
     * block check, the dormant freeze, overdrive, target upkeep, and then the core beam, which may
     * consume the tick before the fireball, rage and special attacks run.
     */
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Progress is the health fraction; for example, 150 of 300 health shows half the bar.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());

        // The block check runs before the freeze, so a golem it wakes skips the freeze and fights
        // on the same tick.
        if (!this.isAwake()) {
            this.checkForMissingGuardianChest();
        }

        if (!this.isAwake()) {
            // While dormant the golem stops navigating, drops any target and zeroes its horizontal
            // motion, but keeps vertical motion so it can still fall.
            this.f_21344_.m_26573_();
            this.m_6710_(null);
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }

        this.updateOverdrive();

        LivingEntity target = this.m_5448_();
        // With no live target, the nearest player within 40 blocks is adopted if not in creative
        // mode and in line of sight. Otherwise the countdown ticks, and the golem only sleeps once
        // the count is used up while standing on the ground, so the counter can go below zero
        // while airborne.
        if (target == null || !target.m_6084_()) {
            Player replacement = this.m_9236_().m_45930_(this, 40.0D);
            if (replacement != null && !replacement.m_7500_() && this.m_142582_(replacement)) {
                this.m_6710_(replacement);
                this.noTargetTicks = 90;
            } else if (--this.noTargetTicks <= 0 && this.m_20096_()) {
                this.returnToDormancy();
            }
            return;
        }

        this.noTargetTicks = 90;
        // A rage jump's takeoff is recorded even on ticks the core beam takes over.
        if (this.smashArmed && !this.m_20096_()) {
            this.leftGroundAfterJump = true;
        }
        // While a beam is charging or displaying, the fireball, rage and special attacks are all
        // skipped for that tick.
        if (this.tickCoreBeam(target)) {
            return;
        }

        // Subclasses can override the two checks below to switch off the stock attacks, and can
        // override tickSpecialAttacks to add new ones.
        if (this.usesClassicFireball()) {
            this.tickFireball(target);
        }
        if (this.usesClassicRageAttack()) {
            this.tickRageAttack(target);
        }
        this.tickSpecialAttacks(target);
    }

    /**
     * Polled every 10 ticks. If either watched position no longer holds the expected block, the
     * nearest player within 32 blocks wakes the golem unless that player is in creative or
     * spectator mode; with no such player nothing happens and the check repeats 10 ticks later.
     */
    private void checkForMissingGuardianChest() {
        if (this.guardianChest == null || this.f_19797_ % 10 != 0) {
            return;
        }

        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        boolean westIntact = serverLevel.m_8055_(this.guardianChest).m_60713_(Blocks.f_50087_);
        boolean eastIntact = serverLevel.m_8055_(this.guardianChest.m_122029_()).m_60713_(Blocks.f_50087_);
        if (westIntact && eastIntact) {
            return;
        }

        Player nearby = serverLevel.m_45930_(this, 32.0D);
        if (nearby != null && !nearby.m_7500_() && !nearby.m_5833_()) {
            this.wakeUp(nearby);
        }
    }

    protected boolean usesClassicFireball() {
        return true;
    }

    protected boolean usesClassicRageAttack() {
        return true;
    }

    /**
     * Called on each awake tick with a live target that the beam does not consume; it is empty
     * here.
     */
    protected void tickSpecialAttacks(LivingEntity target) {
    }

    /**
     * Overdrive holds while health is at most half of max (150 of 300) and reacts only when that
     * changes. Entering it turns the bar purple, plays effects, lifts the fireball timer to at
     * least 0 so the next shot is due within 20 ticks, and caps the rage countdown at 120. Leaving
     * it only restores the red bar, for example after the rage landing heals the golem above half.
     */
    private void updateOverdrive() {
        boolean shouldOverdrive = this.m_21223_() <= this.m_21233_() * 0.5F;
        if (shouldOverdrive == this.isOverdrive()) {
            return;
        }

        this.m_20088_().m_135381_(OVERDRIVE, shouldOverdrive);
        this.bossBar.m_6451_(shouldOverdrive ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.RED);
        if (shouldOverdrive && this.m_9236_() instanceof ServerLevel serverLevel) {
            this.m_5496_(SoundEvents.f_12376_, 2.0F, 0.6F);
            serverLevel.m_8767_(ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 1.4D, this.m_20189_(), 36, 0.8D, 1.0D, 0.8D, 0.08D);
            this.fireballTimer = Math.max(this.fireballTimer, 0);
            this.rageTimer = Math.min(this.rageTimer, 120);
        }
    }

    /**
     * Fires at timer 20, from 80% of the golem's height toward the target's eyes. Resetting to -40
     * gives a 60-tick cycle, or -20 and a 40-tick cycle in overdrive; the charge sound at 10 falls
     * inside either cycle.
     */
    private void tickFireball(LivingEntity target) {
        this.fireballTimer++;
        if (this.fireballTimer == 10) {
            this.m_5496_(ModSounds.GOLEM_CHARGE.get(), 1.5F, 1.0F);
        }
        if (this.fireballTimer < 20) {
            return;
        }

        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20188_() - (this.m_20186_() + this.m_20206_() * 0.8D);
        double dz = target.m_20189_() - this.m_20189_();
        LargeFireball fireball = new LargeFireball(this.m_9236_(), this, dx, dy, dz, 1);
        fireball.m_6034_(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.8D, this.m_20189_());
        this.m_9236_().m_7967_(fireball);
        this.fireballTimer = this.isOverdrive() ? -20 : -40;
    }

    /**
     * Returns true when the beam owns this tick. The beam moves through cooldown, charge start,
     * charge and display; a charge starts only once the cooldown is spent and the target is 6 to
     * 48 blocks away and visible, and the golem holds still while charging or displaying.
     */
    private boolean tickCoreBeam(LivingEntity target) {
        if (!this.coreBeamEnabled) {
            return false;
        }

        // The synched phase drops to 0 on the last display tick; the cooldown set at firing only
        // starts counting after the display ends.
        if (this.coreBeamDisplayTicks > 0) {
            this.coreBeamDisplayTicks--;
            this.f_21344_.m_26573_();
            if (this.coreBeamDisplayTicks == 0) {
                this.m_20088_().m_135381_(CORE_BEAM_PHASE, 0);
            }
            return true;
        }

        if (this.coreBeamChargeTicks > 0) {
            this.coreBeamChargeTicks--;
            this.m_20088_().m_135381_(CORE_BEAM_CHARGE_REMAINING, this.coreBeamChargeTicks);

            // The aim follows the target until 9 ticks remain and then freezes, so the shot goes
            // where the target stood 9 ticks before firing.
            if (this.coreBeamChargeTicks > 8 && target.m_6084_()) {
                this.coreBeamAimX = target.m_20185_();
                this.coreBeamAimY = target.m_20188_();
                this.coreBeamAimZ = target.m_20189_();
                this.syncCoreBeam(new Vec3(this.coreBeamAimX, this.coreBeamAimY, this.coreBeamAimZ).m_82546_(this.coreBeamOrigin()), 1);
            }

            this.m_21573_().m_26573_();
            // The golem keeps looking at the aim point even after it freezes, turning at most 35
            // degrees per tick.
            this.m_21563_().m_24950_(this.coreBeamAimX, this.coreBeamAimY, this.coreBeamAimZ, 35.0F, 35.0F);

            // Core particles appear on every fourth remaining tick.
            if (this.m_9236_() instanceof ServerLevel serverLevel && this.coreBeamChargeTicks % 4 == 0) {
                Vec3 core = this.coreBeamOrigin();
                serverLevel.m_8767_(ParticleTypes.f_175830_, core.f_82479_, core.f_82480_, core.f_82481_, 3, 0.18D, 0.18D, 0.18D, 0.02D);
            }
            if (this.coreBeamChargeTicks == 0) {
                this.fireCoreBeam();
            }
            return true;
        }

        if (this.coreBeamCooldown > 0) {
            this.coreBeamCooldown--;
            return false;
        }

        double distance = this.m_20270_(target);
        if (distance < 6.0D || distance > CORE_BEAM_RANGE || !this.m_142582_(target)) {
            return false;
        }

        this.coreBeamAimX = target.m_20185_();
        this.coreBeamAimY = target.m_20188_();
        this.coreBeamAimZ = target.m_20189_();
        // The charge length comes from config, and the charge sound plays once here rather than on
        // each charge tick.
        this.coreBeamChargeTicks = ClassicTowersConfig.GUARDIAN_CORE_BEAM_CHARGE_TICKS.get();
        this.m_20088_().m_135381_(CORE_BEAM_CHARGE_REMAINING, this.coreBeamChargeTicks);
        this.syncCoreBeam(new Vec3(this.coreBeamAimX, this.coreBeamAimY, this.coreBeamAimZ).m_82546_(this.coreBeamOrigin()), 1);
        this.m_5496_(ModSounds.CORE_BEAM_CHARGE.get(), 2.3F, 1.0F);
        return true;
    }

    /**
     * The origin sits 0.12 below eye height, moved 0.48 blocks toward the aim point. If the aim
     * point is within about 0.03 blocks of that eye point (length squared under 0.001), the eye
     * point itself is used, because there is no direction to normalise.
     */
    private Vec3 coreBeamOrigin() {
        Vec3 eyeCenter = new Vec3(this.m_20185_(), this.m_20188_() - 0.12D, this.m_20189_());
        Vec3 towardAim = new Vec3(this.coreBeamAimX, this.coreBeamAimY, this.coreBeamAimZ).m_82546_(eyeCenter);
        return towardAim.m_82556_() < 0.001D ? eyeCenter : eyeCenter.m_82549_(towardAim.m_82541_().m_82490_(0.48D));
    }

    /**
     * Callers pass the origin-to-aim vector in phase 1 and the clipped segment in phase 2.
     */
    private void syncCoreBeam(Vec3 offset, int phase) {
        this.m_20088_().m_135381_(CORE_BEAM_X, (float) offset.f_82479_);
        this.m_20088_().m_135381_(CORE_BEAM_Y, (float) offset.f_82480_);
        this.m_20088_().m_135381_(CORE_BEAM_Z, (float) offset.f_82481_);
        this.m_20088_().m_135381_(CORE_BEAM_PHASE, phase);
    }

    /**
     * Casts the beam from the origin toward the frozen aim point for up to 48 blocks, stopping at
     * the first block collider and ignoring fluids. A zero-length result only starts the plain
     * cooldown, with no display. Otherwise the beam is shown for the configured duration,
     * particles are spread along it, and each matching player close enough to the segment is
     * damaged.
     */
    private void fireCoreBeam() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 start = this.coreBeamOrigin();
        Vec3 direction = new Vec3(this.coreBeamAimX, this.coreBeamAimY, this.coreBeamAimZ).m_82546_(start);
        if (direction.m_82556_() < 0.001D) {
            return;
        }
        direction = direction.m_82541_();
        Vec3 intendedEnd = start.m_82549_(direction.m_82490_(CORE_BEAM_RANGE));
        HitResult blockHit = this.m_9236_().m_45547_(new ClipContext(start, intendedEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // A miss keeps the full 48-block end; a hit cuts the beam at the hit location, and the
        // damage test below uses that shortened segment.
        Vec3 end = blockHit.m_6662_() == HitResult.Type.MISS ? intendedEnd : blockHit.m_82450_();
        Vec3 segment = end.m_82546_(start);
        double segmentLengthSqr = segment.m_82556_();
        if (segmentLengthSqr < 0.001D) {
            this.coreBeamCooldown = ClassicTowersConfig.GUARDIAN_CORE_BEAM_COOLDOWN_SECONDS.get() * 20;
            this.m_20088_().m_135381_(CORE_BEAM_PHASE, 0);
            return;
        }

        this.syncCoreBeam(segment, 2);
        this.coreBeamDisplayTicks = ClassicTowersConfig.GUARDIAN_CORE_BEAM_DURATION_TICKS.get();
        this.m_5496_(SoundEvents.f_215771_, 3.0F, 1.25F);

        double beamLength = segment.m_82553_();
        for (double distance = 0.0D; distance <= beamLength; distance += 0.7D) {
            Vec3 point = start.m_82549_(direction.m_82490_(distance));
            serverLevel.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.0D);
            // This marks every third 0.7-block step: 0, 2.1, 4.2 and so on.
            if (Math.round(distance * 10.0D) % 21 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }

        // Candidates come from the box spanning the segment, grown by 1.25 on each side and
        // filtered to living players not in creative or spectator mode; the exact test follows.
        AABB beamArea = new AABB(start, end).m_82400_(1.25D);
        for (Player player : this.m_9236_().m_6443_(Player.class, beamArea, player -> player.m_6084_() && !player.m_7500_() && !player.m_5833_())) {
            Vec3 center = player.m_20191_().m_82399_();
            // Projects the player's box center onto the segment and clamps it to the ends, so a
            // player beside the start or past the end is measured to that endpoint. A player 0.6
            // wide is hit within 0.75 + 0.3 = 1.05 blocks, compared as squares (1.1025).
            double projection = center.m_82546_(start).m_82526_(segment) / segmentLengthSqr;
            projection = Math.max(0.0D, Math.min(1.0D, projection));
            Vec3 nearest = start.m_82549_(segment.m_82490_(projection));
            double hitRadius = 0.75D + player.m_20205_() * 0.5D;
            if (nearest.m_82557_(center) <= hitRadius * hitRadius) {
                // Damage comes from config and counts as a mob attack by the golem; the push
                // follows the beam horizontally at 1.2 times its unit direction, plus 0.25 upward.
                player.m_6469_(this.m_269291_().m_269333_(this), ClassicTowersConfig.GUARDIAN_CORE_BEAM_DAMAGE.get().floatValue());
                player.m_5997_(direction.f_82479_ * 1.2D, 0.25D, direction.f_82481_ * 1.2D);
            }
        }

        // The cooldown after a shot is the configured seconds times 20 plus 0–80 ticks; for
        // example, 10 seconds gives 200 to 280 ticks.
        this.coreBeamCooldown = ClassicTowersConfig.GUARDIAN_CORE_BEAM_COOLDOWN_SECONDS.get() * 20 + this.f_19796_.m_188503_(81);
    }

    /**
     * While armed, the golem waits for takeoff and then touchdown. Otherwise the countdown drops
     * by 2 on each tick the target is at least 6 blocks away (squared distance 36) or more than
     * 0.3 below the golem, and snaps back to 175, or 120 in overdrive, on any other tick. From 175
     * a launch takes 88 unbroken ticks, and from 120 it takes 60.
     */
    private void tickRageAttack(LivingEntity target) {
        if (this.smashArmed) {
            if (!this.m_20096_()) {
                this.leftGroundAfterJump = true;
            }
            if (this.leftGroundAfterJump && this.m_20096_()) {
                this.performRageLanding(target);
            }
            return;
        }

        boolean targetFarOrBelow = this.m_20280_(target) >= 36.0D || (this.m_20186_() - target.m_20186_()) > 0.3D;
        this.rageTimer = targetFarOrBelow ? this.rageTimer - 2 : (this.isOverdrive() ? 120 : 175);
        if (this.rageTimer > 0) {
            return;
        }

        this.m_5496_(ModSounds.GOLEM_SPECIAL.get(), 2.0F, 1.0F);
        this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.9D, 0.0D));
        this.f_19812_ = true;
        this.smashArmed = true;
        this.leftGroundAfterJump = false;
    }

    /**
     * Heals 20 if at or below half health, which can lift the golem out of overdrive (145 of 300
     * becomes 165). With terrain damage enabled in config it explodes with power 4 just below its
     * feet; otherwise only a living target takes 3.5 damage. Either way the rage countdown
     * restarts.
     */
    private void performRageLanding(LivingEntity target) {
        if (this.m_21223_() <= this.m_21233_() * 0.5F) {
            this.m_5634_(20.0F);
        }
        if (ClassicTowersConfig.GUARDIAN_TERRAIN_DAMAGE.get()) {
            this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_() - 0.3D, this.m_20189_(), 4.0F, Level.ExplosionInteraction.MOB);
        } else if (target.m_6084_()) {
            target.m_6469_(this.m_269291_().m_269333_(this), 3.5F);
        }
        this.rageTimer = this.isOverdrive() ? 120 : 175;
        this.smashArmed = false;
        this.leftGroundAfterJump = false;
    }

    /**
     * Players are added to and removed from the boss bar as they start and stop tracking the
     * golem; whether they see it still depends on the bar's visibility.
     */
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossBar.m_6543_(player);
    }

    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    /**
     * Runs only on the server. Each reward pair drops two one-item stacks, and any nonzero count
     * adds one more stack of 8 to 11 blocks. The collapse is announced to every player and
     * scheduled only when the tower may collapse, a base is known, its height is positive and
     * collapse is enabled in config, so a sentinel (height 0, no collapse) never triggers it.
     */
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_) {
            for (int i = 0; i < this.rewardPairs; i++) {
                this.m_19983_(new ItemStack(Items.f_42415_));
                this.m_19983_(new ItemStack(Items.f_42451_));
            }
            if (this.rewardPairs > 0) {
                this.m_19983_(new ItemStack(Blocks.f_50129_, 8 + this.f_19796_.m_188503_(4)));
            }
            if (this.towerCanCollapse && this.towerBase != null && this.towerHeight > 0 && ClassicTowersConfig.COLLAPSE_ENABLED.get()) {
                this.m_20194_().m_6846_().m_240416_(Component.m_237115_("message.classictowers.collapse_warning"), false);
                CollapseManager.schedule((ServerLevel) this.m_9236_(), this.towerBase, this.towerHeight, ClassicTowersConfig.COLLAPSE_DELAY_TICKS.get());
            }
        }
        super.m_6667_(source);
    }

    /**
     * Positions are stored as packed longs, and the base and height are written together only when
     * a base exists. The saved offset is the synched float copy, not a recomputed one.
     * DormancyRulesVersion marks saves made under the current wake rules.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.towerBase != null) {
            tag.m_128356_("TowerBase", this.towerBase.m_121878_());
            tag.m_128405_("TowerHeight", this.towerHeight);
        }
        if (this.guardianChest != null) {
            tag.m_128356_("GuardianChest", this.guardianChest.m_121878_());
        }
        tag.m_128405_("TowerType", this.towerType);
        tag.m_128405_("RewardPairs", this.rewardPairs);
        tag.m_128379_("Awake", this.isAwake());
        tag.m_128405_("NoTargetTicks", this.noTargetTicks);
        tag.m_128405_("FireballTimer", this.fireballTimer);
        tag.m_128405_("RageTimer", this.rageTimer);
        tag.m_128379_("SmashArmed", this.smashArmed);
        tag.m_128379_("LeftGroundAfterJump", this.leftGroundAfterJump);
        tag.m_128379_("TowerCanCollapse", this.towerCanCollapse);
        tag.m_128379_("Overdrive", this.isOverdrive());
        tag.m_128379_("CoreBeamEnabled", this.coreBeamEnabled);
        tag.m_128379_("BossBarEnabled", this.bossBarEnabled);
        tag.m_128405_("CoreBeamCooldown", this.coreBeamCooldown);
        tag.m_128405_("CoreBeamChargeTicks", this.coreBeamChargeTicks);
        tag.m_128405_("CoreBeamDisplayTicks", this.coreBeamDisplayTicks);
        tag.m_128347_("CoreBeamAimX", this.coreBeamAimX);
        tag.m_128347_("CoreBeamAimY", this.coreBeamAimY);
        tag.m_128347_("CoreBeamAimZ", this.coreBeamAimZ);
        Vec3 savedBeamOffset = this.getCoreBeamOffset();
        tag.m_128347_("CoreBeamOffsetX", savedBeamOffset.f_82479_);
        tag.m_128347_("CoreBeamOffsetY", savedBeamOffset.f_82480_);
        tag.m_128347_("CoreBeamOffsetZ", savedBeamOffset.f_82481_);
        tag.m_128405_("DormancyRulesVersion", 1);
    }

    /**
     * Missing keys fall back to the same starting values as a fresh golem; towerCanCollapse and
     * bossBarEnabled default to true when absent.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        boolean legacyActivationRules = !tag.m_128441_("DormancyRulesVersion");

        if (tag.m_128441_("TowerBase")) {
            this.towerBase = BlockPos.m_122022_(tag.m_128454_("TowerBase"));
            this.towerHeight = tag.m_128451_("TowerHeight");
        }
        if (tag.m_128441_("GuardianChest")) {
            this.guardianChest = BlockPos.m_122022_(tag.m_128454_("GuardianChest"));
        }
        this.towerType = tag.m_128441_("TowerType") ? tag.m_128451_("TowerType") : 1;
        // The field keeps the stored value, but the synched copy is clamped to 1–7; reward pairs
        // default to 5 plus the type.
        this.m_20088_().m_135381_(TOWER_TYPE, Math.max(1, Math.min(7, this.towerType)));
        this.rewardPairs = tag.m_128441_("RewardPairs") ? tag.m_128451_("RewardPairs") : 5 + this.towerType;
        this.m_20088_().m_135381_(AWAKE, tag.m_128471_("Awake"));
        this.noTargetTicks = tag.m_128441_("NoTargetTicks") ? tag.m_128451_("NoTargetTicks") : 90;
        this.fireballTimer = tag.m_128441_("FireballTimer") ? tag.m_128451_("FireballTimer") : -40;
        this.rageTimer = tag.m_128441_("RageTimer") ? tag.m_128451_("RageTimer") : 175;
        this.smashArmed = tag.m_128471_("SmashArmed");
        this.leftGroundAfterJump = tag.m_128471_("LeftGroundAfterJump");
        this.towerCanCollapse = !tag.m_128441_("TowerCanCollapse") || tag.m_128471_("TowerCanCollapse");
        this.m_20088_().m_135381_(OVERDRIVE, tag.m_128471_("Overdrive"));
        this.setCoreBeamEnabled(tag.m_128471_("CoreBeamEnabled"));
        this.bossBarEnabled = !tag.m_128441_("BossBarEnabled") || tag.m_128471_("BossBarEnabled");
        this.coreBeamCooldown = tag.m_128441_("CoreBeamCooldown") ? tag.m_128451_("CoreBeamCooldown") : 100;
        this.coreBeamChargeTicks = tag.m_128451_("CoreBeamChargeTicks");
        this.m_20088_().m_135381_(CORE_BEAM_CHARGE_REMAINING, this.coreBeamChargeTicks);
        this.coreBeamDisplayTicks = tag.m_128451_("CoreBeamDisplayTicks");
        this.coreBeamAimX = tag.m_128459_("CoreBeamAimX");
        this.coreBeamAimY = tag.m_128459_("CoreBeamAimY");
        this.coreBeamAimZ = tag.m_128459_("CoreBeamAimZ");
        // A running display reuses the saved segment offset in phase 2, a running charge
        // recomputes the origin-to-aim vector in phase 1, and anything else is idle.
        if (this.coreBeamDisplayTicks > 0) {
            this.syncCoreBeam(new Vec3(tag.m_128459_("CoreBeamOffsetX"), tag.m_128459_("CoreBeamOffsetY"), tag.m_128459_("CoreBeamOffsetZ")), 2);
        } else if (this.coreBeamChargeTicks > 0) {
            this.syncCoreBeam(new Vec3(this.coreBeamAimX, this.coreBeamAimY, this.coreBeamAimZ).m_82546_(this.coreBeamOrigin()), 1);
        } else {
            this.m_20088_().m_135381_(CORE_BEAM_PHASE, 0);
        }
        // Saves without a watched position get one derived from the base: base (0, 64, 0) with
        // height 40 gives (-1, 104, 3), or (-1, 66, 3) for a tower that cannot collapse.
        if (this.guardianChest == null && this.towerBase != null) {
            this.guardianChest = this.towerBase.m_7918_(-1, this.towerCanCollapse ? this.towerHeight : 2, 3);
        }
        // Saves without DormancyRulesVersion are forced dormant, out of overdrive and to full
        // health, whatever their Awake flag says.
        if (legacyActivationRules) {
            this.m_20088_().m_135381_(AWAKE, false);
            this.m_20088_().m_135381_(OVERDRIVE, false);
            this.m_21153_(this.m_21233_());
        }
        // Bar visibility and color are rebuilt from the loaded state, because the constructor left
        // the bar hidden and red.
        this.bossBar.m_8321_(this.bossBarEnabled && this.isAwake());
        this.bossBar.m_6451_(this.isOverdrive() ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.RED);

        if (this.m_8077_()) {
            this.bossBar.m_6456_(this.m_5446_());
        }
    }
}
