/*
 * Lists five fixed stream definitions as selectable labels and tracks which one is chosen. The
 * starting choice comes from the key-value store entry "mode", matched by
 * StreamDefinition.getCurrDef. A tap stores the tapped row's definition as current, then calls the
 * registered listener, and getCurrentDefinition hands the choice back to the caller. The adapter
 * does not redraw itself after a tap, so the new highlight shows only once the list is rebound.
 */
package com.evmeto.livesdk.floatUI;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmeto.douyulivesdk.R;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.livesdk.streamer.StreamDefinition;

import java.util.Arrays;
import java.util.List;

public class DefinitionAdapter extends RecyclerView.Adapter {

    private List<StreamDefinition> definitions;

    /**
     * Always overwritten by loadDefinitions, which the constructor calls.
     */
    private StreamDefinition currentDefinition = StreamDefinition.SUPER;

    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public DefinitionAdapter() {
        loadDefinitions();
    }

    public void loadDefinitions() {
        // Arrays.asList gives a fixed-size list, and this order is the on-screen row order.
        definitions = Arrays.asList(StreamDefinition.NORMAL, StreamDefinition.HIGH, StreamDefinition.SUPER,
                StreamDefinition.BLUE_LIGHT, StreamDefinition.BLUE_LIGHT_4M);
        // When "mode" was never stored, the name of StreamDefinition.DEFAULT is the fallback
        // passed to getCurrDef.
        currentDefinition = StreamDefinition.getCurrDef(DYKV.getInstance().getString("mode", StreamDefinition.DEFAULT.name));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View item = LayoutInflater.from(DYEnvConfig.appContext).inflate(R.layout.layout_definition_item, viewGroup, false);
        return new DefinitionViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder == null) {
            return;
        }
        StreamDefinition item = definitions.get(i);
        DefinitionViewHolder _holder = (DefinitionViewHolder) holder;
        // The tag carries the row's definition to the click handler, which reads it back from the
        // clicked view instead of keeping the bind position.
        _holder.itemView.setTag(item);
        _holder.label.setText(item.name);
        // Compares by reference, so currentDefinition must be one of the same StreamDefinition
        // instances held in the list to be highlighted.
        if (item == currentDefinition) {
            _holder.label.setBackgroundResource(R.drawable.horizontal_item_enable);
            _holder.label.setTextColor(Color.parseColor("#ff5d23"));
        } else {
            _holder.label.setBackgroundResource(R.drawable.horizontal_item_unable);
            _holder.label.setTextColor(Color.parseColor("#333333"));
        }
        _holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDefinition = (StreamDefinition)v.getTag();
                if (clickListener != null) {
                    clickListener.onItemClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return definitions.size();
    }

    private class DefinitionViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public DefinitionViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.def_item);
        }
    }

    public StreamDefinition getCurrentDefinition() {
        return currentDefinition;
    }
}
