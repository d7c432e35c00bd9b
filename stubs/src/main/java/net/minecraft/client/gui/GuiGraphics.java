/* Plain stand-in for Minecraft (client): paints fills and text into an image (java.awt, headless) that
 * a host can read with image() or save with savePng(File). Drawing follows the pose transform. */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    /** A black canvas of the screen's (GUI-scaled) size. */
    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public BufferedImage image() {
        return image;
    }

    public void savePng(File file) throws IOException {
        ImageIO.write(image, "png", file);
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** Fills the rectangle between two corners with an ARGB colour (fill). */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        applyPose();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A 1 px frame around the rectangle (renderOutline). */
    public void m_280637_(int x, int y, int width, int height, int color) {
        m_280509_(x, y, x + width, y + 1, color);
        m_280509_(x, y + height - 1, x + width, y + height, color);
        m_280509_(x, y + 1, x + 1, y + height - 1, color);
        m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws text with its top-left at x,y; returns the x after it (drawString). */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        // Text colours given without alpha are opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (shadow) {
            drawText(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        }
        drawText(text, x, y, color);
        return x + font.m_92895_(text);
    }

    /** Draws text centred on x, with a shadow (drawCenteredString). */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    /** Draws a component centred on x, with a shadow; its own colour wins (drawCenteredString). */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        TextColor own = text.m_7383_().m_131135_();
        if (own != null) color = color & 0xFF000000 | own.m_131265_();
        m_280137_(font, text.getString(), x, y, color);
    }

    /** Draws an item as a plain 16x16 framed square (renderItem). */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null) return;
        m_280509_(x, y, x + 16, y + 16, 0xFF373737);
        m_280509_(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }

    private void drawText(String text, int x, int y, int color) {
        applyPose();
        g.setColor(new Color(color, true));
        // One glyph per fixed-width cell, so the picture matches Font's widths.
        for (int i = 0; i < text.length(); i++) {
            g.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_WIDTH, y + 7);
        }
    }

    private void applyPose() {
        Matrix4f m = pose.m_85850_().m_252922_();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
    }
}
