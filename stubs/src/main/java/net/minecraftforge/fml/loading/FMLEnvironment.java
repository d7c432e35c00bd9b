// Plain stand-in for Forge's FMLEnvironment: the stand-in host is a client with its integrated server, as in single
// player.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
