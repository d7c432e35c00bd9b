// Plain stand-in for Minecraft's SoundEvents: registers the vanilla sound ids the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    static {
        // Only these ids are registered, by a static block with no constants, unlike Minecraft's
        // SoundEvents, which declares a public field for each vanilla sound; registration runs
        // only once this class is initialized.
        for (String id : new String[]{
                "block.amethyst_block.resonate", "block.anvil.land", "block.beacon.ambient", "block.beacon.deactivate",
                "block.beacon.power_select", "block.bell.use", "block.chain.place", "block.end_portal.spawn",
                "block.glass.break", "block.glass.place", "block.lava.pop", "block.note_block.bell",
                "block.note_block.chime", "block.portal.trigger", "block.powder_snow.step",
                "block.respawn_anchor.charge", "block.respawn_anchor.set_spawn", "block.stone.break",
                "entity.arrow.hit", "entity.arrow.shoot", "entity.blaze.shoot", "entity.chicken.egg",
                "entity.elder_guardian.ambient", "entity.elder_guardian.curse", "entity.ender_dragon.growl",
                "entity.ender_dragon.shoot", "entity.enderman.teleport", "entity.firework_rocket.blast",
                "entity.generic.explode", "entity.lightning_bolt.impact", "entity.lightning_bolt.thunder",
                "entity.phantom.flap", "entity.phantom.hurt", "entity.player.attack.crit",
                "entity.player.attack.knockback", "entity.player.attack.strong", "entity.player.attack.sweep",
                "entity.silverfish.ambient", "entity.slime.squish", "entity.vex.charge", "entity.warden.emerge",
                "entity.warden.heartbeat", "entity.warden.sonic_boom", "entity.warden.sonic_charge",
                "entity.wither.ambient", "entity.wither.shoot", "entity.wither.spawn", "item.crossbow.shoot",
                "item.elytra.flying", "item.firecharge.use", "item.trident.hit", "item.trident.hit_ground",
                "item.trident.return", "item.trident.throw"}) {
            ResourceLocation location = new ResourceLocation("minecraft", id);
            ForgeRegistries.SOUND_EVENTS.register(location, SoundEvent.m_262824_(location));
        }
    }
}
