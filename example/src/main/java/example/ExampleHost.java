package example;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The host's part: constructs the mod as Forge would, builds a level on the stand-in, casts a
 * hybrid spell holding one delayed Hateful Strike, runs the server ticks and prints what happened.
 */
public final class ExampleHost {
    public static void main(String[] args) {
        new MySpellsAddon();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, 1L);
        level.setFlatGround(63, Blocks.f_50069_.m_49966_());
        ServerPlayer caster = new ServerPlayer(level);
        caster.m_7678_(0.5, 64, 0.5, 0F, 0F);
        level.m_7967_(caster);
        LivingEntity golem = spawn(level, "minecraft:iron_golem", 2.5, 2.5);
        LivingEntity pig = spawn(level, "minecraft:pig", -1.5, 2.0);

        SpellMakerTemplate hybrid = SpellMakerTemplates.get("hybrid").orElseThrow();
        ParamValues design = new ParamValues(Map.of());
        String strike = HybridSpellTemplate.addComponent(design, "hateful_strike");
        design.setRaw(strike + "__delayTicks", "10");
        design.setRaw(strike + "__castSound", "minecraft:entity.blaze.shoot");

        System.out.printf("before: iron golem %.2f, pig %.2f%n", golem.m_21223_(), pig.m_21223_());
        hybrid.cast(level, caster, design);
        float last = golem.m_21223_();
        for (int tick = 1; tick <= 60; tick++) {
            server.m_5705_(() -> true);
            if (golem.m_21223_() != last) {
                System.out.printf("tick %d: iron golem %.2f -> %.2f%n", tick, last, golem.m_21223_());
                last = golem.m_21223_();
            }
        }
        System.out.printf("after:  iron golem %.2f, pig %.2f%n", golem.m_21223_(), pig.m_21223_());
        for (Level.PlayedSound sound : level.playedSounds()) {
            System.out.printf("sound: %s (volume %.1f, pitch %.1f)%n", sound.sound(), sound.volume(), sound.pitch());
        }
    }

    private static LivingEntity spawn(ServerLevel level, String typeId, double x, double z) {
        LivingEntity entity = (LivingEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(typeId)).m_20615_(level);
        entity.m_6034_(x, 64, z);
        level.m_7967_(entity);
        return entity;
    }
}
