/* Plain stand-in for Minecraft (client): text that can be measured and drawn. */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
