// Plain stand-in for Iron's Spells: where a cast comes from.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK, SCROLL, SWORD, MOB, COMMAND, NONE
}
