/*
 * Shows danmu lines in a RecyclerView: addMessage appends a CharSequence to an in-memory list and
 * redraws, and each row's TextView shows one message with its spans kept, so styled and tappable
 * text keeps working. Messages are only added and never removed, so the list grows for as long as
 * the adapter lives.
 */
package com.evmeto.livesdk.floatUI;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;

import java.util.ArrayList;
import java.util.List;

public class DanmuAdapter extends RecyclerView.Adapter {

    // 消息
    private List<CharSequence> messages = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from inflateViewHolder, which builds the only holder
        // type this adapter makes.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context from DYEnvConfig rather than the parent's context;
        // passing parent with false takes its layout params without attaching the row.
        View item = LayoutInflater.from(DYEnvConfig.appContext).inflate(R.layout.layout_danmu_common_item, parent, false);
        return new ViewHolder(item);
    }

    public void bindItem(ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        holder.contentView.setText(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView contentView ;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.danmuContennt);
            // LinkMovementMethod lets ClickableSpans inside a message react to taps, such as the
            // copy label that FloatUIManager.showStartMessages appends.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void addMessage(CharSequence message) {
        messages.add(message);
        // Rebinds every visible row for each new message, not only the one just added.
        notifyDataSetChanged();
    }
}
