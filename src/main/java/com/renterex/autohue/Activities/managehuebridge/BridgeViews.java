/*
 * Holds the bridge manager layout's views, looked up once by id from the given root so the
 * activity can reach them as fields. findViewById returns null for any id absent from that view.
 */
package com.renterex.autohue.Activities.managehuebridge;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renterex.autohue.R;

public class BridgeViews {
    public View rootView;
    public FloatingActionButton addButton;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public View emptyView;

    public BridgeViews(View view) {
        rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        emptyView = view.findViewById(R.id.empty_view);
        addButton = (FloatingActionButton) view.findViewById(R.id.add_button);
    }
}
