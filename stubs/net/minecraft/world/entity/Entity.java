// Stand-in for the host (Minecraft/Forge), not the real game: base entity (position, motion, data, saving).
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static long created;
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid;
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_;
    public int f_19797_;
    public boolean f_19812_;
    private double x, y, z;
    private Vec3 motion = new Vec3(0, 0, 0);
    private boolean onGround, removed;
    private Component customName;
    private CompoundTag persistentData;
    private final Set<ServerPlayer> seenBy = new LinkedHashSet<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        long n = ++created;
        // The host gives each entity a random UUID and an unpredictably seeded random source; here
        // both come from a running count of created entities.
        this.uuid = new UUID(0x5EEDL, n);
        this.f_19796_ = RandomSource.m_216335_(n * 0x9E3779B97F4A7C15L);
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected void m_8097_() {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    // tick: age, then (server) update which players see this entity
    public void m_8119_() {
        f_19797_++;
        if (level instanceof ServerLevel sl && !(this instanceof Player)) {
            for (ServerPlayer p : sl.m_6907_()) {
                boolean near = !p.m_213877_() && p.m_20280_(this) <= Math.pow(type.trackingRange * 16, 2);
                if (near && seenBy.add(p)) {
                    m_6457_(p);
                } else if (!near && seenBy.remove(p)) {
                    m_6452_(p);
                }
            }
        }
    }

    // plain physics: gravity, move by motion, ground contact on non-air blocks, friction
    protected void hostMove() {
        double dx = motion.f_82479_, dy = motion.f_82480_, dz = motion.f_82481_;
        if (!onGround) {
            dy -= 0.08;
        }
        double oldY = y;
        x += dx;
        z += dz;
        y += dy;
        onGround = false;
        if (dy <= 0) {
            for (int by = (int) Math.floor(oldY - 1e-3); by >= (int) Math.floor(y - 1e-3); by--) {
                if (!level.m_8055_(BlockPos.m_274561_(x, by, z)).m_60795_()) {
                    y = by + 1;
                    dy = 0;
                    onGround = true;
                    break;
                }
            }
        }
        double f = onGround ? 0.6 : 0.91;
        motion = new Vec3(dx * f, dy * 0.98, dz * f);
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    public UUID m_20148_() {
        return uuid;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20188_() {
        return y + m_20206_() * 0.85;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public float m_20205_() {
        return type.width;
    }

    public float m_20206_() {
        return type.height;
    }

    public AABB m_20191_() {
        double w = m_20205_() / 2;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        // The host also applies the yaw and pitch; here they are ignored.
        m_6034_(x, y, z);
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_20256_(Vec3 motion) {
        this.motion = motion;
    }

    public void m_20334_(double x, double y, double z) {
        motion = new Vec3(x, y, z);
    }

    public void m_5997_(double x, double y, double z) {
        motion = motion.m_82520_(x, y, z);
        f_19812_ = true;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }

    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (sound != null) {
            // The host skips silent entities and uses the entity's own sound category; here every
            // sound plays as HOSTILE.
            level.m_6263_((Player) null, x, y, z, sound, SoundSource.HOSTILE, volume, pitch);
        }
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public Component m_5446_() {
        return customName != null ? customName : Component.m_237115_(type.descriptionId());
    }

    /**
     * The host stores invisibility in a shared entity flag; this stub keeps nothing.
     */
    public void m_20340_(boolean visible) {
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
        for (ServerPlayer p : seenBy.toArray(new ServerPlayer[0])) {
            seenBy.remove(p);
            m_6452_(p);
        }
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public void m_6457_(ServerPlayer player) {
    }

    public void m_6452_(ServerPlayer player) {
    }

    public ItemEntity m_19983_(ItemStack stack) {
        // The host returns null for an empty stack or on the client and sets a pickup delay; this
        // stub always spawns the item.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        if (customName != null) {
            // The host saves the name as a JSON text component; only its plain string is kept
            // here.
            tag.m_128359_("CustomName", customName.getString());
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        if (tag.m_128441_("CustomName")) {
            // a key with no translation renders as itself
            m_6593_(Component.m_237115_(tag.m_128461_("CustomName")));
        }
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData").m_6426_();
        }
        m_7378_(tag);
    }
}
