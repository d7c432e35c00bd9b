// Plain stand-in for Minecraft's Entity: position, rotation, motion that collides with blocks, fire and freeze ticks,
// persistent data and removal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    protected final Level level;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;
    private int remainingFireTicks;
    private int ticksFrozen;
    private CompoundTag persistentData;
    /** invulnerableTime, fallDistance, horizontalCollision, hurtMarked, tickCount */
    public int f_19802_;
    public float f_19789_;
    public boolean f_19862_;
    public boolean f_19864_;
    public int f_19797_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType, level, getUUID */
    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    /** position, getX, getY, getZ, blockPosition */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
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

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** setPos, teleportTo, moveTo(x, y, z, yRot, xRot) */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** getYRot, setYRot (degrees; yaw 0 faces +Z) */
    public float m_146908_() {
        return yRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    /** getLookAngle: the unit vector of the rotation */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    protected float eyeHeight() {
        return type.height * 0.85F;
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight(), z);
    }

    /** getBbWidth, getBbHeight, getBoundingBox (feet centred at the position) */
    public float m_20205_() {
        return type.width;
    }

    public float m_20206_() {
        return type.height;
    }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    /** distanceToSqr(Vec3), distanceToSqr(Entity), distanceTo(Entity) */
    public double m_20238_(Vec3 v) {
        return m_20182_().m_82557_(v);
    }

    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    /** getDeltaMovement, setDeltaMovement, push */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
    }

    /** onGround: the last move was stopped by a block below */
    public boolean m_20096_() {
        return onGround;
    }

    /** setSecondsOnFire, getTicksFrozen, setTicksFrozen */
    public void m_20254_(int seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
    }

    public int m_146888_() {
        return ticksFrozen;
    }

    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    /** getRemainingFireTicks */
    public int m_20094_() {
        return remainingFireTicks;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** hurt: a plain entity takes no damage */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** isAlive, isRemoved, discard */
    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
    }

    /** tick: fire burns down */
    public void m_8119_() {
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    /**
     * Moves by {@code motion}, stopped by blocks with a collision shape: first along Y, then X, then Z. A stopped
     * component of the motion is zeroed; a stop from above sets onGround; a stop sideways sets horizontalCollision.
     */
    protected void moveColliding(Vec3 motion) {
        AABB box = m_20191_();
        double dy = collide(box, 1, motion.f_82480_);
        box = new AABB(box.f_82288_, box.f_82289_ + dy, box.f_82290_, box.f_82291_, box.f_82292_ + dy, box.f_82293_);
        double dx = collide(box, 0, motion.f_82479_);
        box = new AABB(box.f_82288_ + dx, box.f_82289_, box.f_82290_, box.f_82291_ + dx, box.f_82292_, box.f_82293_);
        double dz = collide(box, 2, motion.f_82481_);
        onGround = motion.f_82480_ < 0 && dy != motion.f_82480_;
        f_19862_ = dx != motion.f_82479_ || dz != motion.f_82481_;
        if (onGround) f_19789_ = 0.0F;
        else if (dy < 0) f_19789_ -= (float) dy;
        m_6034_(x + dx, y + dy, z + dz);
        m_20334_(dx != motion.f_82479_ ? 0 : motion.f_82479_, dy != motion.f_82480_ ? 0 : motion.f_82480_,
                dz != motion.f_82481_ ? 0 : motion.f_82481_);
    }

    /** How far the box can go along the axis (0 x, 1 y, 2 z) before it meets a block with a collision shape. */
    private double collide(AABB box, int axis, double d) {
        if (d == 0) return 0;
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        int[] lo = new int[3];
        int[] hi = new int[3];
        for (int a = 0; a < 3; a++) {
            lo[a] = (int) Math.floor(min[a] + (a == axis ? Math.min(d, 0) : 0));
            hi[a] = (int) Math.floor(max[a] + (a == axis ? Math.max(d, 0) : 0) - 1.0E-7);
        }
        for (int cx = lo[0]; cx <= hi[0]; cx++) {
            for (int cy = lo[1]; cy <= hi[1]; cy++) {
                for (int cz = lo[2]; cz <= hi[2]; cz++) {
                    BlockPos pos = new BlockPos(cx, cy, cz);
                    if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()) continue;
                    int cell = axis == 0 ? cx : axis == 1 ? cy : cz;
                    if (d > 0 && cell >= max[axis] - 1.0E-7) d = Math.min(d, cell - max[axis]);
                    else if (d < 0 && cell + 1 <= min[axis] + 1.0E-7) d = Math.max(d, cell + 1 - min[axis]);
                }
            }
        }
        return d;
    }

    /** saveWithoutId: position, motion, rotation, id, fire, freeze, persistent data, then the subclass's data */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128362_("UUID", uuid);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** load: reads back what saveWithoutId wrote (the id stays) */
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        remainingFireTicks = tag.m_128451_("Fire");
        ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    /** addAdditionalSaveData, readAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " " + m_20182_() + "]";
    }
}
