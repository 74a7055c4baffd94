// Stand-in for GeckoLib's com.geckolib.animation.AnimationTest, written for Valdeno: only the members the mod calls.
package com.geckolib.animation;

import java.util.Map;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animation.object.PlayState;
import com.geckolib.constant.dataticket.DataTicket;

/** What a controller's state handler sees in one animation pass: the animatable, its render data, whether it moves. */
public record AnimationTest<T extends GeoAnimatable>(T animatable, Map<DataTicket<?>, Object> data, boolean isMoving,
                                                     AnimationController<T> controller) {
    @SuppressWarnings("unchecked")
    public <D> D getDataOrDefault(DataTicket<D> ticket, D defaultValue) {
        Object value = data.get(ticket);
        return value == null ? defaultValue : (D) value;
    }

    /** Sets the controller's animation and answers CONTINUE. */
    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
