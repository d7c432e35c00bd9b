/*
 * Reads CraftedSpellData back from scroll stacks. A stack without a design reads as absent, with
 * an empty template id and empty values. A written design reads back as a copy, and a second write
 * replaces it whole.
 */
package com.example.myspellsaddon.spellmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CraftedSpellDataTest {

    @Test
    void aStackWithoutADesignReadsAsNone() {
        ItemStack plain = new ItemStack(ItemRegistry.SCROLL.get());
        // A foreign key in the tag must not count as a design.
        plain.m_41784_().m_128359_("other", "x");
        assertFalse(CraftedSpellData.hasData(plain));
        assertFalse(CraftedSpellData.hasData(ItemStack.f_41583_));
        assertEquals("", CraftedSpellData.readTemplateId(plain));
        assertTrue(CraftedSpellData.readValues(plain).asMap().isEmpty());
    }

    @Test
    void aWrittenDesignReadsBackAsACopyAndAnotherWriteReplacesIt() {
        ItemStack stack = new ItemStack(ItemRegistry.SCROLL.get());
        CraftedSpellData.write(stack, "hybrid", new ParamValues(Map.of("a", "1", "old", "2")));
        ParamValues read = CraftedSpellData.readValues(stack);
        assertEquals(Map.of("a", "1", "old", "2"), read.asMap());
        read.setRaw("a", "9");
        // Changing the read values leaves the stored "a" at "1", so readValues returns a separate
        // copy.
        assertEquals("1", CraftedSpellData.readValues(stack).getRaw("a", null));

        CraftedSpellData.write(stack, "hybrid", new ParamValues(Map.of("a", "3")));
        assertTrue(CraftedSpellData.hasData(stack));
        assertEquals("hybrid", CraftedSpellData.readTemplateId(stack));
        // The second write drops "old" instead of merging, leaving exactly {a=3}.
        assertEquals(Map.of("a", "3"), CraftedSpellData.readValues(stack).asMap());
    }
}
