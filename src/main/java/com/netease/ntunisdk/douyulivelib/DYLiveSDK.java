/*
 * Bridges a Unity game to a live-streaming SDK. Unity calls these static methods, chiefly
 * DYControl with a JSON command, and results come back later as JSON strings sent through
 * UnityPlayer.UnitySendMessage to one fixed object and method. InitDYLiveSDK registers the SDK
 * callback, which turns SDK status codes into cmd messages. StartDYLive opens the floating view.
 * Room-list and stream queries go through HttpProvider callbacks, which reply with code 0 on
 * success or 1 on error.
 */
package com.netease.ntunisdk.douyulivelib;

import android.os.Bundle;
import android.util.Log;

import com.evmeto.livesdk.Callback;
import com.evmeto.livesdk.DouyuLiveSDK;
import com.evmeto.livesdk.base.api.bean.GetVideoSrcBean;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.config.SdkConfig;
import com.evmeto.livesdk.config.UiConfigBuilder;
import com.evmeto.livesdk.provider.HttpProvider;
import com.evmeto.livesdk.provider.ProviderCallback;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class DYLiveSDK
{
	/**
	 * Every reply goes to this Unity object name and method name, so the Unity side needs a
	 * matching object and method.
	 */
	private static String MessageName = "LiveSDK";
	private static String MessageMethod = "GetDYLiveData";

    /**
     * Packs the three arguments into a Bundle under fixed keys and initializes the SDK with the
     * application of UnityPlayer.currentActivity, which must already be set. Status reaches Unity
     * only through onSDKInfo below.
     */
    public static void InitDYLiveSDK(String thirdId, String sdkKey, int certifyType) {
		final Bundle bundle = new Bundle();
		bundle.putString("third_id", thirdId);
		bundle.putString("sdk_key", sdkKey);
		bundle.putInt("certify_type", certifyType);

		DouyuLiveSDK.getInstance().init(UnityPlayer.currentActivity.getApplication(), bundle, new Callback() {
			@Override
			public void onInitResult(boolean b) {
			}

			@Override
			public void onSDKInfo(int sdkMsgCode, String s) {
				Log.i("DYLiveSDK", "onSDKInfo: " + sdkMsgCode + s);
				JsonObject json_data = new JsonObject();

				// json_data starts empty, and each recognized code adds a cmd to it.
				switch(sdkMsgCode){
					case 1001: //初始化成功，SDK准备就绪
						json_data.addProperty("cmd", "openSDK");
						break;
					case 1002:

						break;
					case 2001:  //展开直播间界面
						json_data.addProperty("cmd", "openLiveEvent");
						break;
					case 2002://收起直播间界面

						// Code 2002 sends two messages in order: closeLiveEvent here first, then
						// closeSDK through the shared send below.
						JsonObject json_data_1 = new JsonObject();
						json_data_1.addProperty("cmd", "closeLiveEvent");
						Gson gson = new Gson();
						String liveShutDown = gson.toJson(json_data_1);
						UnityPlayer.UnitySendMessage(MessageName, MessageMethod, liveShutDown);

						json_data.addProperty("cmd", "closeSDK");
						break;
					default:
						break;
				}

				// Sent for every code; unhandled codes produce an empty object
				Gson gson = new Gson();
				String jsonString = gson.toJson(json_data);
				UnityPlayer.UnitySendMessage(MessageName, MessageMethod, jsonString);

			}

			@Override
			public void onSDKError(int i, String s) {

			}

		});
	}

    public static void StartDYLive()
	{
		// The UI options are stored in SdkConfig before the view is shown. The show call is posted
		// to the activity's UI thread.
		UiConfigBuilder.UiConfigOptions options = new UiConfigBuilder()
				.needWindow(true)
				.setWindowMode(1)
				.build();
		SdkConfig.getInstance().setUiOption(options);

		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				DouyuLiveSDK.getInstance().showFloatMainView();
			}
		});
	}

	/**
	 * Unity pages are 1-based while getRoomList gets page_no-1, so page 1 requests index 0. The
	 * page size is fixed at 20. Version and page are echoed back so Unity can pair each reply with
	 * its request.
	 */
	public static void GetDYLiveList(final int version,int page_no){
		try {
			HttpProvider.getRoomList(page_no-1, 20, new ProviderCallback<List<RoomItemInfoBean>>() {
				@Override
				public void onNext(List<RoomItemInfoBean> data) {

					JsonObject json_data = new JsonObject();
					JsonArray json_array = new JsonArray();

					// Each room becomes one item, and channelId and subId are always 0.
					for(int i=0;i<data.size();i++)
					{
						JsonObject json_item = new JsonObject();
						json_item.addProperty("coverUrl",data.get(i).getRoom_src());
						json_item.addProperty("title",data.get(i).getRoom_name());
						json_item.addProperty("nickName",data.get(i).getNickname());
						json_item.addProperty("avatar",data.get(i).getAvatar());
						json_item.addProperty("audienceCount",data.get(i).getHn());
						json_item.addProperty("uid",data.get(i).getRid());
						json_item.addProperty("channelId",0);
						json_item.addProperty("subId",0);
						json_array.add(json_item);
					}
					json_data.add("data",json_array);
					json_data.addProperty("version",version);
					json_data.addProperty("page",page_no);
					json_data.addProperty("cmd","getGameliveList");
					json_data.addProperty("code",0);
					// size matches the requested 20. If page 3 returns 12 rooms, total below
					// becomes 3, while a full page of 20 reports Integer.MAX_VALUE.
					json_data.addProperty("size",20);
					// A short page is the last one
					if(data.size()<20)
						json_data.addProperty("total",page_no);
					else
						json_data.addProperty("total",Integer.MAX_VALUE);
					Gson gson = new Gson();
					String jsonString = gson.toJson(json_data);
					UnityPlayer.UnitySendMessage(MessageName, MessageMethod, jsonString);
				}

				@Override
				public void onError(int code, String message, Throwable e) {

					// The failure reply has no data, size or total, only code 1 with version and
					// page.
					JsonObject json_data = new JsonObject();
					json_data.addProperty("version",version);
					json_data.addProperty("page",page_no);
					json_data.addProperty("cmd","getGameliveList");
					json_data.addProperty("code",1);

					Gson gson = new Gson();
					String jsonString = gson.toJson(json_data);
					UnityPlayer.UnitySendMessage(MessageName, MessageMethod, jsonString);
				}
			});
		}catch (Exception e) {
			// An exception thrown while issuing the request is only printed, and Unity then gets
			// no reply.
			e.printStackTrace();
		}

	}

	/**
	 * DYControl calls this for getGameliveList, and it forwards both values unchanged.
	 */
	private static void GetDYAllLiveList(int version,int page_no){
		GetDYLiveList(version,page_no);
	}

	private static void GetDYLiveInfo(){}

	private static void GetDYLiveInfo(final long user_id){

		// The int cast keeps only the low 32 bits of user_id, while the reply echoes the full long
		// as uid.
		int room_id = (int) user_id;

		try {
			HttpProvider.getVideoSource(room_id, new ProviderCallback<GetVideoSrcBean>() {
				@Override
				public void onNext(GetVideoSrcBean data) {
					JsonObject json_data = new JsonObject();
					json_data.addProperty("code",0);
					json_data.addProperty("cmd","getLiveData");
					json_data.addProperty("uid",user_id);
					// A room that is not live gets isAlive 0 and no lines key.
					if(!data.isLiving())
					{
						json_data.addProperty("isAlive",0);
					}
					else
					{
						json_data.addProperty("isAlive",1);
						JsonArray json_array = new JsonArray();
						// With multiple rates, three lines labelled hUrl, mUrl and lUrl come from
						// flvMulti. Otherwise a single line labelled mUrl carries liveUrl.
						if(data.hasMultiRate())
						{
							JsonObject json_hurl = new JsonObject();
							json_hurl.addProperty("bitRate","hUrl");
							json_hurl.addProperty("url",data.flvMulti.hUrl);
							json_array.add(json_hurl);

							JsonObject json_murl = new JsonObject();
							json_murl.addProperty("bitRate","mUrl");
							json_murl.addProperty("url",data.flvMulti.mUrl);
							json_array.add(json_murl);

							JsonObject json_lurl = new JsonObject();
							json_lurl.addProperty("bitRate","lUrl");
							json_lurl.addProperty("url",data.flvMulti.lUrl);
							json_array.add(json_lurl);
						}
						else
						{
							JsonObject json_line = new JsonObject();
							json_line.addProperty("bitRate","mUrl");
							json_line.addProperty("url",data.liveUrl);
							json_array.add(json_line);
						}
						json_data.add("lines",json_array);
					}

					Gson gson = new Gson();
					String jsonString = gson.toJson(json_data);
					UnityPlayer.UnitySendMessage(MessageName, MessageMethod, jsonString);
				}

				@Override
				public void onError(int code, String message, Throwable e)
				{
					// The error reply carries only code 1 and cmd, without uid.
					JsonObject json_data = new JsonObject();
					json_data.addProperty("code",1);
					json_data.addProperty("cmd","getLiveData");
					Gson gson = new Gson();
					String jsonString = gson.toJson(json_data);
					UnityPlayer.UnitySendMessage(MessageName, MessageMethod, jsonString);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private static void SetDYReceiveDanmuData(boolean enabled, long user_id){

	}

	private static void SendDYDanmu(long user_id, long channel_id, long sub_id, String message){

	}

	private static void NotifyExtraDataChanged(int biz_type,int sub_type,String json_string){

		// The values are passed to the SDK exactly as DYControl read them.
		DouyuLiveSDK.getInstance().notifyExtraDataChanged(biz_type, sub_type, json_string);

	}

	/**
	 * Dispatches on the cmd field. It is synchronized, so concurrent calls run one at a time. List
	 * and live-data results arrive later through UnitySendMessage, not through the return value.
	 * An unknown cmd matches no case and still returns 1.
	 */
	public static synchronized int DYControl(String jsonStr)
	{
		try {

			JsonParser parser = new JsonParser();
			JsonObject jsonObj = parser.parse(jsonStr).getAsJsonObject();
			// If a key is missing, get returns null and the following getAs call throws
			// NullPointerException.
			switch(jsonObj.get("cmd").getAsString())
			{
				case "getGameliveList":
					int versionId = jsonObj.get("version").getAsInt();
					int pageNumber = jsonObj.get("page").getAsInt();
					GetDYAllLiveList(versionId,pageNumber);
					break;

				case "getLiveData":
					long userId = jsonObj.get("uid").getAsLong();
					GetDYLiveInfo(userId);
					break;

				// logout and getLiveInfo are accepted and return 1 without doing anything.
				case "logout":

					break;
				case "getLiveInfo":

					break;
				case "setReceiveDanmuData":
					// Fields are read but not acted on
					long lUserId = jsonObj.get("uid").getAsLong();
					boolean bReceiveDanmu = jsonObj.get("isDanmuGet").getAsBoolean();
					break;

				case "sendDanmu":
					// Fields are read but not acted on
					long user_id = jsonObj.get("uid").getAsLong();
					long channel_id = jsonObj.get("channelId").getAsLong();
					long sub_id = jsonObj.get("subId").getAsLong();
					String msg = jsonObj.get("msg").getAsString();
					break;

				case "notifyExtraDataChanged":

					// Reads bizType, subType and jsonString, all of which must be present, and
					// forwards them to the SDK.
					int biz_type = jsonObj.get("bizType").getAsInt();
					int sub_type = jsonObj.get("subType").getAsInt();
					String json_string = jsonObj.get("jsonString").getAsString();
					NotifyExtraDataChanged(biz_type, sub_type,json_string);
					break;
			}
		}catch (JsonIOException e){
			e.printStackTrace();
			return 0;
		}

		return 1;
	}

    public static void ExitDYLiveSDK()
	{

	}
}
