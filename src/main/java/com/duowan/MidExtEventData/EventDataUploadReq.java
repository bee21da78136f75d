/*
 * Carries one event-data upload request of nine fields, including a nested UserId and
 * ExtCommonRequest, and converts it to and from JCE tagged binary form under tags 0 to 8. writeTo,
 * readFrom, equals, hashCode and display each walk the fields in tag order. readFrom decodes the
 * two nested structs through static template instances shared by all objects. The Parcelable
 * methods send the encoded bytes through a Parcel as one byte array.
 */
package com.duowan.MidExtEventData;

import android.os.Parcel;
import android.os.Parcelable;

import com.duowan.MidExtComm.ExtCommonRequest;
import com.duowan.MidExtComm.UserId;
import com.duowan.taf.jce.JceDisplayer;
import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;
import com.duowan.taf.jce.JceUtil;

import java.util.Arrays;

public class EventDataUploadReq extends JceStruct implements Cloneable, Parcelable {

    /**
     * tId and request start out null, so a default instance has no nested structs, and writeTo
     * leaves out tags 0 and 1 until they are set.
     */
    public EventDataUploadReq() {
        setTId(this.tId);
        setRequest(this.request);
        setAppId(this.appId);
        setGameType(this.gameType);
        setPid(this.pid);
        setGid(this.gid);
        setEventData(this.eventData);
        setAdditionData(this.additionData);
        setATime(this.aTime);
    }

    /**
     * The tId and request references are stored as given, so later changes to those objects show
     * through this request.
     */
    public EventDataUploadReq(UserId tId, ExtCommonRequest request, String appId, String gameType, long pid, int gid, String eventData, String additionData, long aTime) {
        setTId(tId);
        setRequest(request);
        setAppId(appId);
        setGameType(gameType);
        setPid(pid);
        setGid(gid);
        setEventData(eventData);
        setAdditionData(additionData);
        setATime(aTime);
    }

    public UserId tId = null;


    public UserId getTId() {
        return this.tId;
    }


    public void setTId(UserId tId) {
        this.tId = tId;
    }

    public ExtCommonRequest request = null;


    public ExtCommonRequest getRequest() {
        return this.request;
    }


    public void setRequest(ExtCommonRequest request) {
        this.request = request;
    }

    public String appId = "";


    public String getAppId() {
        return this.appId;
    }


    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String gameType = "";


    public String getGameType() {
        return this.gameType;
    }


    public void setGameType(String str) {
        this.gameType = str;
    }

    public long pid = 0L;


    public long getPid() {
        return this.pid;
    }


    public void setPid(long pid) {
        this.pid = pid;
    }

    public int gid = 0;


    public int getGid() {
        return this.gid;
    }


    public void setGid(int gid) {
        this.gid = gid;
    }

    public String eventData = "";


    public String getEventData() {
        return this.eventData;
    }


    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public String additionData = "";


    public String getAdditionData() {
        return this.additionData;
    }


    public void setAdditionData(String additionData) {
        this.additionData = additionData;
    }

    public long aTime = 0L;


    public long getATime() {
        return this.aTime;
    }


    public void setATime(long aTime) {
        this.aTime = aTime;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Checks the exact runtime class, so instances of a subclass never compare equal to this
        // class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventDataUploadReq req = (EventDataUploadReq) obj;
        // The nested structs are compared through JceUtil.equals along with the other seven
        // fields; all nine must match.
        if (JceUtil.equals(this.tId, req.tId)
                && JceUtil.equals(this.request, req.request)
                && JceUtil.equals(this.appId, req.appId)
                && JceUtil.equals(this.gameType, req.gameType)
                && JceUtil.equals(this.pid, req.pid)
                && JceUtil.equals(this.gid, req.gid)
                && JceUtil.equals(this.eventData, req.eventData)
                && JceUtil.equals(this.additionData, req.additionData)
                && JceUtil.equals(this.aTime, req.aTime)
        ) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // Covers the same nine fields as equals, so two requests that compare equal also hash the
        // same.
        return Arrays.hashCode(new int[]{
                JceUtil.hashCode(this.tId),
                JceUtil.hashCode(this.request),
                JceUtil.hashCode(this.appId),
                JceUtil.hashCode(this.gameType),
                JceUtil.hashCode(this.pid),
                JceUtil.hashCode(this.gid),
                JceUtil.hashCode(this.eventData),
                JceUtil.hashCode(this.additionData),
                JceUtil.hashCode(this.aTime),
        });
    }

