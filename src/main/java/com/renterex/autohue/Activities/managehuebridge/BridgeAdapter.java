/*
 * Adapts a list of bridges to a RecyclerView, showing each one in the platform two-line item with
 * its address above its secret. The RecyclerView overrides delegate to createHolder and
 * bindHolder. A click on a row passes that row's bridge to the registered select listener. The
 * list can be replaced with setBridges, and a null list shows no rows.
 */
package com.renterex.autohue.Activities.managehuebridge;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renterex.autohue.R;
import com.renterex.autohue.db.Bridge;

import java.util.List;

public class BridgeAdapter extends RecyclerView.Adapter {

    private List<Bridge> bridges;
    private BridgeSelectListener listener;

    public BridgeAdapter(List<Bridge> bridges) {
        this.bridges = bridges;
    }

    /**
     * Inflates the two-line item without attaching it to the parent. It then adds the activity
     * vertical margin below the key line and above the address line and keeps the other padding
     * sides as they were, so each row gets room at its top and bottom.
     */
    public BridgeViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.two_line_list_item, parent, false);

        BridgeViewHolder vh = new BridgeViewHolder(v);

        int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
        vh.apiKeyText.setPadding(vh.apiKeyText.getPaddingLeft(), vh.apiKeyText.getPaddingTop(), vh.apiKeyText.getPaddingRight(), padding);
        vh.addressText.setPadding(vh.addressText.getPaddingLeft(), padding, vh.addressText.getPaddingRight(), vh.addressText.getPaddingBottom());
        return vh;
    }

    public void setListener(BridgeSelectListener listener) {
        this.listener = listener;
    }

    public void bindHolder(BridgeViewHolder holder, int position) {
        Bridge bridge = bridges.get(position);
        holder.addressText.setText("Address: " + bridge.getIpAddress());
        holder.apiKeyText.setText("API key: " + bridge.getSecret());
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged afterwards, as the
     * activity does, for the rows to redraw.
     */
    public void setBridges(List<Bridge> bridges) {
        this.bridges = bridges;
    }

    public class BridgeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView addressText;
        public TextView apiKeyText;

        public BridgeViewHolder(View v) {
            super(v);
            addressText = (TextView) v.findViewById(android.R.id.text1);
            apiKeyText = (TextView) v.findViewById(android.R.id.text2);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onBridgeSelected(bridges.get(getAdapterPosition()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return bridges == null ? 0 : bridges.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BridgeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface BridgeSelectListener {
        void onBridgeSelected(Bridge bridge);
    }
}
