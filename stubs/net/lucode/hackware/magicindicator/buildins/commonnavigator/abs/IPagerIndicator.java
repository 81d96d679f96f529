// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark drawn under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    /** positions[i] is the {left, right} edge of title i, in the navigator's coordinates. */
    void onPositionDataProvide(List<int[]> positions);

    void onPageSelected(int position);
}
