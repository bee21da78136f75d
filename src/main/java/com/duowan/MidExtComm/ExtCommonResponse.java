/*
 * A JCE struct for a server's answer, with a result code under tag 0 and a message under tag 1.
 * writeTo and readFrom must use the same tags. equals, hashCode and display all cover both fields,
 * so a new field has to be added to every one of them.
 */
package com.duowan.MidExtComm;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

/**
 * JCE struct of a server's answer: result code under tag 0 (0 is success), message under tag 1.
 */
public class ExtCommonResponse extends JceStruct implements Cloneable {

    public int res = 0;

    public String msg = "";

    public ExtCommonResponse() {
    }

    public ExtCommonResponse(int res, String msg) {
        this.res = res;
        this.msg = msg;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ExtCommonResponse resp = (ExtCommonResponse) obj;
        // Compares the values of both fields, not the identity of the objects.
        return JceUtil.equals(this.res, resp.res) && JceUtil.equals(this.msg, resp.msg);
    }

    public int hashCode() {
        // Hashes the two field hashes as an int array, so equal responses give equal hashes.
        return Arrays.hashCode(new int[]{
                JceUtil.hashCode(this.res),
                JceUtil.hashCode(this.msg),
        });
    }

    public Object clone() {
        Object o = null;
        try {
            // The class implements Cloneable, so Object.clone does not throw here and the copy is
            // shallow.
            o = super.clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return o;
    }

    public void writeTo(JceOutputStream bos) {
        bos.write(this.res, 0);
        // A null msg is left out of the output, so a reader of those bytes gets null for tag 1,
        // not "".
        if (this.msg != null) {
            bos.write(this.msg, 1);
        }
    }

    public void readFrom(JceInputStream bis) {
        // If tag 0 is missing, the current res is kept as the default; a res of 0 was written as a
        // bare ZERO_TAG head.
        this.res = bis.read(this.res, 0, false);
        // Must come after tag 0, because the reader only moves forward through ascending tags.
        this.msg = bis.readString(1, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer jd = new JceDisplayer(sb, level);
        jd.display(this.res, "res");
        jd.display(this.msg, "msg");
    }
}
