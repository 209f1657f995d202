/*
 * Hosts a Lottie animation view as a uni-app component. The "type" prop loads "<type>.json" from
 * the app's assets, with its images looked up in the "anim" asset folder. The "play" prop starts
 * or cancels the animation.
 */
package com.britevel.rxt.mobileapp.component.unicomponent;

import android.animation.ValueAnimator;
import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class RS_LottieView extends UniComponent<LottieAnimationView> {


    public RS_LottieView(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData componentData) {
        super(instance, parent, type, componentData);
    }

    public RS_LottieView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }

    @Override
    protected LottieAnimationView initComponentHostView(Context context) {
        LottieAnimationView lottieAnimationView = new LottieAnimationView(getContext());
        // With RESTART, each repeat begins again from the first frame instead of running in
        // reverse. The repeat count is not set here.
        lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
        return lottieAnimationView;
    }

    @UniComponentProp(name = "type")
    public void setType(String type) {

        // The image folder is set before the animation is loaded so that images named in the JSON
        // resolve under "anim". For example, type "loading" loads "loading.json".
        getHostView().setImageAssetsFolder("anim");
        getHostView().setAnimation(type+".json");
    }

    @UniComponentProp(name = "play")
    public void play(boolean status) {
        getHostView().setImageAssetsFolder("anim");
        // When status is false, the animation is cancelled rather than paused.
        if (status){
            getHostView().playAnimation();
        }else{
            getHostView().cancelAnimation();

        }

    }

}
