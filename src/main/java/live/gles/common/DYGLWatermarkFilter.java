package live.gles.common;

import java.util.Collections;

import live.bean.WatermarkBean;

/** One watermark image over the frame: a DYGLTextmarkFilter with a single mark. */
public class DYGLWatermarkFilter extends DYGLTextmarkFilter {

    public void setWaterMark(WatermarkBean watermark) {
        setWaterMark(watermark == null ? null : Collections.singletonList(watermark));
    }
}
