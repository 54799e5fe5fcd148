package com.belveria.wallet.widget.pullrecycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one row of a PullToRefreshRecycler. The screens' holders bind their row under several
 * names (bind, bindData, onBindViewHolder, ...): RecyclerBaseAdapter binds a row through bindItem,
 * which runs every one of these hooks, so each holder's own is reached. A tap on the row goes to
 * onItemClick, a long press to showDeleteNoteDialog.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClick(view, getAdapterPosition());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    showDeleteNoteDialog(view, getAdapterPosition());
                }
                return true;
            }
        });
    }

    final void bindItem(int position) {
        bind(position);
        bindData(position);
        bindViewHolder(position);
        onBind(position);
        onBindViewHolder(position);
        bindView(itemView, position);
        bindExtra(itemView, position);
        onItemBound(itemView, position);
        onBindEmpty(itemView, position);
    }

    protected void bind(int position) {
    }

    protected void bindData(int position) {
    }

    protected void bindViewHolder(int position) {
    }

    protected void onBind(int position) {
    }

    protected void onBindViewHolder(int position) {
    }

    protected void bindView(View itemView, int position) {
    }

    protected void bindExtra(View itemView, int position) {
    }

    protected void onItemBound(View itemView, int position) {
    }

    protected void onBindEmpty(View itemView, int position) {
    }

    protected void onItemClick(View view, int position) {
    }

    protected void showDeleteNoteDialog(View view, int position) {
    }
}
