/*
 * Shows one room's cover, anchor name, formatted heat number and title, and opens that room in the
 * shared floating player on tap. A tap reports an event and fetches the player view from
 * FloatUIManager. It attaches the view when it is not already shown, then calls openRoom with this
 * holder as the player callback. onPlayerClosed later reports the player hidden to the
 * IFloatEntranceCallback.
 */
package com.evmeto.livesdk.floatUI.items;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.livesdk.base.api.bean.RoomItemInfoBean;
import com.evmeto.livesdk.dot.OneKeyDotUtils;
import com.evmeto.livesdk.floatUI.FloatUIManager;
import com.evmeto.livesdk.floatUI.IFloatEntranceCallback;
import com.evmeto.livesdk.floatUI.IPlayerCallBack;
import com.evmeto.livesdk.floatUI.listwheel.AbsHolder;
import com.evmeto.livesdk.floatUI.listwheel.AbsListener;
import com.evmeto.livesdk.floatUI.planB.FloatPlayerView;
import com.evmeto.livesdk.i.IFloatUI;
import com.facebook.drawee.view.SimpleDraweeView;

public class RoomItemHolder extends AbsHolder<RoomItemData> implements IPlayerCallBack{

    private IFloatEntranceCallback callback;

    public RoomItemHolder(Context context, View itemView, IFloatEntranceCallback callback) {
        super(context, itemView);
        this.callback = callback;
    }

    /**
     * Leaves callback null, but the click handler and onPlayerClosed use callback unchecked, so
     * both need a holder built with the callback constructor.
     */
    public RoomItemHolder(Context context, View rootView, AbsListener listener) {
        super(context, rootView, listener);
    }

    private SimpleDraweeView coverImage;
    private TextView anchorName;
    private TextView hotText;
    private TextView roomTitle;
    private FloatPlayerView playerView;


    @Override
    public void bind(final RoomItemData item, int pos) {
        final RoomItemInfoBean info = item.data;
        // A null bean returns before anything is set, so a reused holder keeps the previous room's
        // image, texts and click listener.
        if (info == null)
            return;

        coverImage.setImageURI(Uri.parse(info.getRoom_src()));
        anchorName.setText(info.getNickname());
        hotText.setText(DYNumberUtils.formatNumber(String.valueOf(info.getHn())));
        roomTitle.setText(info.getRoom_name());

        // The listener captures this bind's info, so a tap opens the room from the last bind that
        // had a bean.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyDotUtils.reportRoomEvent("150J00103.1.1",
                        String.valueOf(info.getCid1()), String.valueOf(info.getRid()));

                // The player view is attached only when it has no parent. So
                // onPlayerVisibilityChanged(true) fires once per attach, not once per click.
                playerView = (FloatPlayerView) FloatUIManager.getInstance().getOrCreateView(IFloatUI.FloatTag.PLAYER);
                if (playerView.getParent() == null) {
                    FloatUIManager.getInstance().attachFloat(playerView);
                    callback.onPlayerVisibilityChanged(true);
                }

                // getIsVertical is turned into a string and compared with "1": a value of 1 gives
                // "1" and a vertical room, while 0 gives "0" and not vertical.
                boolean isVertical = TextUtils.equals("1", String.valueOf(info.getIsVertical()));

                playerView.openRoom(info.getRid(), info.getCid1(), isVertical,
                        RoomItemHolder.this);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        coverImage = rootView.findViewById(R.id.layout_main_header_img);
        anchorName = rootView.findViewById(R.id.anchor_name);
        hotText = rootView.findViewById(R.id.hot_text);
        // playerView is not looked up here; each tap gets it from FloatUIManager.
        roomTitle = rootView.findViewById(R.id.room_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_main_frame_recycle2;
    }

    @Override
    public void onPlayerClosed() {
        callback.onPlayerVisibilityChanged(false);
        // Drops this holder's reference; the next tap fetches the player view again.
        playerView = null;
    }

    @Override
    public void onDanmuVisibilityChanged(boolean shown) {

    }

    @Override
    public void onVoiceChanged(boolean voiceOn) {

    }
}
