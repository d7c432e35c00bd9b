// Plain stand-in for Iron's Spells: a cast animation, named by its id in Iron's Spells' animations (a bare path
// is in the irons_spellbooks namespace); none() is no animation, pass() lets the one playing go on.
package io.redspace.ironsspellbooks.api.util;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class AnimationHolder {
    private static final AnimationHolder NONE = new AnimationHolder((ResourceLocation) null);
    private static final AnimationHolder PASS = new AnimationHolder((ResourceLocation) null);
    private final ResourceLocation playerAnimation;

    public AnimationHolder(String path, boolean playOnce) {
        this(path.contains(":") ? new ResourceLocation(path) : new ResourceLocation("irons_spellbooks", path));
    }

    private AnimationHolder(ResourceLocation playerAnimation) {
        this.playerAnimation = playerAnimation;
    }

    public static AnimationHolder none() {
        return NONE;
    }

    public static AnimationHolder pass() {
        return PASS;
    }

    public Optional<ResourceLocation> getForPlayer() {
        return Optional.ofNullable(playerAnimation);
    }
}
