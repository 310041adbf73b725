// Stand-in for the MagicIndicator library (not served by a registry): the mark under the selected title of a
// CommonNavigator, told of the page events.
package com.torbedor.ui.widget.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
