/*
 * Wires the mod at load. The constructor registers items and spells on the mod bus and sets up
 * networking. It adds the Spell Maker key only on the client and hooks two game-bus listeners: one
 * drives the per-tick schedulers and one guards summon spawns.
 */
package com.example.myspellsaddon;

import com.example.myspellsaddon.client.SpellMakerKey;
import com.example.myspellsaddon.entity.ai.DelayedTaskScheduler;
import com.example.myspellsaddon.entity.ai.FallingBlockLandingTracker;
import com.example.myspellsaddon.entity.ai.SummonSpawnProtection;
import com.example.myspellsaddon.network.ModNetwork;
import com.example.myspellsaddon.registry.ModItems;
import com.example.myspellsaddon.registry.ModSpells;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** The mod's start: Forge constructs this class when it loads the mod. */
@Mod(MySpellsAddon.MODID)
public class MySpellsAddon {
    public static final String MODID = "myspellsaddon";

    public MySpellsAddon() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(modBus);
        ModSpells.SPELLS.register(modBus);
        ModNetwork.register();
        // SpellMakerKey uses client-only classes, so it is set up only when the distribution is
        // the client; a dedicated server skips it.
        if (FMLEnvironment.dist == Dist.CLIENT) SpellMakerKey.init(modBus);
        MinecraftForge.EVENT_BUS.addListener(MySpellsAddon::onServerTick);
        // LOWEST priority with receiveCanceled set to true makes the protection run after the
        // other listeners and see joins they cancelled, which it may then allow again.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, SummonSpawnProtection::onEntityJoin);
    }

    /** Delayed spell work (component delays, strikes, damage over time) and falling-block landings advance once per server tick. */
    private static void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in a START and an END phase; returning on START keeps both
        // schedulers to one advance per tick.
        if (event.phase != TickEvent.Phase.END) return;
        DelayedTaskScheduler.tick();
        FallingBlockLandingTracker.tick();
    }
}
