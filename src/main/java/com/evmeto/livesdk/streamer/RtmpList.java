/*
 * Holds the push server response parsed by fastjson: the fms code and two lists of id/url entries
 * under the JSON names list_sort and h265_list_sort. Each Rtmp splits its url at '?' and '/' into
 * a server prefix and a stream-name-plus-query part, and returns an empty string when anything
 * throws.
 */
package com.evmeto.livesdk.streamer;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 推流服务器列表
 */
public class RtmpList implements Serializable {
    /**
     * RtmpKernelApiManager picks URLs from rtmpList, not from this list.
     */
    @JSONField(name = "h265_list_sort")
    public List<Rtmp> h265RtmpList; // h265推流地址
    @JSONField(name = "list_sort")
    public List<Rtmp> rtmpList;    // 推流地址列表
    @JSONField(name = "fms_val")
    public String fmsCode;    // 推流地址校验码


    public static class Rtmp implements Serializable {
        @JSONField(name = "id")
        public String id;
        @JSONField(name = "url")
        public String url;

        /**
         * Splits on a literal '?', escaped because split takes a regex.
         */
        private String[] getList(String url) {
            return url.split("\\?");
        }

        /**
         * 获取RTMP地址前缀
         */
        public String getServerUrl() {
            try {
                String[] urlList = getList(url);
                String urlPart = urlList[0];
                String[] urls = urlPart.split("/");
                String combineName = urls[urls.length - 1];
                int fileNameLen = combineName.length();
                return urlPart.substring(0, urlPart.length() - fileNameLen - 1);
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * 获取推流提交签名
         */
        public String getRtmpSecret() {
            try {
                String[] urls = getList(url);
                String urlPart = urls[0];
                String[] urlList = urlPart.split("/");
                // For the same example this returns stream?k=v, the last path segment joined to
                // the query.
                return urlList[urlList.length - 1] + "?" + urls[urls.length - 1];
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public String toString() {
            return "\nRtmp{" +
                    "id='" + id + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
    @Override
    public String toString() {
        return "RtmpList{\n" +
                "fmsCode='" + fmsCode + '\'' +
                ", \nrtmpList=" + rtmpList +
                ", \nh265RtmpList=" + h265RtmpList +
                '}';
    }
}
