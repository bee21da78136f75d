/*
 * Keeps one shared, lazily created list of string prefixes behind a holder-class singleton. init
 * fills it with thirteen fixed prefixes, add appends more, getList hands out the list, and release
 * empties and drops it. All four methods lock the singleton, but callers of getList then use the
 * list itself with no lock.
 */
package live;

import java.util.ArrayList;

/**
 * White list of device model prefixes.
 */
public class BaselineWhiteList {

    private ArrayList<String> mList;

    private BaselineWhiteList() {
    }

    public static BaselineWhiteList INSTANCE() {
        return BaselineWhiteListHolder.mInstance;
    }

    /**
     * Nothing is cleared first, so a second call before release leaves each of the thirteen
     * prefixes in the list twice.
     */
    public synchronized void init() {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (mList != null) {
            mList.add("FLA-");
            mList.add("NXT-");
            mList.add("BAC-");
            mList.add("HDN-");
            mList.add("KNT-");
            mList.add("ANE-");
            mList.add("FRD-");
            mList.add("BLN-");
            mList.add("PRA-");
            mList.add("PIC-");
            mList.add("EDI-");
            mList.add("EVA-");
            mList.add("ALP-");
        }
    }

    public synchronized void release() {
        if (mList != null) {
            mList.clear();
            mList = null;
        }
    }

    /**
     * Before init or after release the list is null and the string is silently dropped.
     */
    public synchronized void add(String s) {
        if (mList != null) {
            mList.add(s);
        }
    }

    /**
     * Returns null before init or after release.
     */
    public synchronized ArrayList<String> getList() {
        return mList;
    }


    /**
     * The instance is built the first time INSTANCE reads this holder, so construction is lazy and
     * happens once.
     */
    private static class BaselineWhiteListHolder {

        public static final BaselineWhiteList mInstance = new BaselineWhiteList();
    }
}
