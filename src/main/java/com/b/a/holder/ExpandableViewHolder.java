/*
 * Reacts to taps on its own item view by asking the position filter, if one is set, about the
 * row's current adapter position. It then calls one of two overridable hooks, accepted or
 * rejected.
 */
package com.b.a.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.b.a.listener.PositionFilter;

public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private PositionFilter filter;

    public ExpandableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setFilter(PositionFilter filter){
        this.filter = filter;
    }

    @Override
    public void onClick(View v) {
        // With no filter set, a tap does nothing and neither hook runs.
        if(filter != null){
            if(filter.accept(getAdapterPosition())){
                onAccepted();
            } else {
                onRejected();
            }
        }
    }

    public void onAccepted() {

    }

    public void onRejected() {

    }
}
