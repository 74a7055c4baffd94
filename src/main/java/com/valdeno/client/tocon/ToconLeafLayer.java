/*
 * Draws a tocon's canopy bone with the oak leaves block texture, tinted by the foliage color at
 * the tocon's position. addRenderData stores the tint in the render state when the entity has a
 * tree crown. shouldRenderBone shows the bone only for a crowned tocon in the hide or camouflage
 * actions, reading values that ToconModel.addAdditionalStateData puts in the state. renderBone
 * gets a render type from getRenderType, skips when it is null, and submits every cube of the bone
 * as custom geometry in the stored color.
 */
package com.valdeno.client.tocon;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.builtin.CustomBoneTextureGeoLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.entity.tocon.ToconEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

final class ToconLeafLayer<R extends LivingEntityRenderState & GeoRenderState>
        extends CustomBoneTextureGeoLayer<ToconEntity, Void, R> {
    /**
     * Passes the opaque foliage color from addRenderData to renderBone. It is absent when the
     * tocon has no crown, so renderBone then uses its fallback color.
     */
    private static final DataTicket<Integer> LEAF_COLOR = DataTicket.create("valdeno:tocon_leaf_color", Integer.class);

    ToconLeafLayer(final GeoRenderer<ToconEntity, Void, R> renderer) {
        // Binds this layer to the bone named "oak_canopy" and gives it the vanilla oak leaves
        // block texture.
        super(renderer, "oak_canopy", Identifier.withDefaultNamespace("textures/block/oak_leaves.png"));
    }

    @Override
    public void addRenderData(
            final ToconEntity animatable,
            final Void relatedObject,
            final R state,
            final float partialTick
    ) {
        if (animatable.hasTreeCrown()) {
            final var leaves = Blocks.OAK_LEAVES.defaultBlockState();
            // Uses tint index 0 of the default oak leaves state. The color is resolved in the
            // client level at the entity's block position.
            final var tint = Minecraft.getInstance().getBlockColors().getTintSource(leaves, 0);
            final int foliageColor = tint.colorInWorld(
                    leaves,
                    Minecraft.getInstance().level,
                    animatable.blockPosition());
            // ORing in 0xff000000 forces full alpha, so a tint of 0x48b518 is stored as
            // 0xff48b518, the same form as the fallback in renderBone.
            state.addGeckolibData(LEAF_COLOR, 0xff000000 | foliageColor);
        }
    }

    @Override
    public boolean shouldRenderBone(final R renderState) {
        // The defaults "idle" and false mean that a state without these values shows no canopy.
        final String action = renderState.getOrDefaultGeckolibData(ToconEntity.VISUAL_ACTION, "idle");
        // These are the same three actions that make ToconModel switch to its compact models, so
        // the canopy only appears alongside the tree crown model.
        return renderState.getOrDefaultGeckolibData(ToconEntity.VISUAL_CROWN, false)
                && (action.equals("hide")
                || action.equals("camouflage_settle")
                || action.equals("camouflage_release"));
    }

    @Override
    protected RenderType getRenderType(final R renderState, final Identifier texture) {
        // An invisible tocon draws its leaves only as an outline, and only while it glows.
        // Otherwise null tells renderBone to draw nothing.
        if (renderState.isInvisible) {
            return renderState.appearsGlowing() ? RenderTypes.outline(texture) : null;
        }
        return RenderTypes.entityCutout(texture);
    }

    @Override
    protected void renderBone(
            final RenderPassInfo<R> renderPassInfo,
            final GeoBone bone,
            final SubmitNodeCollector renderTasks
    ) {
        // Only cuboid bones expose cubes, so any other kind of bone is skipped.
        if (!(bone instanceof CuboidGeoBone cuboidBone)) {
            return;
        }

        final var renderType = getRenderType(
                renderPassInfo.renderState(),
                getTextureResource(renderPassInfo.renderState()));
        if (renderType == null) {
            return;
        }

        final int packedLight = renderPassInfo.packedLight();
        final int packedOverlay = renderPassInfo.packedOverlay();
        // When no tint was captured, this falls back to 0xff48b518, an opaque green.
        final int color = renderPassInfo.renderState()
                .getOrDefaultGeckolibData(LEAF_COLOR, 0xff48b518);

        renderTasks.submitCustomGeometry(renderPassInfo.poseStack(), renderType, (poseStack, vertexConsumer) -> {
            // A separate stack seeded from the callback's pose keeps the pivot translation and the
            // per-cube push and pop off the pose that the collector passed in.
            final PoseStack scopedPose = new PoseStack();
            scopedPose.last().set(poseStack);
            bone.translateAwayFromPivotPoint(scopedPose);
            for (final GeoCube cube : cuboidBone.cubes) {
                scopedPose.pushPose();
                // Each cube is drawn with the captured light, overlay and leaf color. The push and
                // pop around the call keep each cube's transforms from carrying into the next
                // cube.
                renderCube(cube, scopedPose, vertexConsumer, packedLight, packedOverlay, color, 8, 8);
                scopedPose.popPose();
            }
        });
    }
}
