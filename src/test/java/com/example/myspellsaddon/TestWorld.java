package com.example.myspellsaddon;

import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** The host's part for tests: the mod started once, a fresh flat level, a caster at the origin facing +Z. */
public class TestWorld {
    private static boolean started;

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final ServerPlayer caster;

    public TestWorld() {
        synchronized (TestWorld.class) {
            if (!started) {
                new MySpellsAddon();
                started = true;
            }
        }
        level = new ServerLevel(server, 42L);
        level.setFlatGround(63, Blocks.f_50069_.m_49966_());
        caster = new ServerPlayer(level);
        caster.m_7678_(0.5, 64, 0.5, 0F, 0F);
        level.m_7967_(caster);
    }

    /** Spawns an entity of a registered type at the position. */
    public LivingEntity spawn(String typeId, double x, double z) {
        LivingEntity entity = (LivingEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(typeId)).m_20615_(level);
        entity.m_6034_(x, 64, z);
        level.m_7967_(entity);
        return entity;
    }

    /** Casts a fresh design holding one effect of the template, with every default, from the caster. */
    public void cast(String templateId) {
        ParamValues design = new ParamValues(Map.of());
        HybridSpellTemplate.addComponent(design, templateId);
        SpellMakerTemplates.get("hybrid").orElseThrow().cast(level, caster, design);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.m_5705_(() -> true);
    }
}
