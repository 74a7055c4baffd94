/*
 * Builds the list of held items an automaton shows on its hand bones and sets where each item sits
 * on its bone. getRelevantBones reads the main-hand and off-hand stacks and turns each non-empty
 * one into an item render state tied to a named bone and a display context. addRenderData stores
 * that list in the render state under CONTENTS, and the base layer later passes each entry to
 * submitItemStackRender with the context chosen here. That method pushes a per-hand transform,
 * lets the base class draw, then pops the transform.
 */
package com.valdeno.client.tocon;

import com.geckolib.cache.model.GeoBone;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.layer.builtin.BlockAndItemGeoLayer;
import com.geckolib.util.RenderUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.valdeno.automata.AutomatonEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/** Shows an automaton's main-hand and off-hand items on its item bones. */
final class AutomatonEquipmentLayer<R extends LivingEntityRenderState & GeoRenderState>
        extends BlockAndItemGeoLayer<AutomatonEntity, Void, R> {

    AutomatonEquipmentLayer(EntityRendererProvider.Context context, AutomatonRenderer<R> renderer) {
        super(context, renderer);
    }

    @Override
    protected List<RenderData> getRelevantBones(AutomatonEntity mob, Void relatedVariable, R state, float partialTick) {
        // At most two entries can be added, so the capacity is 2; with both hands empty the list
        // stays empty and nothing is drawn.
        ArrayList<RenderData> contents = new ArrayList<>(2);
        ItemStack main = mob.getItemBySlot(EquipmentSlot.MAINHAND);
        // Empty stacks are skipped, so a bone gets an entry only when its hand holds something.
        if (!main.isEmpty())
            contents.add(RenderData.item("item_right", ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    RenderUtil.createRenderStateForItem(main, itemModelResolver, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, mob)));
        ItemStack off = mob.getItemBySlot(EquipmentSlot.OFFHAND);
        if (!off.isEmpty())
            contents.add(RenderData.item("item_left", ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    RenderUtil.createRenderStateForItem(off, itemModelResolver, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, mob)));
        return contents;
    }

    @Override
    public void addRenderData(AutomatonEntity mob, Void relatedVariable, R state, float partialTick) {
        // Super is not called, so the list built here is the only thing this layer puts into the
        // state.
        state.addGeckolibData(CONTENTS, getRelevantBones(mob, relatedVariable, state, partialTick));
    }

    @Override
    protected void submitItemStackRender(PoseStack pose, GeoBone bone, ItemStackRenderState item,
                                         ItemDisplayContext context, R state, SubmitNodeCollector tasks, int light) {
        pose.pushPose();
        // Only the right-hand context takes this branch; the left-hand context, the only other one
        // this layer produces, takes the else branch.
        if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND) {
            pose.translate(-0.008F, 0.095F, -0.013F);
            // The combined matrix turns item vertices by the Y half-turn first, then by the X
            // tilt.
            pose.mulPose(new Matrix4f()
                    .rotateX((float) Math.toRadians(-60.0))
                    .rotateY((float) Math.toRadians(180.0)));
            pose.scale(0.62F, 0.62F, 0.62F);
        } else {           // off-hand item: small offset and a slight turn
            pose.translate(0.065F, 0.065F, -0.045F);
            pose.mulPose(new Matrix4f().rotateY((float) Math.toRadians(-18.0)));
            pose.scale(0.6F, 0.6F, 0.6F);
        }
        // The base draw uses the pose with this hand's offset, turn and scale applied.
        super.submitItemStackRender(pose, bone, item, context, state, tasks, light);
        // Popping here keeps this item's transform from reaching the next entry.
        pose.popPose();
    }
}
