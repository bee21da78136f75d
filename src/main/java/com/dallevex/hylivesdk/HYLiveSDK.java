/*
 * Bridges a Unity game to a live-streaming client. Unity calls the static methods, mostly through
 * HYControl with a JSON command string, and results come back asynchronously as JSON strings
 * passed to UnityPlayer.UnitySendMessage on one fixed receiver. InitHYLiveSDK must run first,
 * because it initializes the HuyaBerry.instance() singleton that the other methods use and
 * installs the image loader. Each reply carries a "cmd" field naming the request or event it
 * answers, plus a "code" of 0 for success or 1 for failure where the client reports a return code.
 * HYFlag holds the init state that init, exit and SetHYFlag share.
 */
package com.dallevex.hylivesdk;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dallevex.berry.GlideImageLoader;
import com.dallevex.berry.client.HuyaBerry;
import com.dallevex.berry.client.HuyaBerryConfig;
import com.dallevex.berry.client.customui.CustomUICallback;
import com.dallevex.berry.client.customui.model.AuthorInfo;
import com.dallevex.berry.client.customui.model.BitRateInfo;
import com.dallevex.berry.client.customui.model.LiveInfo;
import com.dallevex.berry.client.customui.model.LiveListInfo;
import com.dallevex.berry.gamesdk.base.BaseCallback;
import com.dallevex.live.utils.image.ImageLoaderProxy;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HYLiveSDK {

    /**
     * Unity game object and method that receive every JSON reply and event from this class; the
     * Unity side must expose a method with exactly these names.
     */
    private static String MessageName = "LiveSDK";
    private static String MessageMethod = "GetLiveData";

    /**
     * Needs UnityPlayer.currentActivity to be set, since both the application context and the
     * image loader come from it; call once before any other method.
     */
    public static void InitHYLiveSDK(boolean debugModel, String appId, String appKey,int gameId,int cLoudGameType) {
        HuyaBerryConfig.Builder builder = new HuyaBerryConfig.Builder();
        HuyaBerryConfig sConfig = builder.appId(appId)
                .appKey(appKey)
                .debugMode(debugModel)
                .gameId(gameId)
                .build();
        // The client is bound to the application context rather than the activity, so the init
        // outlives the current activity.
        HuyaBerry.instance().init((Application) UnityPlayer.currentActivity.getApplicationContext(), sConfig);
        // Client events are forwarded as a flat JSON object built from the event map, so Unity
        // receives the same keys the client put in the map plus "cmd".
        HuyaBerry.instance().setBerryEventDelegate(new HuyaBerry.BerryEvent() {

            @Override
            public void onEventCallback(Map<String, String> netStat) {
                // A null event map is dropped and nothing is sent to Unity.
                if(netStat == null){
                    return;
                }
                // Writes into the map the client passed in; any existing "cmd" key is overwritten
                // so Unity can route it as an event.
                netStat.put("cmd","onEventCallback");
                String json = new Gson().toJson(netStat);
                UnityPlayer.UnitySendMessage(MessageName,MessageMethod,json);
            }
        });

        // The loader must be set on the proxy before init so that the proxy is initialized with
        // Glide as its backend.
        GlideImageLoader glideImageLoader = new GlideImageLoader();
        ImageLoaderProxy.getInstance().setImageLoader(glideImageLoader);

        ImageLoaderProxy.getInstance().init(UnityPlayer.currentActivity);

        HYFlag=true;
    }

    public static void SetHYGameAccountID(String gameAccountID)
    {
        HuyaBerry.instance().setGameAccountID(gameAccountID);
    }

    /**
     * Releases the client; requests made after this and before a new InitHYLiveSDK go to an
     * uninitialized client.
     */
    public static void ExitHYLiveSDK(){
        HuyaBerry.instance().uninit();
        HYFlag=false;
    }

    public static void StartHYLive(){
        // Opening the client's UI touches views, so it is posted to the Android UI thread instead
        // of running on the Unity calling thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.dallevex.berry.client.HYLiveSDK.openHYLiveSDK( UnityPlayer.currentActivity , false , true);
            }
        });

    }
    /**
     * True after InitHYLiveSDK and false after ExitHYLiveSDK; SetHYFlag overwrites it directly
     * without touching the client.
     */
    public static boolean HYFlag =false;

    public static void SetHYFlag(boolean flag){
        HYFlag = flag;
    }

    /**
     * The client pages by a first-page flag, not by number: page 1 restarts the list and any other
     * page asks for the next batch, so callers must request pages in order starting at 1.
     */
    public  static void GetHYLiveList(final int version, final int page){
        boolean firstPage=false;
        if(page==1){
            firstPage=true;
        }else{
            firstPage=false;
        }
        // Only the list callback produces a reply; the single-item callback is left empty for this
        // request.
        HuyaBerry.instance().getLiveListData(firstPage, new CustomUICallback<LiveListInfo>() {
            @Override
            public void onResultCallback(int retCode, LiveListInfo obj) {

            }

            @Override
            public void onResultListCallback(int retCode, List<LiveListInfo> objList) {
                JsonObject object = new JsonObject();
                if(retCode==0){
                    // The list is serialized and parsed back into a tree so it can be nested as
                    // the "data" array inside the reply object.
                    String strList =new Gson().toJson(objList);
                    JsonElement element = new JsonParser().parse(strList).getAsJsonArray();
                    object.add("data",element);
                    object.addProperty("version",version);
                    object.addProperty("page",page);
                    object.addProperty("cmd","getGameliveList");
                    object.addProperty("code",0);
                    // "size" is the fixed page size of 20 that the "total" rule below assumes.
                    object.addProperty("size",20);
                    // A short page marks the end: page 3 with 12 items gives total 3, while a full
                    // page of 20 gives Integer.MAX_VALUE so Unity keeps paging.
                    if(objList.size()<20){
                        object.addProperty("total",page);
                    }
                    else{
                        object.addProperty("total",Integer.MAX_VALUE);
                    }

                }else{
                    // On failure the reply still echoes version and page so Unity can match it to
                    // its request, but it has no data, size or total.
                    object.addProperty("version",version);
                    object.addProperty("page",page);
                    object.addProperty("cmd","getGameliveList");
                    object.addProperty("code",1);
                }

                String str = new Gson().toJson(object);
                UnityPlayer.UnitySendMessage(MessageName,MessageMethod,str);
            }
        });
    }

    /**
     * Kept as the target of the "getGameliveList" command in HYControl and only delegates to
     * GetHYLiveList with the same arguments.
     */
    private static void GetHYAllLiveList(final int version,final int page){
        GetHYLiveList(version,page);
    }

    /**
     * Replies with "getLiveData": isAlive 0 when the streamer has no room, otherwise a "lines"
     * array of bitrate name and play URL pairs.
     */
    private static void GetHYLiveInfo(final long uid){
        HuyaBerry.instance().getLiveData(uid, new CustomUICallback<LiveInfo>() {
            @Override
            public void onResultListCallback(int i, List list) {

            }

            @Override
            public void onResultCallback(int retCode, LiveInfo retInfo) {
                JsonObject object = new JsonObject();
                if(retCode==0){
                    object.addProperty("code",0);
                    object.addProperty("cmd","getLiveData");
                    object.addProperty("uid",uid);
                    // A roomId of 0 is treated as offline, and no line or URL data is added.
                    if(retInfo.roomId==0){
                        object.addProperty("isAlive",0);
                    }
                    else{
                        object.addProperty("isAlive",1);
                        String strList =new Gson().toJson(retInfo.getLines());
                        List<Integer> numbers = retInfo.getLines();
                        JsonArray jsonArray=new JsonArray();
                        // Display names already emitted; used as a seen-set so the first line
                        // offering a bitrate wins.
                        List<String> Bitratelists = new Vector<String>();
                        for(int j=0; j< numbers.size(); j++){
                            Vector<BitRateInfo> bitlist = retInfo.getBitRateList(numbers.get(j));
                            for(int i=0; i<bitlist.size(); i++) {
                                // each bitrate display name is reported only once across all lines
                                if(Bitratelists.contains(bitlist.get(i).disPlayName))
                                    continue;
                                JsonObject object1 =new JsonObject();
                                object1.addProperty("bitRate",bitlist.get(i).disPlayName);
                                // The URL is resolved for the specific line and raw bitrate value,
                                // while Unity only sees the display name.
                                object1.addProperty("url",retInfo.getPlayUrlByLineAndBitrate(true,numbers.get(j),bitlist.get(i).bitRate));
                                Bitratelists.add(bitlist.get(i).disPlayName);
                                jsonArray.add(object1);
                            }
                        }
                        object.add("lines",jsonArray);

                    }

                }
                else{
                    // Failure replies omit uid, so Unity cannot tell which uid failed from the
                    // reply alone.
                    object.addProperty("code",1);
                    object.addProperty("cmd","getLiveData");
                }

                String str = new Gson().toJson(object);
                UnityPlayer.UnitySendMessage(MessageName,MessageMethod,str);
            }
        });
    }

    /**
     * Turns the client's danmu delivery on or off for the given uid; no reply is sent to Unity.
     */
    private static void SetHYReceiveDanmuData(boolean enable,long uid){
        HuyaBerry.instance().setReceiveDanmuData(enable,uid);
    }

    /**
     * Fetches the current author's info and replies with the whole serialized AuthorInfo under
     * "data".
     */
    private static void GetHYLiveInfo(){
        HuyaBerry.instance().customUIGetAuthorInfo(UnityPlayer.currentActivity, new CustomUICallback<AuthorInfo>() {
            @Override
            public void onResultCallback(int retCode, AuthorInfo authorInfo) {
                JsonObject object = new JsonObject();
                if(retCode==0){
                    // The reply tag is "GetLiveInfo" with a capital G, while the command that
                    // triggers it is "getLiveInfo"; the Unity handler must match this exact
                    // string.
                    object.addProperty("cmd","GetLiveInfo");
                    object.addProperty("code",0);
                    String strList =new Gson().toJson(authorInfo);
                    JsonElement element = new JsonParser().parse(strList).getAsJsonObject();
                    object.add("data",element);
                }
                else{
                    object.addProperty("cmd","GetLiveInfo");
                    object.addProperty("code",1);
                }

                String str = new Gson().toJson(object);
                UnityPlayer.UnitySendMessage(MessageName,MessageMethod,str);
            }
            @Override
            public void onResultListCallback(int retCode, List<AuthorInfo> objList) {

            }
        });

    }

    /**
     * Sends a danmu message and, on success, echoes it back to Unity as a "receiveDanmu" event
     * with the sender's nickname; nothing is sent to Unity when sending fails.
     */
    private static void SendHYDanmu(long channelId,long subId,long uid,final String msg){
        // Posted to the UI thread because sendDanmu takes the activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HuyaBerry.instance().sendDanmu(channelId, subId, uid, UnityPlayer.currentActivity, msg, new CustomUICallback() {
                    @Override
                    public void onResultListCallback(int retCode, List objList) {

                    }
                    @Override
                    public void onResultCallback(int retCode, BaseCallback baseCallback) {
                        if(retCode==0){
                            // Built before the nickname lookup and captured by the nested
                            // callback, which adds the last field and sends it, so the event
                            // reaches Unity only after both calls return.
                            final JsonObject object = new JsonObject();
                            object.addProperty("cmd","onEventCallback");
                            object.addProperty("eventType","receiveDanmu");
                            // resultCode is sent as the string "0", unlike the numeric "code"
                            // fields in the other replies.
                            object.addProperty("resultCode","0");
                            object.addProperty("danmuContent",msg);
                            HuyaBerry.instance().customUIGetAuthorInfo(UnityPlayer.currentActivity, new CustomUICallback<AuthorInfo>() {
                                @Override
                                public void onResultListCallback(int retCode, List<AuthorInfo> objList) {

                                }

                                @Override
                                public void onResultCallback(int retCode, AuthorInfo retInfo) {
                                    // If the author lookup fails, the event is still sent with an
                                    // empty nickName.
                                    String nickName="";
                                    if(retCode==0){
                                        nickName = retInfo.nickname;
                                    }
                                    object.addProperty("nickName",nickName);
                                    String str = new Gson().toJson(object);

                                    UnityPlayer.UnitySendMessage(MessageName,MessageMethod,str);
                                }
                            });

                        }
                    }
                });
            }
        });

    }


    /**
     * Synchronized on the class, so only the parsing and dispatch are serialized; the client
     * callbacks run later, outside the lock. Returns 1 after dispatch, even when the command is
     * unknown or does nothing.
     */
    public synchronized static int HYControl(String input){
        try {
            // Input must be a JSON object with a string "cmd"; other fields are read per command,
            // and a missing field makes get() return null, so the getAs call throws.
            JsonObject jsonObject = new JsonParser().parse(input).getAsJsonObject();
            String nowCmd=jsonObject.get("cmd").getAsString();
            // -1 stays for any unrecognized cmd, so neither switch case runs and no reply is sent.
            int cmd =-1;
            switch(nowCmd){
                case "getGameliveList": cmd=0; break;
                case "getLiveData": cmd=1; break;
                case "setReceiveDanmuData": cmd=2; break;
                case "sendDanmu": cmd=3; break;
                case "getLiveInfo": cmd=4; break;
                case "logout": cmd=5; break;
            }
            switch (cmd){
                case 0: {
                    int version = jsonObject.get("version").getAsInt();
                    int page = jsonObject.get("page").getAsInt();
                    GetHYAllLiveList(version,page);
                    break;
                }
                case 1:{
                    long uid = jsonObject.get("uid").getAsLong();
                    GetHYLiveInfo(uid);
                    break;
                }
                case 2:{
                    long uid = jsonObject.get("uid").getAsLong();
                    boolean isDanmuGet = jsonObject.get("isDanmuGet").getAsBoolean();
                    SetHYReceiveDanmuData(isDanmuGet,uid);
                    break;
                }
                case 3:{
                    long uid = jsonObject.get("uid").getAsLong();
                    long channelId = jsonObject.get("channelId").getAsLong();
                    long subId = jsonObject.get("subId").getAsLong();
                    String msg = jsonObject.get("msg").getAsString();
                    SendHYDanmu(channelId,subId,uid,msg);
                    break;
                }
                case 4:{
                    GetHYLiveInfo();
                    break;
                }
                // "logout" is accepted but only returns 1; it does not uninitialize the client.
                case 5: {
                    break;
                }
            }
            return 1;
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
