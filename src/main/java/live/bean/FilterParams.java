/*
 * Mutable holder with public fields and no logic, so an unset level reads 0 and an unset flag
 * reads false.
 */
package live.bean;

import java.util.Map;

/** The beauty levels last set on the renderer, pushed to the beauty SDK before each frame. */
public class FilterParams {
    public int meiyan_mopi_level;
    public int meiyan_meibai_level;
    public int meiyan_hongrun_level;
    public int meiyan_qingxidu_level;
    public int lvjing_strength_level;
    public int meitui_level;
    public int meizhuang_level;
    public int meixing_face_type;
    public int meixing_xiaolian_level;
    public int meixing_zhailian_level;
    public int meixing_quangu_level;
    public int meixing_xiahegu_level;
    public int meixing_xiaba_level;
    public int meixing_yanjing_level;
    public int meixing_lian_level;
    public int meixing_yanju_level;
    public int meixing_heiyanquan_level;
    public int meixing_bizi_level;
    public int meixing_falinwen_level;
    public int meixing_zuiba_level;
    public int meixing_etou_level;
    public boolean meitui_reset;
    public boolean meixing_value_change;
    public boolean tiezhi_mirror;
    public boolean gesture_mirror;
    public long tiezhi_duration;
    /**
     * Starts non-null, unlike gesture_map_paths, which stays null until something assigns it.
     */
    public String tiezhi_uuid = "";
    /**
     * Keyed by Integer, so int keys are boxed on each put and get.
     */
    public Map<Integer, String> gesture_map_paths;
}
