// Plain stand-in for Minecraft's VoxelShape: a block's collision shape, here either a full cube or empty.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    private final boolean empty;

    public VoxelShape(boolean empty) {
        this.empty = empty;
    }

    /** isEmpty */
    public boolean m_83281_() {
        return empty;
    }
}
