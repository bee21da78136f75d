/*
 * Optional extra fields for one event, filled through chained setters and taken from a small
 * static pool. Dot.getDot copies the fields and then calls recycle, which clears everything and
 * returns the object to the pool. That makes each DotExt single-use per tracked event. putExt
 * creates its map on first use.
 */
package com.evmeto.sdk.dot2;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.util.Pools;

import java.io.Serializable;

public final class DotExt implements Serializable {
    public String r;
    public String cha;
    public String u;
    public String ru;
    public String cid;
    public String tid;
    public String chid;
    public String p;
    public String dur;
    public String pac;
    private ArrayMap<String, String> ext;
    /**
     * Synchronized, so obtain and recycle may run on different threads. At most five idle objects
     * are kept, and recycling an object that is already pooled throws IllegalStateException.
     */
    private static Pools.SynchronizedPool<DotExt> sDotExtPool = new Pools.SynchronizedPool<>(5);

    /**
     * A pooled object comes back with every field null, because recycle clears it before release.
     */
    public static DotExt obtain() {
        DotExt dotExt = sDotExtPool.acquire();
        return dotExt == null ? new DotExt() : dotExt;
    }

    private DotExt() {

    }

    public DotExt set_room_id(String r_) {
        r = r_;
        return this;
    }

    public DotExt set_chan_id(String cha_) {
        cha = cha_;
        return this;
    }

    public DotExt set_url(String u_) {
        u = u_;
        return this;
    }

    public DotExt set_ref_url(String ru_) {
        ru = ru_;
        return this;
    }

    public DotExt set_cate_id(String cid_) {
        cid = cid_;
        return this;
    }

    public DotExt set_tag_id(String tid_) {
        tid = tid_;
        return this;
    }

    public DotExt set_child_id(String chid_) {
        chid = chid_;
        return this;
    }

    public DotExt set_pos(String p_) {
        p = p_;
        return this;
    }

    public DotExt set_duration(String dur_) {
        dur = dur_;
        return this;
    }

    public DotExt set_pre_action_code(String pac_) {
        pac = pac_;
        return this;
    }

    /**
     * A later put with the same key overwrites the earlier value.
     */
    public DotExt putExt(String key, String value) {
        if (ext == null) {
            ext = new ArrayMap<>();
        }
        ext.put(key, value);
        return this;
    }

    /**
     * Keeps the caller's map itself, and getDot copies only the reference, so the caller should
     * not change the map after tracking.
     */
    public void setExt(ArrayMap<String, String> ext) {
        this.ext = ext;
    }

    public ArrayMap<String, String> getExt() {
        return this.ext;
    }

    /**
     * Called by Dot.getDot after copying. Nulling ext drops only this object's reference, and the
     * map lives on in the Dot.
     */
    void recycle() {
        r = null;
        cha = null;
        u = null;
        ru = null;
        cid = null;
        tid = null;
        chid = null;
        p = null;
        dur = null;
        pac = null;
        ext = null;
        sDotExtPool.release(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DotExt{");
        if (!TextUtils.isEmpty(r)) {
            builder.append("r='" + r + "'");
        }
        if (!TextUtils.isEmpty(cha)) {
            builder.append("  cha='" + cha + "'");
        }
        if (!TextUtils.isEmpty(u)) {
            builder.append(" u='" + u + "'");
        }
        if (!TextUtils.isEmpty(ru)) {
            builder.append("  ru='" + ru + "'");
        }
        if (!TextUtils.isEmpty(cid)) {
            builder.append("  cid='" + cid + "'");
        }
        if (!TextUtils.isEmpty(tid)) {
            builder.append("  tid='" + tid + "'");
        }
        if (!TextUtils.isEmpty(chid)) {
            builder.append("  chid='" + chid + "'");
        }
        if (!TextUtils.isEmpty(p)) {
            builder.append("  p='" + p + "'");
        }
        if (!TextUtils.isEmpty(dur)) {
            builder.append("  dur='" + dur + "'");
        }
        if (!TextUtils.isEmpty(pac)) {
            builder.append("  pac='" + pac + "'");
        }
        if (ext != null) {
            builder.append("  ext='" + ext + "'");
        }
        return builder.toString();
    }
}
