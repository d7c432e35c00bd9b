// Plain stand-in for Minecraft's MinecraftServer: holds server levels; each tick posts Forge's server tick start,
// ticks every level, then posts the tick end.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();

    /** Stand-in helper: a new ServerLevel joins its server here. */
    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /** tickServer */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels)) level.m_8793_(hasTimeLeft);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
