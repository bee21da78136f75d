/*
 * A process-wide singleton holds the state of the current live session: room and channel ids,
 * roles, game fields, quality, flags, a follower baseline and a list of stream durations.
 * addDuration appends milliseconds and tells each TimeListener the new total in whole seconds, and
 * the format helpers turn seconds into hh:mm:ss. Quality maps between LiveQuality and the int
 * codes 4, 5 and 6, with ultra and 5 as the fallback in both directions. reset clears the
 * per-session counters between streams. Only the two lists are thread-safe; the other fields are
 * plain public fields.
 */
package com.netease.ccrlsdk.live;

import com.netease.cc.common.config.UserConfig;
import com.netease.cc.controller.uinfo.UserInfoController;
import com.netease.cc.controller.uinfo.event.UserFansEvent;
import com.netease.cc.utils.res.AppResHelper;
import com.netease.ccrecordlivesdk.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class LiveInfoManager {
    private static LiveInfoManager instance;

    /**
     * Created lazily on first use; the lock is only taken while instance is still null.
     */
    public static LiveInfoManager getInstance() {
        if (instance == null) {
            synchronized (LiveInfoManager.class) {
                if (instance == null) {
                    instance = new LiveInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * -2 means no room or channel is known yet.
     */
    public int roomId = -2;
    public int channelId = -2;
    public int roleInCurrentSubcid = 0;
    public int roleInRootcid = 0;

    public String mainTag;
    public String gameName;
    public String cover;
    public String subTag;
    public String gameType;
    public boolean started;
    /** Use the microphone for the stream's sound (false: system audio only). */
    public boolean useMicAudio = true;
    /** The engine stopped the stream with an error. */
    public boolean liveError;
    /** Where the stream is started from, as the engine records it. */
    public String src = "ccrlsdk";

    public static void setLiveTitle(String title) {
        UserConfig.setLiveTitle(title);
    }

    public static String getLiveTitle() {
        return UserConfig.getLiveTitle(AppResHelper.getString(R.string.ccrlsdk_text_default_room_title));
    }

    /**
     * Codes other than 4, 5 and 6 fall back to ultra; example: 7 gives LIVE_QUALITY_ULTRA.
     */
    public static LiveQuality qualityFromCode(int qualityCode) {
        LiveQuality quality = LiveQuality.LIVE_QUALITY_ULTRA;
        switch (qualityCode) {
            case 4:
                quality = LiveQuality.LIVE_QUALITY_HIGH;
                break;
            case 5:
                quality = LiveQuality.LIVE_QUALITY_ULTRA;
                break;
            case 6:
                quality = LiveQuality.LIVE_QUALITY_BLUERAY;
                break;
        }
        return quality;
    }

    /**
     * CUSTOM, LOW and MEDIUM have no case and map to 5; a null argument makes the enum switch
     * throw NullPointerException.
     */
    public static int codeOf(LiveQuality quality) {
        int code = 5;
        switch (quality) {
            case LIVE_QUALITY_ULTRA:
                code = 5;
                break;
            case LIVE_QUALITY_BLUERAY:
                code = 6;
                break;
            case LIVE_QUALITY_HIGH:
                code = 4;
                break;
        }
        return code;
    }

    public LiveQuality quality = LiveQuality.LIVE_QUALITY_ULTRA;

    /**
     * Same mapping as codeOf applied to the quality field, so the two always agree.
     */
    public final int getQualityCode() {
        int qualityCode = 5;
        switch (quality) {
            case LIVE_QUALITY_ULTRA:
                qualityCode = 5;
                break;
            case LIVE_QUALITY_BLUERAY:
                qualityCode = 6;
                break;
            case LIVE_QUALITY_HIGH:
                qualityCode = 4;
                break;
        }
        return qualityCode;
    }

    /**
     * -1 marks that no follower count has been set this session.
     */
    private int baseFollowerNum = -1;
    private int followerNum = -1;
    private CopyOnWriteArrayList<Long> durations = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<TimeListener> listeners = new CopyOnWriteArrayList<>();
    public boolean visible = true;
    public boolean muted = false;

    /**
     * The first call fixes baseFollowerNum and later calls only move followerNum. Example: 100
     * then 130 gives a gain text of "30". Every call also overwrites UserInfoController's
     * followerNum and posts a UserFansEvent.
     */
    public final void setFollowerNum(int count) {
        if (baseFollowerNum < 0) {
            baseFollowerNum = count;
        }
        followerNum = count;
        UserInfoController.getInstance().followerNum = count;
        EventBus.getDefault().post(new UserFansEvent());
    }

    /**
     * Never negative: before any count both fields are -1 and give "0", and a drop below the
     * baseline, such as 100 then 90, also gives "0".
     */
    public final String getFollowerGainText() {
        if (followerNum >= baseFollowerNum) {
            return (followerNum - baseFollowerNum) + "";
        } else {
            return "0";
        }
    }

    /**
     * Durations are milliseconds; each listener is called on the caller's thread with the
     * recomputed total.
     */
    public final void addDuration(long duration) {
        durations.add(duration);
        for (TimeListener l : listeners) {
            l.onDurationChanged(getTotalSeconds());
        }
    }

    /**
     * Summed first and divided once, so parts add up: 600 ms plus 700 ms gives 1 second, not 0.
     */
    public final long getTotalSeconds() {
        long total = 0;
        for (long duration : durations) {
            total += duration;
        }
        total /= 1000;
        return total;
    }

    /**
     * Hours do not wrap at a day; example: 3725 gives "01:02:05" and 90000 gives "25:00:00".
     */
    public static String formatDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Same result as formatDuration(getTotalSeconds()).
     */
    public final String getFormattedDuration() {
        long seconds = getTotalSeconds();
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Listeners are cleared too and must be added again; the error flag is cleared. Room ids, game
     * fields, quality, visible and muted are left as they are.
     */
    public final void reset() {
        baseFollowerNum = -1;
        followerNum = -1;
        durations.clear();
        listeners.clear();
        started = false;
        liveError = false;
    }

    /**
     * A listener already in the list, by equals, is not added twice.
     */
    public final void addListener(TimeListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public final void removeListener(TimeListener l) {
        listeners.remove(l);
    }

    public interface TimeListener {
        void onDurationChanged(long totalSeconds);
    }

    /**
     * Only HIGH, ULTRA and BLUERAY have their own codes.
     */
    public enum LiveQuality {
        LIVE_QUALITY_CUSTOM, LIVE_QUALITY_LOW, LIVE_QUALITY_MEDIUM, LIVE_QUALITY_HIGH, LIVE_QUALITY_ULTRA, LIVE_QUALITY_BLUERAY
    }
}
