/*
 * Holds four strings of a common request header and converts them to and from JCE tagged binary
 * form, with componentTag, jwt, sHostId and extVersionTag under tags 0 to 3. writeTo and readFrom
 * must use the same tag numbers, and equals, hashCode and display walk the same four fields. The
 * Parcelable methods send the JCE bytes through a Parcel as one byte array, so a Parcel round trip
 * runs through writeTo and then readFrom.
 */
package com.duowan.MidExtComm;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class ExtCommonRequest extends JceStruct implements Cloneable, Parcelable {

    /**
     * The field initializers have already set each string to empty before this body runs, so these
     * setter calls store the same values again.
     */
    public ExtCommonRequest() {
        setComponentTag(this.componentTag);
        setJwt(this.jwt);
        setSHostId(this.sHostId);
        setExtVersionTag(this.extVersionTag);
    }

    public ExtCommonRequest(String componentTag, String jwt, String sHostId, String extVersionTag) {
        setComponentTag(componentTag);
        setJwt(jwt);
        setSHostId(sHostId);
        setExtVersionTag(extVersionTag);
    }

    public String componentTag = "";


    public String getComponentTag() {
        return this.componentTag;
    }


    public void setComponentTag(String str) {
        this.componentTag = str;
    }

    public String jwt = "";


    public String getJwt() {
        return this.jwt;
    }


    public void setJwt(String str) {
        this.jwt = str;
    }

    public String sHostId = "";


    public String getSHostId() {
        return this.sHostId;
    }


    public void setSHostId(String str) {
        this.sHostId = str;
    }

    public String extVersionTag = "";


    public String getExtVersionTag() {
        return this.extVersionTag;
    }


    public void setExtVersionTag(String str) {
        this.extVersionTag = str;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact runtime classes, so a subclass instance never equals an ExtCommonRequest,
        // even with the same four strings.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ExtCommonRequest req = (ExtCommonRequest) obj;
        if (JceUtil.equals(this.componentTag, req.componentTag)
                && JceUtil.equals(this.jwt, req.jwt)
                && JceUtil.equals(this.sHostId, req.sHostId)
                && JceUtil.equals(this.extVersionTag, req.extVersionTag)
        ) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Hashes the same four fields that equals compares and combines them through
        // Arrays.hashCode, so equal requests get equal hashes.
        return Arrays.hashCode(new int[]{
                JceUtil.hashCode(this.componentTag),
                JceUtil.hashCode(this.jwt),
                JceUtil.hashCode(this.sHostId),
                JceUtil.hashCode(this.extVersionTag),
        });
    }

    /**
     * Makes a shallow copy through super.clone; if CloneNotSupportedException is thrown, it is
     * swallowed and the method returns null rather than throwing.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return o;
    }

    /**
     * A null field is skipped, so its tag is left out of the output; tags 0 to 3 must stay in step
     * with readFrom and with any peer that decodes this struct.
     */
    public void writeTo(JceOutputStream bos) {
        if (this.componentTag != null) {
            bos.write(this.componentTag, 0);
        }
        if (this.jwt != null) {
            bos.write(this.jwt, 1);
        }
        if (this.sHostId != null) {
            bos.write(this.sHostId, 2);
        }
        if (this.extVersionTag != null) {
            bos.write(this.extVersionTag, 3);
        }
    }

    /**
     * Each string is read with the required flag false and overwrites its field, in tag order 0 to
     * 3.
     */
    public void readFrom(JceInputStream bis) {
        setComponentTag(bis.readString(0, false));
        setJwt(bis.readString(1, false));
        setSHostId(bis.readString(2, false));
        setExtVersionTag(bis.readString(3, false));
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer jd = new JceDisplayer(sb, level);
        jd.display(this.componentTag, "componentTag");
        jd.display(this.jwt, "jwt");
        jd.display(this.sHostId, "sHostId");
        jd.display(this.extVersionTag, "extVersionTag");
    }

    public int describeContents() {
        return 0;
    }

    public String fullClassName() {
        return "com.duowan.MidExtComm.ExtCommonRequest";
    }

    public String className() {
        return "MidExtComm.ExtCommonRequest";
    }

    /**
     * Encodes through writeTo and writes the result as a single byte array; flags is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        JceOutputStream jos = new JceOutputStream();
        writeTo(jos);
        out.writeByteArray(jos.toByteArray());
    }

    public static final Creator<ExtCommonRequest> CREATOR = new Creator<ExtCommonRequest>() {
        // Reads back the byte array that writeToParcel wrote, wraps it in a new stream and decodes
        // it into a fresh default instance.
        public ExtCommonRequest createFromParcel(Parcel in) {
            byte[] bytes = in.createByteArray();
            JceInputStream bis = new JceInputStream();
            bis.warp(bytes);
            ExtCommonRequest result = new ExtCommonRequest();
            result.readFrom(bis);
            return result;
        }

        @Override
        public ExtCommonRequest[] newArray(int size) {
            return new ExtCommonRequest[size];
        }
    };
}
