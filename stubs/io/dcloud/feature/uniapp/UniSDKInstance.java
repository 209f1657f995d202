// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: one page's instance,
// made on the page's activity. What the plugins send to the page goes to the receiver that the
// host sets here.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public class UniSDKInstance {

    /** The page side: receives each event that a component fires. */
    public interface EventReceiver {
        void onEvent(String type, Map<String, Object> params);
    }

    private final Context mContext;
    private EventReceiver mEventReceiver;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setEventReceiver(EventReceiver receiver) {
        mEventReceiver = receiver;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        if (mEventReceiver != null) {
            mEventReceiver.onEvent(type, params);
        }
    }
}
