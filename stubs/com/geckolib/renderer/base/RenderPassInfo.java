// Stand-in for GeckoLib's com.geckolib.renderer.base.RenderPassInfo, written for Valdeno: only the members the mod calls.
package com.geckolib.renderer.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/**
 * One render pass of an animatable: its render state, the pose being drawn in, the camera, the
 * model's bones with this pass's snapshot of each, and the bone updaters layers add before drawing.
 * Light, overlay and colour are read from the state's GeckoLib data when asked, so a layer that
 * changes that data changes what is drawn after it.
 */
public final class RenderPassInfo<R extends GeoRenderState> {
    private final R renderState;
    private final PoseStack poseStack;
    private final BakedGeoModel model;
    private final CameraRenderState cameraState;
    private final Map<String, BoneSnapshot> snapshots = new LinkedHashMap<>();
    private final List<BoneUpdater<R>> boneUpdaters = new ArrayList<>();

    public RenderPassInfo(R renderState, PoseStack poseStack, BakedGeoModel model, CameraRenderState cameraState) {
        this.renderState = renderState;
        this.poseStack = poseStack;
        this.model = model;
        this.cameraState = cameraState;
        model.bones().forEach((name, bone) -> snapshots.put(name, new BoneSnapshot(bone.rotX, bone.rotY, bone.rotZ)));
    }

    public R renderState() {
        return renderState;
    }

    public PoseStack poseStack() {
        return poseStack;
    }

    public CameraRenderState cameraState() {
        return cameraState;
    }

    public BakedGeoModel model() {
        return model;
    }

    public int packedLight() {
        return renderState.getOrDefaultGeckolibData(DataTickets.PACKED_LIGHT, 0xF000F0);
    }

    public int packedOverlay() {
        return renderState.getOrDefaultGeckolibData(DataTickets.PACKED_OVERLAY, OverlayTexture.NO_OVERLAY);
    }

    public int renderColor() {
        return renderState.getOrDefaultGeckolibData(DataTickets.RENDER_COLOR, 0xFFFFFFFF);
    }

    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D defaultValue) {
        return renderState.getOrDefaultGeckolibData(ticket, defaultValue);
    }

    public void addBoneUpdater(BoneUpdater<R> updater) {
        boneUpdaters.add(updater);
    }

    /** Runs the bone updaters added so far, in order; the renderer does this once, before drawing. */
    public void updateBones() {
        BoneSnapshots bones = new BoneSnapshots(snapshots);
        for (BoneUpdater<R> updater : boneUpdaters) updater.update(this, bones);
    }

    /** Submits the whole model in the current pose; bones skipped this pass are left out with their children. */
    public void submitModel(SubmitNodeCollector collector, RenderType renderType, int packedLight, int packedOverlay, int color) {
        collector.submitCustomGeometry(poseStack, renderType, (pose, buffer) -> {
            PoseStack bonePose = new PoseStack();
            bonePose.last().set(pose);
            for (GeoBone bone : model.topLevelBones()) submitBone(bone, bonePose, buffer, packedLight, packedOverlay, color);
        });
    }

    private void submitBone(GeoBone bone, PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        if (snapshots.get(bone.name).isSkippingRender()) return;
        pose.pushPose();
        bone.translateToPivotPoint(pose);
        rotate(pose, snapshots.get(bone.name));
        bone.translateAwayFromPivotPoint(pose);
        if (bone instanceof CuboidGeoBone cuboid) {
            for (GeoCube cube : cuboid.cubes) {
                cube.render(pose.last(), buffer, packedLight, packedOverlay, color, model.textureWidth(), model.textureHeight());
            }
        }
        for (GeoBone child : bone.children) submitBone(child, pose, buffer, packedLight, packedOverlay, color);
        pose.popPose();
    }

    /** Moves the pass's pose onto the bone: through its parents' poses to its pivot, turned as the bone is. */
    public void transformToBone(GeoBone bone) {
        if (bone.parent != null) {
            transformToBone(bone.parent);
            bone.parent.translateAwayFromPivotPoint(poseStack);
        }
        bone.translateToPivotPoint(poseStack);
        rotate(poseStack, snapshots.get(bone.name));
    }

    private static void rotate(PoseStack pose, BoneSnapshot snapshot) {
        if (snapshot.getRotX() == 0 && snapshot.getRotY() == 0 && snapshot.getRotZ() == 0) return;
        pose.mulPose(new Matrix4f().rotationZYX(snapshot.getRotZ(), snapshot.getRotY(), snapshot.getRotX()));
    }

    /** Changes bone snapshots for one pass (a head turned to look at something, a bone hidden). */
    @FunctionalInterface
    public interface BoneUpdater<R extends GeoRenderState> {
        void update(RenderPassInfo<R> renderPassInfo, BoneSnapshots bones);
    }

    /** This pass's bone snapshots, by bone name. */
    public static final class BoneSnapshots {
        private final Map<String, BoneSnapshot> snapshots;

        BoneSnapshots(Map<String, BoneSnapshot> snapshots) {
            this.snapshots = snapshots;
        }

        /** Hands the named bone's snapshot to the action, when the model has that bone. */
        public void ifPresent(String boneName, Consumer<BoneSnapshot> action) {
            BoneSnapshot snapshot = snapshots.get(boneName);
            if (snapshot != null) action.accept(snapshot);
        }
    }
}
