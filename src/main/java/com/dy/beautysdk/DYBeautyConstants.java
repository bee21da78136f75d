/*
 * Gathers the names and keys for beauty effects and their parameters, plus helpers that derive
 * values from them. A static block fills a map from effect type names to their index constants,
 * and getIndexByType reads that map. The other helpers pick a blur radius from frame size, list
 * the supported gesture keys, and find a face's slot in a FaceFrameBuffers by its detection ID.
 * mBlur and mClear are mutable statics shared by any code that reads them.
 */
package com.dy.beautysdk;

import com.dy.beautysdk.model.FaceFrameBuffers;

import java.util.HashMap;
import java.util.Map;

/**
 * 特效参数key
 * getIndexByType 根据类型返回特效的索引
 */
public class DYBeautyConstants {
    public final static int MAX_FACE_NUM = 2;               //最多支持2个人脸
    public final static int DEFAULT_BEAUTY_R_NEW = 30;
    public final static int DEFAULT_BEAUTY_G_NEW = 50;
    public final static int DEFAULT_BEAUTY_A_NEW = 40;
    public final static int DEFAULT_BEAUTY_B_NEW = 20;

    /**
     * Filled once in the static block below with seven entries, one for each TYPE_ string, and not
     * changed afterwards by this class.
     */
    private static Map<String, Integer> mMap = new HashMap<>();

    /**
     * 不使用特效
     */
    public static final int INDEX_NONE = -1;

    /**
     * 美颜
     */
    public static final int INDEX_MEIYAN = 1;
    /**
     * 滤镜
     */
    public static final int INDEX_LVJING = 2;
    /**
     * 美妆
     */
    public static final int INDEX_MEIZHUANG = 3;
    /**
     * 美型
     */
    public static final int INDEX_MEIXING = 4;
    /**
     * 贴纸
     */
    public static final int INDEX_TIEZHI = 5;
    /**
     * 美腿
     */
    public static final int INDEX_LEG = 6;
    /**
     * 手势
     */
    public static final int INDEX_GESTURE = 7;


    /**
     * 特效名称,对应TYPE_MEIYAN，美颜
     */
    public static final String TYPE_MEIYAN = "meiyan";
    /**
     * 特效名称,对应TYPE_LVJING，滤镜
     */
    public static final String TYPE_LVJING = "lvjing";
    /**
     * 特效名称,对应TYPE_MEIZHUANG，美妆
     */
    public static final String TYPE_MEIZHUANG = "meizhuang";
    /**
     * 特效名称,对应TYPE_MEIXING，美型
     */
    public static final String TYPE_MEIXING = "meixing";
    /**
     * 特效名称,对应TYPE_TIEZHI ，贴纸
     */
    public static final String TYPE_TIEZHI = "tiezhi";
    /**
     * 特效名称,对应TYPE_LEG ，美腿
     */
    public static final String TYPE_LEG = "leg";
    /**
     * 特效名称,对应TYPE_GESTURE ，手势
     */
    public static final String TYPE_GESTURE = "gesture";


    /**
     * 美肤
     */
    public static final String MEIYAN_BLUR_LEVEL = "blur_level";
    public static final String MEIYAN_COLOR_LEVEL = "color_level";
    public static final String MEIYAN_CLEAR_LEVEL = "clear_level";
    public static final String MEIYAN_RED_LEVEL = "red_level";


    /**
     * 美腿参数key
     */
    public static final String LEG_RESET = "leg_reset";
    public static final String LEG_LEVEL = "leg_level";

    /**
     * 手势参数key
     */
    public static final String GESTURE_PATHS = "gesture_paths";

    /**
     * 滤镜
     */
    public static final String LVJING_LEVEL = "lvjing_level";

    /**
     * 美型
     */
    public static final String MEIXING_LIAN_LEVEL = "lian_level";                   //瘦脸
    public static final String MEIXING_XIAOLIAN_LEVEL = "xiaolian_level";            //小脸
    public static final String MEIXING_YANJING_LEVEL = "yanjing_level";              //大眼
    public static final String MEIXING_YANJUN_LEVEL = "yanju_level";                 //眼距
    public static final String MEIXING_BIZI_LEVEL = "bizi_level";                    //鼻子大小
    public static final String MEIXING_ETOU_LEVEL = "etou_level";                    //额头大小
    public static final String MEIXING_FALINWEN_LEVEL = "falinwen_level";            //法令纹大小
    public static final String MEIXING_XIAHEGU_LEVEL = "xiaohegu_level";             //下颌骨
    public static final String MEIXING_ZUIBA_LEVEL = "zuiba_level";                  //嘴巴
    public static final String MEIXING_HEIYANQUAN_LEVEL = "heiyanquan_level";        //黑眼圈
    public static final String MEIXING_QUANGU_LEVEL = "quangu_level";                 //颧骨
    public static final String MEIXING_XIABA_LEVEL = "xiaba_level";                  //下巴长短
    public static final String MEIXING_ZHAILIAN_LEVEL = "zhailian_level";            //窄脸
    public static final String MEIXING_FACE_TYPE = "face_type";                      //脸型
    public static final String MIRRIR = "mirror";                                    //镜像

