/*
 * Shows the end-of-stream summary screen. Stream duration and follower gain come from the
 * LiveInfoManager singleton, and the received-ticket count is fetched from the server using the
 * user's uid and the live seconds. The activity registers as a TimeListener in onCreate and
 * unregisters in onDestroy. Each duration change rewrites the duration text and queries the ticket
 * count again. Both the on-screen button and the back key open the setting screen with the
 * manager's game type and name, then finish this screen.
 */
package com.netease.ccrlsdk.live.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.okhttp.callback.BaseHttpCallback;
import com.netease.cc.common.api.ApiRequests;
import com.netease.cc.common.ui.UiTools;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

public class LiveEndActivity extends BaseActivity implements LiveInfoManager.TimeListener {

  private TextView durationView;
  private TextView receiveTicketView;
  private String TAG = LiveEndActivity.class.getSimpleName();

  public static void start(Context context) {
    Intent it = new Intent(context, LiveEndActivity.class);
    // An Application context has no task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK to
    // start an activity from it.
    if (context instanceof Application) {
      it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(it);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ccrlsdk_activity_live_end);
    String title = "直播结束";
    initTitleBar(title);
    UiTools.setViewVisibility(this.topBackButton, View.GONE);
    this.durationView = findViewById(R.id.tv_live_duration);
    this.durationView.setText(LiveInfoManager.getInstance().getFormattedDuration());
    this.receiveTicketView = findViewById(R.id.tv_receive_cticket);
    TextView fansNumView = findViewById(R.id.tv_fans_num);
    fansNumView.setText(LiveInfoManager.getInstance().getFollowerGainText());
    findViewById(R.id.ccrlsdk_btn_topback).setVisibility(View.GONE);
    findViewById(R.id.btn_back_main).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        returnToSetting();
      }
    });
    // This registration must be paired with removeListener in onDestroy; otherwise the manager
    // keeps calling a destroyed screen.
    LiveInfoManager.getInstance().addListener(this);
    loadReceivedTickets();
  }

  private void returnToSetting() {
    LiveSettingActivity.launch(LiveInfoManager.getInstance().gameType, LiveInfoManager.getInstance().gameName);
    finish();
  }

  private void loadReceivedTickets() {
    long totalSeconds = LiveInfoManager.getInstance().getTotalSeconds();
    // With zero or negative recorded time no request is made, and the ticket view keeps its layout
    // text.
    if (totalSeconds <= 0) {
      return;
    }
    int uid = UserConfig.getUserIntUID();
    // intValue keeps only the low 32 bits of the long, so durations beyond Integer.MAX_VALUE
    // seconds would wrap.
    int liveSeconds = Long.valueOf(LiveInfoManager.getInstance().getTotalSeconds()).intValue();
    ApiRequests.queryByUidAndLiveTime(uid, liveSeconds, new BaseHttpCallback() {
      @Override
      public void onResponse(Object response, int state) {
        JSONObject json = (JSONObject) response;
        if (json != null) {
          CLog.i(TAG, "requestLiveInfo-->" + json);
          JSONObject data = json.optJSONObject("data");
          if (data != null) {
            // optInt returns 0 when "journal" is missing or not numeric, so the view then shows
            // "0".
            int count = data.optInt("journal");
            String countTxt = formatCount(String.valueOf(count));
            receiveTicketView.setText(countTxt);
          }
        }
      }

      @Override
      public void onError(Exception error, int state) {
        CLog.e(TAG, error);
      }
    });
  }

  @Override
  public void onDurationChanged(long duration) {
    if (this.durationView != null) {
      this.durationView.setText(LiveInfoManager.formatDuration(duration));
      // Every duration callback sends a new ticket query, so a frequently ticking duration
      // produces frequent requests.
      loadReceivedTickets();
    }
  }

  @Override
  public void onDestroy() {
    LiveInfoManager.getInstance().removeListener(this);
    super.onDestroy();
  }

  /**
   * Values up to 9999 are shown as whole numbers; larger ones are divided by 10000 and rounded
   * half-up to one decimal with a "w" suffix, e.g. "12345" gives 1.2345 and returns "1.2w". A
   * non-numeric string makes Float.valueOf throw NumberFormatException.
   */
  public static String formatCount(String count) {
    float tickets = Float.valueOf(count);
    if (tickets > 9999) {
      float t = tickets / 10000;
      BigDecimal bd = new BigDecimal(t).setScale(1, RoundingMode.HALF_UP);
      return String.format("%1$sw", bd);
    } else {
      return String.valueOf((int) tickets);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // After the default back handling, the setting screen is launched and finish is called again.
    returnToSetting();
  }
}
