// Stand-in for GeckoLib's com.geckolib.renderer.layer.builtin.CustomBoneTextureGeoLayer, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.layer.builtin;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/** Draws one named bone again with a texture of its own. */
public class CustomBoneTextureGeoLayer<T extends GeoAnimatable, O, R extends GeoRenderState> extends GeoRenderLayer<T, O, R> {
    protected final String boneName;
    protected final Identifier texture;

    public CustomBoneTextureGeoLayer(GeoRenderer<T, O, R> renderer, String boneName, Identifier texture) {
        super(renderer);
        this.boneName = boneName;
        this.texture = texture;
    }

    protected Identifier getTextureResource(R renderState) {
        return texture;
    }

    protected RenderType getRenderType(R renderState, Identifier texture) {
        return RenderTypes.entityCutout(texture);
    }

    public boolean shouldRenderBone(R renderState) {
        return true;
    }

    @Override
    public void submitRenderTask(RenderPassInfo<R> renderPassInfo, SubmitNodeCollector collector) {
        if (!shouldRenderBone(renderPassInfo.renderState())) return;
        GeoBone bone = renderPassInfo.model().getBone(boneName).orElse(null);
        if (bone == null) return;
        renderPassInfo.poseStack().pushPose();
        renderPassInfo.transformToBone(bone);
        renderBone(renderPassInfo, bone, collector);
        renderPassInfo.poseStack().popPose();
    }

    /** Submits the bone's cubes, the pose standing at the bone's pivot. */
    protected void renderBone(RenderPassInfo<R> renderPassInfo, GeoBone bone, SubmitNodeCollector collector) {
        RenderType renderType = getRenderType(renderPassInfo.renderState(), getTextureResource(renderPassInfo.renderState()));
        if (renderType == null || !(bone instanceof CuboidGeoBone cuboid)) return;
        int light = renderPassInfo.packedLight();
        int overlay = renderPassInfo.packedOverlay();
        int color = renderPassInfo.renderColor();
        int width = renderPassInfo.model().textureWidth();
        int height = renderPassInfo.model().textureHeight();
        collector.submitCustomGeometry(renderPassInfo.poseStack(), renderType, (pose, buffer) -> {
            PoseStack cubePose = new PoseStack();
            cubePose.last().set(pose);
            bone.translateAwayFromPivotPoint(cubePose);
            for (GeoCube cube : cuboid.cubes) renderCube(cube, cubePose, buffer, light, overlay, color, width, height);
        });
    }

    protected void renderCube(GeoCube cube, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                              int color, int textureWidth, int textureHeight) {
        cube.render(poseStack.last(), buffer, packedLight, packedOverlay, color, textureWidth, textureHeight);
    }
}
