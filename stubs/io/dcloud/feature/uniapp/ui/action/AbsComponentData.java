// Stand-in for the uni-app runtime (io.dcloud), which no registry serves: the data a component is
// made from. The plugins only pass it on.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
