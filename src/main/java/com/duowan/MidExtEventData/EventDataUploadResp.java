/*
 * Wraps one ExtCommonResponse as the reply to an event-data upload and converts it to and from JCE
 * form under tag 0. writeTo omits the tag when response is null, and readFrom decodes it through a
 * static template instance. The Parcelable methods move the encoded bytes through a Parcel as one
 * byte array.
 */
package com.duowan.MidExtEventData;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.MidExtComm.ExtCommonResponse;
import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class EventDataUploadResp extends JceStruct implements Cloneable, Parcelable {

    /**
     * response defaults to null, so this call leaves it null, and writeTo on a default instance
     * writes nothing.
     */
    public EventDataUploadResp() {
        setResponse(this.response);
    }

    public EventDataUploadResp(ExtCommonResponse response) {
        setResponse(response);
    }

    public ExtCommonResponse response = null;


    public ExtCommonResponse getResponse() {
        return this.response;
    }


    public void setResponse(ExtCommonResponse response) {
        this.response = response;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so a subclass instance never equals this one.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventDataUploadResp resp = (EventDataUploadResp) obj;
        if (JceUtil.equals(this.response, resp.response)
        ) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        return Arrays.hashCode(new int[]{
                JceUtil.hashCode(this.response),
        });
    }

    /**
     * Shallow copy: the clone holds the same ExtCommonResponse object as the original. Returns
     * null if CloneNotSupportedException is thrown.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return o;
    }

    public void writeTo(JceOutputStream bos) {
        if (this.response != null) {
            bos.write(this.response, 0);
        }
    }

    /**
     * Static template passed to bis.read for tag 0, created on the first readFrom and reused by
     * every later call on any instance.
     */
    static ExtCommonResponse cache_response;

    public void readFrom(JceInputStream bis) {
        if (cache_response == null) {
            cache_response = new ExtCommonResponse();
        }
        setResponse((ExtCommonResponse) bis.read(cache_response, 0, false));
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer jd = new JceDisplayer(sb, level);
        jd.display(this.response, "response");
    }

    public int describeContents() {
        return 0;
    }

    public String fullClassName() {
        return "com.duowan.MidExtEventData.EventDataUploadResp";
    }

    public String className() {
        return "MidExtEventData.EventDataUploadResp";
    }

    /**
     * Serializes through writeTo and stores the result as one byte array; flags is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        JceOutputStream jos = new JceOutputStream();
        writeTo(jos);
        out.writeByteArray(jos.toByteArray());
    }

    public static final Creator<EventDataUploadResp> CREATOR = new Creator<EventDataUploadResp>() {
        // Reads back the byte array from writeToParcel and decodes it into a new default instance
        // through readFrom.
        public EventDataUploadResp createFromParcel(Parcel in) {
            byte[] bytes = in.createByteArray();
            JceInputStream bis = new JceInputStream();
            bis.warp(bytes);
            EventDataUploadResp result = new EventDataUploadResp();
            result.readFrom(bis);
            return result;
        }

        @Override
        public EventDataUploadResp[] newArray(int size) {
            return new EventDataUploadResp[size];
        }
    };
}