    /**
     * 美妆
     */
    public static final String MEIZHUANG_LEVEL = "meizhuang_level";

    /**
     * 贴纸
     */
    public static final String TIEZHI_DURATION = "tiezhi_duration";
    public static final String TIEZHI_UUID = "tiezhi_uuid";


    /**
     * 手势类型,类型为int,用于手势贴纸等手势功能
     */
    public static int DY_GESTURE_CLAP_KEY = 1;
    /**
     * 高赞
     */
    public static int DY_GESTURE_THUMBS_UP_KEY = 2;
    /**
     * 比心
     */
    public static int DY_GESTURE_FINGER_HEART_KEY = 3;
    /**
     * 双手比心
     */
    public static int DY_GESTURE_TWO_FINGER_HEART_KEY = 4;
    /**
     * OK
     */
    public static int DY_GESTURE_OK_KEY = 5;
    /**
     * 耶
     */
    public static int DY_GESTURE_YE_KEY = 6;
    /**
     * 666
     */
    public static int DY_GESTURE_SIXSIXSIX_KEY = 7;

    /**
     * 人脸
     */
    public static final int AI_TYPE_FACE_MODEL = 1;
    /**
     * 人脸检测
     */
    public static final int AI_TYPE_FACE_DETECT_MODEL = 2;
    /**
     * 手势
     */
    public static final int AI_TYPE_GESTURE_MODEL = 3;
    /**
     * 美腿
     */
    public static final int AI_TYPE_LEG_MODEL = 4;

    static {
        // Each type string maps to its INDEX_ constant, for example "meixing" to 4. getIndexByType
        // finds only the names entered here.
        mMap.put(TYPE_MEIYAN, INDEX_MEIYAN);
        mMap.put(TYPE_LVJING, INDEX_LVJING);
        mMap.put(TYPE_MEIZHUANG, INDEX_MEIZHUANG);
        mMap.put(TYPE_MEIXING, INDEX_MEIXING);
        mMap.put(TYPE_TIEZHI, INDEX_TIEZHI);
        mMap.put(TYPE_LEG, INDEX_LEG);
        mMap.put(TYPE_GESTURE, INDEX_GESTURE);
    }

    /**
     * Returns the boxed index for a known type, and INDEX_NONE (-1) for any other string, null
     * included. For example "leg" gives 6 and "Leg" gives -1, because the map lookup is case
     * sensitive.
     */
    public static Integer getIndexByType(String type) {

        if (mMap != null && mMap.containsKey(type)) {
            return mMap.get(type);
        }
        return INDEX_NONE;
    }

    /**
     * Builds a new array on each call holding four of the seven gesture keys: thumbs up, finger
     * heart, two-finger heart and 666. Clap, OK and ye are left out. The keys are non-final
     * statics, so the array holds their values at the time of the call.
     */
    public static int[] getSupportGestureType() {
        return new int[]{DY_GESTURE_THUMBS_UP_KEY, DY_GESTURE_FINGER_HEART_KEY, DY_GESTURE_TWO_FINGER_HEART_KEY, DY_GESTURE_SIXSIXSIX_KEY};
    }

    public final static int DEFAULT_BLUR_RADIUS = 30;

    /**
     * Only the longer side counts. 960x540 gives 15, while 1280x720 or 720x1280 give 25, since
     * 1280 is not below the threshold.
     */
    public static int getBlurRadius(int width, int height) {
        int longSide = Math.max(width, height);
        if (longSide < 1280) {
            return 15;
        } else {

            return 25;
        }

    }
    /**
     * Width and height are not read, so the result is 50 for any size.
     */
    public static int getBlurParam(int width, int height) {
        return 50;
    }

    public final static int DEFAULT_GAUSS_RADIUS = 25;

    /**
     * 根据人脸检测ID获取下标值
     *
     * @param faceID
     * @param flatDatas
     * @return
     */
    public static int getfaceID(int faceID, FaceFrameBuffers flatDatas) {
        // Scans only the first frameIndex slots of landmarkBuffers and returns the first slot
        // whose ID matches. With IDs [7, 3] and frameIndex 2, faceID 3 gives 1 and faceID 5 gives
        // -1. A frameIndex of zero gives -1 for any ID.
        for (int i = 0; i < flatDatas.frameIndex; i++) {
            if (faceID == flatDatas.landmarkBuffers[i].ID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 磨皮系数
     */
    public static float mBlur = 1.0f;
    /**
     * Public and non-final, so any caller may change it and every later reader sees the new value.
     */
    public static float mClear = 0.5f;

}
