/*
 * Runs two passes per frame. The bilateral filter turns the input texture into a detail texture.
 * The sharpen filter then reads both the input and that detail texture to produce the texture
 * returned. If either filter is missing, the input passes through unchanged.
 */
package com.dy.beautysdk.filter.beauty2;

import com.dy.beautysdk.filter.FilterGroupBase;

import java.nio.FloatBuffer;

public class BeautyFilterGroup extends FilterGroupBase {

            private BilateralBlurFilter bilateralFilter = new BilateralBlurFilter();
    private SharpenBlurFilter sharpenFilter = new SharpenBlurFilter();

    @Override
    protected void initFilters() {
            super.initFilters();
        addFilter(bilateralFilter);
        addFilter(sharpenFilter);
    }

    @Override
    protected boolean isMissingFilter() {
        return (bilateralFilter == null || sharpenFilter == null);
    }

    @Override
    public int drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if(isMissingFilter()){
            return textureId;
        }
        int texture = -1;
        if(bilateralFilter != null){
            texture =  bilateralFilter.drawFrame(textureId, vertexBuffer,textureBuffer);

        }

        if(sharpenFilter != null){
            // Hands the first pass's output to the second pass, so it must come before
            // sharpenFilter.drawFrame.
            sharpenFilter.setTextureId(texture);
            textureId =  sharpenFilter.drawFrame(textureId, vertexBuffer,textureBuffer);
        }
        return textureId;
    }
}
