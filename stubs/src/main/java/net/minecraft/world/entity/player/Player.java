// Plain stand-in for Minecraft's Player: a living entity whose hands are its inventory's selected slot and offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final List<Component> messages = new ArrayList<>();

    public Player(Level level) {
        super(EntityType.f_20532_, level);
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }

    /** drop: the stack as an item entity at the player's feet */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        ItemEntity entity = new ItemEntity(EntityType.f_20461_, m_9236_());
        entity.m_32045_(stack);
        entity.m_6034_(m_20185_(), m_20186_(), m_20189_());
        m_9236_().m_7967_(entity);
        return entity;
    }

    /** displayClientMessage: kept for whoever reads receivedMessages */
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Stand-in helper: every message shown to this player, oldest first. */
    public List<Component> receivedMessages() {
        return messages;
    }

    @Override
    protected float eyeHeight() {
        return 1.62F;
    }
}
