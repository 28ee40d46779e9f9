// Stand-in for the host (Minecraft/Forge), not the real game: living entity (health, attributes, effects, damage, death).
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        DefaultAttributes.getSupplier(type).hostValues()
                .forEach((a, v) -> attributes.put(a, new AttributeInstance(v)));
        health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    protected double attributeValue(Attribute attribute, double fallback) {
        AttributeInstance i = attributes.get(attribute);
        return i == null ? fallback : i.getValue();
    }

    public float m_21223_() {
        return health;
    }

    public float m_21233_() {
        return (float) attributeValue(Attributes.f_22276_, 20.0);
    }

    public void m_21153_(float health) {
        this.health = Math.max(0, Math.min(m_21233_(), health));
    }

    public void m_5634_(float amount) {
        if (health > 0) {
            m_21153_(health + amount);
        }
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTime;
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_() || m_20280_(other) > 128 * 128) {
            return false;
        }
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // damage: plain subtraction; death at 0 health
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || dead || !m_6084_()) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) {
            // The host forgets this attacker once it dies or 100 ticks pass; this stub keeps it
            // until the next living attacker.
            lastHurtByMob = attacker;
            lastHurtByMobTime = f_19797_;
        }
        // The host applies armor, enchantments and a short invulnerability window after each hit;
        // here the full amount comes straight off health.
        m_21153_(health - amount);
        if (health <= 0) {
            m_5496_(m_5592_(), 1.0F, 1.0F);
            m_6667_(source);
        } else {
            m_5496_(m_7975_(source), 1.0F, 1.0F);
        }
        return true;
    }

    // death: the dead entity is removed (players stay, dead, until respawned by the game)
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) {
            return;
        }
        dead = true;
        health = 0;
        if (!(this instanceof Player)) {
            // The host keeps a dead mob until its death timer reaches 20 ticks before removing it;
            // here it is removed at once.
            m_146870_();
        }
    }

    public boolean m_7327_(Entity target) {
        return false;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.effect());
        // a weaker one, or an equal one that ends no later, does not replace the effect present
        if (old != null && (old.amplifier() > effect.amplifier()
                || old.amplifier() == effect.amplifier() && old.duration() >= effect.duration())) {
            // The host keeps a weaker but longer effect hidden underneath, to apply when the
            // stronger one ends; here it is dropped.
            return false;
        }
        effects.put(effect.effect(), effect);
        return true;
    }

    public Collection<MobEffectInstance> hostEffects() {
        return effects.values();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_6084_()) {
            m_8107_();
        }
    }

    // AI step: effects count down, server AI (mobs), then movement
    public void m_8107_() {
        effects.values().removeIf(MobEffectInstance::tickDown);
        if (!m_9236_().f_46443_) {
            hostServerAiStep();
        }
        hostMove();
    }

    protected void hostServerAiStep() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128347_("Health", health);
        CompoundTag attrs = new CompoundTag();
        attributes.forEach((a, i) -> attrs.m_128347_(a.toString(), i.getValue()));
        tag.m_128365_("Attributes", attrs);
        tag.m_128365_("Effects", MobEffectInstance.hostSave(effects.values()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        CompoundTag attrs = tag.m_128469_("Attributes");
        attributes.forEach((a, i) -> {
            if (attrs.m_128441_(a.toString())) {
                i.m_22100_(attrs.m_128459_(a.toString()));
            }
        });
        if (tag.m_128441_("Health")) {
            m_21153_((float) tag.m_128459_("Health"));
        }
        effects.clear();
        MobEffectInstance.hostLoad(tag.m_128469_("Effects")).forEach(this::m_7292_);
    }
}
