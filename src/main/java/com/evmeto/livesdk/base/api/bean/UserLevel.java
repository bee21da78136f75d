/*
 * Level data nested under UserBean's "userlevel" key. Whenever that object is present, UserBean's
 * score, next-score, level and full-level getters read from it.
 */
package com.evmeto.livesdk.base.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class UserLevel implements Serializable {
    /**
     * The field name is spelled differently from the key; only the annotation binds it to
     * "cur_score".
     */
    @JSONField(name = "cur_score")
    public String cur_socre;

    /**
     * Kept as text; UserBean treats only "1" as full level.
     */
    @JSONField(name = "is_full")
    public String is_full;

    @JSONField(name = "lv")
    public int lv;

    @JSONField(name = "next_level_score")
    public String next_level_score;

    @Override
    public String toString() {
        return "UserLevel{" +
                "cur_socre='" + cur_socre + '\'' +
                ", is_full='" + is_full + '\'' +
                ", lv=" + lv +
                ", next_level_score='" + next_level_score + '\'' +
                '}';
    }
}
