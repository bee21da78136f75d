/*
 * Plain holder for one entry of a gift's effect list, filled from a parsed entry in
 * FaceEffectGiftBean.
 */
package com.evmeto.lib.xdanmuku.bean;

import java.io.Serializable;

public class EffectBean implements Serializable {
    public String eid = "";

    public String etp = "";

    public String sc = "";

    public String ef = "";

}
