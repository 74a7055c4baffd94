// Stand-in for blaze3d's com.mojang.blaze3d.pipeline.RenderPipeline, written for Valdeno: only the members the mod calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

/** How a kind of geometry is drawn; the stand-in keeps only its name. */
public record RenderPipeline(Identifier location) {
}
