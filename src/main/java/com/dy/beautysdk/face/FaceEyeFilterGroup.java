/*
 * Bundles six face filters into one group that draws only once FaceTracker reports ready.
 * addSubFilters fixes the draw order, with the eye filter added first. resetAllFaces lets a caller
 * send one reset message to every filter in the group at once.
 */
package com.dy.beautysdk.face;

import com.dy.beautysdk.filter.FilterGroupBase;
import com.dy.beautysdk.model.CameraYuvBean;
import com.dy.beautysdk.model.FaceFrameBuffers;

public class FaceEyeFilterGroup extends FilterGroupBase {
    private NaturalFaceFilter liftFilter;
    private FaceBoneFilter boneFilter;
    private SmallFaceFilter lipFilter;
    private JawboneFilter jawFilter;
    private FaceEyeZhaiLianFilter chinFilter;
    private FaceEyeBlackFilter eyeFilter;

    private boolean loaded = false;

    public FaceEyeFilterGroup() {
        liftFilter = new NaturalFaceFilter();
        boneFilter = new FaceBoneFilter();
        lipFilter = new SmallFaceFilter();
        jawFilter = new JawboneFilter();
        chinFilter = new FaceEyeZhaiLianFilter();
        eyeFilter = new FaceEyeBlackFilter();
    }

    @Override
    public void addSubFilters() {
        super.addSubFilters();
        addFilter(eyeFilter);
        addFilter(liftFilter);
        addFilter(boneFilter);
        addFilter(lipFilter);
        addFilter(jawFilter);
        addFilter(chinFilter);
    }

    @Override
    public boolean needsRebuild() {
        // Rebuild is requested while the tracker is not ready, or while any sub-filter is missing
        // or not initialised.
        if (!FaceTracker.getInstance().isReady())
            return true;

        if (liftFilter == null || boneFilter == null || lipFilter == null
                || jawFilter == null || chinFilter == null || eyeFilter == null)
            return true;
        return !liftFilter.isInitialized() || !boneFilter.isInitialized() || !lipFilter.isInitialized()
                || !jawFilter.isInitialized() || !chinFilter.isInitialized() || !eyeFilter.isInitialized();
    }

    public void resetAllFaces() {
        if (filters == null || filters.size() <= 0)
            return;


        for (int i = 0; i < filters.size(); ++i) {
            // For FaceBoneFilter and FaceEyeBlackFilter, code 115 under modelType 3 zeroes current
            // strengths, and faceReset false makes their next step jump to the target.
            filters.get(i).updateFaces(3,new int[]{115, 0}, false);
        }
    }

    @Override
    public void drawFrame(CameraYuvBean input, FaceFrameBuffers frameBuffers) {
        // While the tracker is not ready, each call starts an async model load and returns without
        // drawing.
        if (!FaceTracker.getInstance().isReady()) {
            FaceTracker.getInstance().loadModelAsync();
            return;
        }
        super.drawFrame(input, frameBuffers);
    }
}