    /**
     * Shallow copy: the clone shares the same UserId and ExtCommonRequest objects as the original,
     * so changing a nested field through one shows through the other. Returns null if
     * CloneNotSupportedException is thrown.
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
     * Object and string fields are written only when non-null, while pid, gid and aTime are always
     * written, even when zero. Tag numbers must match readFrom.
     */
    public void writeTo(JceOutputStream bos) {
        if (this.tId != null) {
            bos.write(this.tId, 0);
        }
        if (this.request != null) {
            bos.write(this.request, 1);
        }
        if (this.appId != null) {
            bos.write(this.appId, 2);
        }
        if (this.gameType != null) {
            bos.write(this.gameType, 3);
        }
        bos.write(this.pid, 4);
        bos.write(this.gid, 5);
        if (this.eventData != null) {
            bos.write(this.eventData, 6);
        }
        if (this.additionData != null) {
            bos.write(this.additionData, 7);
        }
        bos.write(this.aTime, 8);
    }

    /**
     * Static templates passed to bis.read for the nested structs at tags 0 and 1. Each is created
     * on the first readFrom call and kept for all later calls on any instance.
     */
    static UserId cache_tId;

    static ExtCommonRequest cache_request;

    public void readFrom(JceInputStream bis) {
        if (cache_tId == null) {
            cache_tId = new UserId();
        }
        // The object returned by the read, cast to UserId, replaces tId.
        setTId((UserId) bis.read(cache_tId, 0, false));

        if (cache_request == null) {
            cache_request = new ExtCommonRequest();
        }
        // Same pattern for the nested request at tag 1, using its own template.
        setRequest((ExtCommonRequest) bis.read(cache_request, 1, false));
        setAppId(bis.readString(2, false));
        setGameType(bis.readString(3, false));
        // For the numeric fields, the current value is passed in together with the tag, and the
        // required flag is false. For example, pid comes from tag 4, gid from tag 5 and aTime from
        // tag 8.
        setPid(bis.read(this.pid, 4, false));
        setGid(bis.read(this.gid, 5, false));
        setEventData(bis.readString(6, false));
        setAdditionData(bis.readString(7, false));
        setATime(bis.read(this.aTime, 8, false));
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer jd = new JceDisplayer(sb, level);
        jd.display(this.tId, "tId");
        jd.display(this.request, "request");
        jd.display(this.appId, "appId");
        jd.display(this.gameType, "gameType");
        jd.display(this.pid, "pid");
        jd.display(this.gid, "gid");
        jd.display(this.eventData, "eventData");
        jd.display(this.additionData, "additionData");
        jd.display(this.aTime, "aTime");
    }

    public int describeContents() {
        return 0;
    }

    public String fullClassName() {
        return "com.duowan.MidExtEventData.EventDataUploadReq";
    }

    public String className() {
        return "MidExtEventData.EventDataUploadReq";
    }

    /**
     * Encodes through writeTo and writes the bytes as one array; flags is ignored.
     */
    public void writeToParcel(Parcel out, int flags) {
        JceOutputStream jos = new JceOutputStream();
        writeTo(jos);
        out.writeByteArray(jos.toByteArray());
    }

    public static final Creator<EventDataUploadReq> CREATOR = new Creator<EventDataUploadReq>() {
        // Reverses writeToParcel: reads the byte array, wraps it in a stream and runs readFrom on
        // a fresh default instance.
        public EventDataUploadReq createFromParcel(Parcel in) {
            byte[] bytes = in.createByteArray();
            JceInputStream bis = new JceInputStream();
            bis.warp(bytes);
            EventDataUploadReq result = new EventDataUploadReq();
            result.readFrom(bis);
            return result;
        }

        @Override
        public EventDataUploadReq[] newArray(int size) {
            return new EventDataUploadReq[size];
        }
    };
}
