package com.example.myspellsaddon.registry;

import com.example.myspellsaddon.MySpellsAddon;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's items, registered at the start. Items whose ids end in "_grenade" are offered as projectile visuals. */
public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MySpellsAddon.MODID);

    /** A plain item that only serves as a thrown spell's look. */
    public static final RegistryObject<Item> SPELL_GRENADE = ITEMS.register("spell_grenade", () -> new Item(new Item.Properties()));

    private ModItems() {
    }
}
