// Plain stand-in for Iron's Spells: its items, here only the scroll; Iron's Spells registers them as it loads.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.Scroll;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "irons_spellbooks");
    public static final RegistryObject<Item> SCROLL = ITEMS.register("scroll", Scroll::new);

    static {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
