/*
 * A JCE struct naming the user who makes a request. Its fields go under tags 0 to 4 in ascending
 * order, and readFrom has to read them in that same order, because JceInputStream only moves
 * forward. Null strings are not written at all, and zero numbers are written as a head with no
 * value.
 */
package com.duowan.MidExtComm;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * JCE struct naming the signed-in user: uid under tag 0, then guid, token, user agent and token
 * type under tags 1 to 4.
 */
public class UserId extends JceStruct implements Cloneable {

    /**
     * Written as a long only when it is outside the int range; for example uid 5 takes two bytes,
     * a BYTE head and the value.
     */
    public long lUid = 0L;

    public String sGuid = "";

    public String sToken = "";

    public String sHuYaUA = "";

    public int iTokenType = 0;

    public UserId() {
    }

    /**
     * Compares all five fields by value.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        UserId id = (UserId) obj;
        return JceUtil.equals(this.lUid, id.lUid)
                && JceUtil.equals(this.sGuid, id.sGuid)
                && JceUtil.equals(this.sToken, id.sToken)
                && JceUtil.equals(this.sHuYaUA, id.sHuYaUA)
                && JceUtil.equals(this.iTokenType, id.iTokenType);
    }

    public int hashCode() {
        // Combines the five field hashes as an int array, so it agrees with equals.
        return Arrays.hashCode(new int[]{
                JceUtil.hashCode(this.lUid),
                JceUtil.hashCode(this.sGuid),
                JceUtil.hashCode(this.sToken),
                JceUtil.hashCode(this.sHuYaUA),
                JceUtil.hashCode(this.iTokenType),
        });
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return o;
    }

    /**
     * The order of writes sets the ascending tag order 0 to 4, which the reader needs; a new field
     * needs the next free tag, here 5.
     */
    public void writeTo(JceOutputStream bos) {
        bos.write(this.lUid, 0);
        // Null strings are skipped, so a reader gets null back for that tag rather than "".
        if (this.sGuid != null) {
            bos.write(this.sGuid, 1);
        }
        if (this.sToken != null) {
            bos.write(this.sToken, 2);
        }
        if (this.sHuYaUA != null) {
            bos.write(this.sHuYaUA, 3);
        }
        bos.write(this.iTokenType, 4);
    }

    /**
     * No field is required. A missing number keeps its current value, while a missing string
     * becomes null.
     */
    public void readFrom(JceInputStream bis) {
        this.lUid = bis.read(this.lUid, 0, false);
        this.sGuid = bis.readString(1, false);
        this.sToken = bis.readString(2, false);
        this.sHuYaUA = bis.readString(3, false);
        // Read last because tag 4 comes last. Reading it before tags 1 to 3 would skip past them,
        // and those reads would then find nothing.
        this.iTokenType = bis.read(this.iTokenType, 4, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer jd = new JceDisplayer(sb, level);
        jd.display(this.lUid, "lUid");
        jd.display(this.sGuid, "sGuid");
        jd.display(this.sToken, "sToken");
        jd.display(this.sHuYaUA, "sHuYaUA");
        jd.display(this.iTokenType, "iTokenType");
    }
}
