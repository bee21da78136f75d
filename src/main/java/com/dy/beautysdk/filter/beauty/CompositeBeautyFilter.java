/*
 * Groups a whitening filter and a vibrance filter, adding them in that order during initFilters,
 * and reports the group not ready while the whitening filter still needs its lookup textures or
 * uniform locations.
 */
package com.dy.beautysdk.filter.beauty;

import com.dy.beautysdk.filter.FilterGroupBase;

public class CompositeBeautyFilter extends FilterGroupBase {
    private WhiteningFilter whiteningFilter = new WhiteningFilter(); //美白滤镜
    private VibranceFilter vibranceFilter = new VibranceFilter();

    @Override
    protected void initFilters() {
        super.initFilters();
        addFilter(whiteningFilter);
        addFilter(vibranceFilter);
    }


    @Override
    protected boolean isNotReady() {
        return !(whiteningFilter != null && vibranceFilter != null) || whiteningFilter.needsReload();
    }
}
