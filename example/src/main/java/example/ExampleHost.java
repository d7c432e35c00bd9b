/*
 * Drives the mod end to end without a real game. First, constructing MySpellsAddon registers its
 * listeners. Then main builds a server level with flat ground, a caster and two spawned mobs, and
 * casts the hybrid template with a design holding one delayed hateful_strike component. It steps
 * the server sixty times, printing each change in the golem's watched value. The second half
 * drives the open screen through the click and type helpers, renders it to a PNG, presses Craft,
 * and reads the crafted design back from the caster's item stack.
 */
package example;

import com.example.myspellsaddon.MySpellsAddon;
import com.example.myspellsaddon.spellmaker.ParamValues;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplate;
import com.example.myspellsaddon.spellmaker.SpellMakerTemplates;
import com.example.myspellsaddon.spellmaker.templates.HybridSpellTemplate;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import com.example.myspellsaddon.spellmaker.CraftedSpellData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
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
    public static void main(String[] args) throws IOException {
        // Constructed only for its side effects: the constructor registers onServerTick, which
        // advances the delayed spell work, so it has to run before the tick loop below.
        new MySpellsAddon();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, 1L);
        level.setFlatGround(63, Blocks.f_50069_.m_49966_());
        ServerPlayer caster = new ServerPlayer(level);
        caster.m_7678_(0.5, 64, 0.5, 0F, 0F);
        level.m_7967_(caster);
        LivingEntity golem = spawn(level, "minecraft:iron_golem", 2.5, 2.5);
        LivingEntity pig = spawn(level, "minecraft:pig", -1.5, 2.0);

        // orElseThrow ends the run at once if no template is registered under "hybrid".
        SpellMakerTemplate hybrid = SpellMakerTemplates.get("hybrid").orElseThrow();
        ParamValues design = new ParamValues(Map.of());
        // addComponent returns the new component's key prefix, and its settings are stored as
        // prefix + "__" + setting name, as the next two lines and the final read of "__damage"
        // show.
        String strike = HybridSpellTemplate.addComponent(design, "hateful_strike");
        // setRaw takes text, so the 10-tick delay is stored as the string "10".
        design.setRaw(strike + "__delayTicks", "10");
        design.setRaw(strike + "__castSound", "minecraft:entity.blaze.shoot");

        System.out.printf("before: iron golem %.2f, pig %.2f%n", golem.m_21223_(), pig.m_21223_());
        hybrid.cast(level, caster, design);
        float last = golem.m_21223_();
        // Sixty passes leave room well past the 10-tick delay. Each pass ticks the server once
        // with a supplier that always returns true. Only changes in the golem's value are printed,
        // so the output shows the tick on which it first changed.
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

        // The player's part: K opens the Spell Maker, Add Effect adds a Hateful Strike found by search and Enter,
        // its damage becomes 25, the screen is saved as a picture, and Craft puts the design on a scroll.
        Minecraft mc = Minecraft.m_91087_();
        // SpellMakerKey opens its screen only when f_91074_ is non-null, so the caster is placed
        // there before the key is pressed.
        mc.f_91074_ = caster;
        // 75 is the K key code declared in SpellMakerKey. After the next call processes the press,
        // the host prints the class of the screen held in f_91080_.
        mc.f_91068_.m_90893_(0L, 75, 0, 1, 0);
        mc.m_91398_();
        System.out.println("K opens: " + mc.f_91080_.getClass().getSimpleName());
        click(mc, "+ Add Effect");
        click(mc, "Search");
        type(mc, "hateful");
        mc.f_91080_.m_7933_(257, 0, 0);
        // click returns the widget it pressed. The cast relies on the "Damage Per Strike" widget
        // being an EditBox; otherwise a ClassCastException stops the run.
        EditBox damage = (EditBox) click(mc, "Damage Per Strike");
        while (!damage.m_94155_().isEmpty()) mc.f_91080_.m_7933_(259, 0, 0);
        type(mc, "25");
        // The picture's path is the first argument when one is given, else spell-maker.png in the
        // working directory.
        File png = new File(args.length > 0 ? args[0] : "spell-maker.png");
        // The GuiGraphics is sized to the client's GUI width and height, the screen renders into
        // it, and savePng writes that out.
        GuiGraphics g = new GuiGraphics(mc.guiWidth, mc.guiHeight);
        mc.f_91080_.m_88315_(g, 0, 0, 0f);
        g.savePng(png);
        System.out.println("screen saved: " + png);
        click(mc, "Craft");
        // Reading back from the stack checks what the Craft press produced. get(0) needs at least
        // one active component, here the one added above.
        ItemStack scroll = caster.m_21205_();
        ParamValues crafted = CraftedSpellData.readValues(scroll);
        String component = HybridSpellTemplate.activeComponentIds(crafted).get(0);
        System.out.printf("crafted: %s holding %s, damage per strike %s%n", scroll,
                component, crafted.getRaw(component + "__damage", "?"));
    }

    /** Clicks the middle of the open screen's first widget whose label starts with the text. */
    private static AbstractWidget click(Minecraft mc, String label) {
        // Listeners are walked in the screen's order and the first AbstractWidget whose label
        // starts with the text is pressed at its centre with button 0. A prefix such as "Search"
        // therefore also matches longer labels.
        for (GuiEventListener listener : mc.f_91080_.m_6702_()) {
            if (listener instanceof AbstractWidget w && w.m_6035_().getString().startsWith(label)) {
                mc.f_91080_.m_6375_(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0, 0);
                return w;
            }
        }
        // A missing label fails loudly, naming the label and the screen, rather than letting later
        // steps act on the wrong screen.
        throw new IllegalStateException("no \"" + label + "\" on " + mc.f_91080_);
    }

    private static void type(Minecraft mc, String text) {
        // Each char goes to the screen as its own character event with modifiers 0, one at a time.
        for (char c : text.toCharArray()) mc.f_91080_.m_5534_(c, 0);
    }

    private static LivingEntity spawn(ServerLevel level, String typeId, double x, double z) {
        // The type is looked up in Forge's entity registry by its id and created in the level; the
        // cast requires a living entity type.
        LivingEntity entity = (LivingEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(typeId)).m_20615_(level);
        // y 64 sets the mob just above the ground layer placed at 63, the same height as the
        // caster.
        entity.m_6034_(x, 64, z);
        level.m_7967_(entity);
        return entity;
    }
}
