// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: the base of native
// components. The host calls createView once to make the host view, sets props through the
// UniComponentProp setters and forwards the page activity's life cycle.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance mInstance;
    private T mHost;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, int type, AbsComponentData componentData) {
        this(instance, parent, componentData);
    }

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public T createView() {
        mHost = initComponentHostView(getContext());
        return mHost;
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(type, params);
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }
}
