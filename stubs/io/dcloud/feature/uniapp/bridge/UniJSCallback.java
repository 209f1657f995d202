// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: a page callback handed
// to a module method. invoke answers once; invokeAndKeepAlive leaves it usable again.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
