// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: the parent container
// of a component. The plugins only pass it on.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
