// Plain stand-in for Minecraft's LivingEntity: health, hurt with invulnerability ticks, death, effects, attributes,
// items in hand, line of sight, and walking physics (gravity, friction, block collision).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new HashMap<>();
    private float health;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private int lastHurtByMobTimestamp;
    private int lastHurtMobTimestamp;
    private DamageSource lastDamageSource;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.put(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_, type.maxHealth));
        health = m_21233_();
    }

    /** getHealth, setHealth (kept between 0 and the max), getMaxHealth */
    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }

    public float m_21233_() {
        return (float) m_21051_(Attributes.f_22276_).m_22135_();
    }

    /** getAttribute: null for an attribute this entity does not have */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    /**
     * hurt: a hit sets invulnerableTime to 20; while it is above 10, only a harder hit lands, and only its excess
     * over the last one. Health reaching 0 kills and removes the entity.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            health = Math.max(0.0F, health - (amount - lastHurt));
        } else {
            f_19802_ = 20;
            health = Math.max(0.0F, health - amount);
        }
        lastHurt = amount;
        lastDamageSource = source;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.f_19797_;
        }
        if (health <= 0.0F) m_146870_();
        return true;
    }

    /** getLastDamageSource */
    public DamageSource m_21225_() {
        return lastDamageSource;
    }

    /** getLastHurtByMob, getLastHurtMob, and the tickCount at which each was set */
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public int m_21215_() {
        return lastHurtMobTimestamp;
    }

    /** addEffect: a stronger or, at the same strength, longer effect replaces the one there */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old != null && (effect.m_19564_() < old.m_19564_()
                || effect.m_19564_() == old.m_19564_() && effect.m_19557_() <= old.m_19557_() && old.m_19557_() != -1)) {
            return false;
        }
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }

    /** hasEffect, getEffect, removeEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    /** getItemInHand, setItemInHand, getMainHandItem, getOffhandItem */
    public ItemStack m_21120_(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.f_41583_);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    /** hasLineOfSight: same level, within 128 blocks, and no block with a collision shape between the eyes */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != level || other.m_146892_().m_82554_(m_146892_()) > 128.0) return false;
        return level.m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /** tick: invulnerability and effects count down, the AI runs, the body moves; a dead entity is removed */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19802_ > 0) f_19802_--;
        activeEffects.values().removeIf(effect -> !effect.tickDown());
        m_6140_();
        moveColliding(m_20184_());
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(m_20184_().f_82479_ * friction, (m_20184_().f_82480_ - 0.08) * 0.98, m_20184_().f_82481_ * friction);
        if (health <= 0.0F) m_146870_();
    }

    /** serverAiStep: what the entity decides each tick; nothing for a plain living entity */
    protected void m_6140_() {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
