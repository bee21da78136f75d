package com.dallevex.berry.client.customui.model;

import com.dallevex.berry.gamesdk.base.BaseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** A live room's stream: roomId 0 when the streamer is not live, else its lines and their bit rates. */
public class LiveInfo extends BaseCallback {
    public long uid;
    public long roomId;
    public List<StreamLine> lines = new ArrayList<>();

    public static class StreamLine {
        public int line;
        public String url;
        public Vector<BitRateInfo> bitRates = new Vector<>();
    }

    public List<Integer> getLines() {
        List<Integer> numbers = new ArrayList<>();
        for (StreamLine streamLine : lines) {
            numbers.add(streamLine.line);
        }
        return numbers;
    }

    public Vector<BitRateInfo> getBitRateList(int line) {
        StreamLine streamLine = find(line);
        return streamLine == null ? new Vector<BitRateInfo>() : streamLine.bitRates;
    }

    /** The play URL of a line at a bit rate: FLV when flv is set, else HLS. */
    public String getPlayUrlByLineAndBitrate(boolean flv, int line, int bitRate) {
        StreamLine streamLine = find(line);
        if (streamLine == null) {
            return "";
        }
        return streamLine.url + (flv ? ".flv" : ".m3u8") + "?ratio=" + bitRate;
    }

    private StreamLine find(int line) {
        for (StreamLine streamLine : lines) {
            if (streamLine.line == line) {
                return streamLine;
            }
        }
        return null;
    }
}
