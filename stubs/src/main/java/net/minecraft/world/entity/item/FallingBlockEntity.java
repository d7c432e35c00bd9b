// Plain stand-in for Minecraft's FallingBlockEntity: a block that falls under gravity and, on landing, is placed
// where it can be and removed.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50069_.m_49966_();
    /** time: ticks fallen; dropItem: whether an unplaceable block would drop as an item */
    public int f_31942_;
    public boolean f_31943_ = true;
    private boolean cancelDrop;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** fall: takes the block at pos out of the level and adds it as a falling block, centred on the block */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.f_20450_, level);
        entity.blockState = state;
        entity.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
        level.m_7967_(entity);
        return entity;
    }

    /** setHurtsEntities: kept, but the stand-in deals no landing damage */
    public void m_149656_(float fallDamagePerDistance, int fallDamageMax) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = fallDamagePerDistance;
        this.fallDamageMax = fallDamageMax;
    }

    /** tick: gravity 0.04, then the move; on landing the block is placed where it can replace what is there */
    @Override
    public void m_8119_() {
        if (blockState.m_60795_()) {
            m_146870_();
            return;
        }
        f_31942_++;
        m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        moveColliding(m_20184_());
        if (m_20096_()) {
            m_146870_();
            BlockPos pos = m_20183_();
            if (!cancelDrop && level.m_8055_(pos).m_247087_()) level.m_46597_(pos, blockState);
        } else if (f_31942_ > 600) {
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(0.98));
        }
    }

    /** addAdditionalSaveData: the saved flags, as the game names them */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Time", f_31942_);
        tag.m_128379_("DropItem", f_31943_);
        tag.m_128379_("HurtEntities", hurtEntities);
        tag.m_128379_("CancelDrop", cancelDrop);
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        f_31942_ = tag.m_128451_("Time");
        f_31943_ = tag.m_128471_("DropItem");
        hurtEntities = tag.m_128471_("HurtEntities");
        cancelDrop = tag.m_128471_("CancelDrop");
    }
}
