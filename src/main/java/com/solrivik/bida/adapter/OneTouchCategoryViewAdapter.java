/*
 * Binds OneTouchCategoryMode entries into RecyclerView cards showing an icon resource, the
 * category name and its brief. Tapping a card reports its position and entry through an optional
 * Checkable callback. Holder looks up the card's views once per created view, and onBindViewHolder
 * fills them and replaces the click listener on every bind.
 */
package com.solrivik.bida.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.bean.OneTouchCategoryMode;

import java.util.List;

public class OneTouchCategoryViewAdapter extends RecyclerView.Adapter<OneTouchCategoryViewAdapter.Holder> {

    private List<OneTouchCategoryMode> items;
    private Context context;
    /**
     * Stays null until setCallback is called; taps are ignored while it is null.
     */
    private Checkable<OneTouchCategoryMode> mCallback;

    public OneTouchCategoryViewAdapter(Context context, List<OneTouchCategoryMode> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * The listener reads this field when a card is tapped, so a callback set later also takes
     * effect for cards that are already bound.
     */
    public void setCallback(Checkable<OneTouchCategoryMode> callback) {
        mCallback = callback;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position is captured at bind time, while items.get(pos) is read at tap time; if the
        // list changes without a rebind, the reported entry is whatever now sits at that index.
        final int pos = position;
        holder.product_photo.setImageResource(items.get(pos).resId);
        holder.product_title.setText(items.get(pos).category.categoryName);
        holder.product_desc.setText(items.get(pos).category.brief);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null)
                    mCallback.onChecked(pos, items.get(pos));
            }
        });

    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the item root's layout_ attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.onetouch_category_item, null);
        return new Holder(view);
    }

    static class Holder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView product_photo;
        TextView product_title;
        TextView product_desc;

        public Holder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cd_category);
            product_photo = (ImageView) itemView.findViewById(R.id.lv_one_category);
            product_title = (TextView) itemView.findViewById(R.id.one_category_title);
            product_desc = (TextView) itemView.findViewById(R.id.one_category_title_desc);
        }
    }

    /**
     * Callback that receives the adapter position and the entry of a tapped card.
     */
    public interface Checkable<E> {
        void onChecked(int pos, E entity);
    }
}
