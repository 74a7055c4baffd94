// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor, written for Valdeno: only the members the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

/**
 * Collects what a screen draws this frame. Nothing is drawn; the text a player would read (in the
 * order drawn) and the stack whose tooltip is shown are kept, for tests to read.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        texts.add(text);
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public List<String> texts() {
        return Collections.unmodifiableList(texts);
    }
}
