package com.torbedor.ui.widget.magicindicator;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Binds a MagicIndicator to a ViewPager2: the pager's page events are passed on to the indicator.
 * (Beside the MagicIndicator stand-in in stubs/, which has no androidx on its classpath.)
 */
public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    public static void bind(final MagicIndicator magicIndicator, ViewPager2 viewPager) {
        // The callback is never unregistered here, so the indicator follows the pager while the
        // pager lives. Positions, offsets and scroll states are passed on unchanged.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
