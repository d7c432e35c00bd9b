// Plain stand-in for Minecraft's ServerPlayer: a player in a server level, moved by its own client, which gets the
// motion the server sets only when the server marks it (hurtMarked).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private Vec3 clientMotion = Vec3.f_82478_;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    /** tick: a marked motion is sent to the client, which clears the mark; the client then moves the player */
    @Override
    public void m_8119_() {
        if (f_19864_) {
            clientMotion = m_20184_();
            f_19864_ = false;
        }
        m_20256_(clientMotion);
        super.m_8119_();
        clientMotion = m_20184_();
    }
}
