/*
 * Shows ProductItem entries as RecyclerView cards with a photo and a title. Tapping a card opens
 * ProductListActivity with extras chosen by matching the card's title against string resources.
 * The discount title sends category 2 with a discountProd flag, five base insurance titles send
 * category 1 with riskClass 1 to 5, and both cases add a tip line. A title that matches none of
 * them sends only the title. NewsViewHolder looks up the card's views once per created view.
 */
package com.solrivik.bida.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivik.bida.R;
import com.solrivik.bida.activity.ProductListActivity;
import com.solrivik.bida.bean.ProductItem;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.NewsViewHolder> {


    private List<ProductItem> items;
    private Context context;

    public RecyclerViewAdapter(List<ProductItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        final int pos = position;
        // Null entries are not bound.
        if (items.get(pos) == null) return;
        holder.product_photo.setImageResource(items.get(position).getPhotoId());
        holder.product_title.setText(items.get(position).getTitle());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built at tap time, so it reads the title at pos from the list as
                // it is then.
                Intent intent = new Intent(context, ProductListActivity.class);
                // If ProductListActivity is already in the task's back stack, the activities above
                // it are finished and it is reused instead of another instance being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String title = items.get(pos).getTitle();
                intent.putExtra("title", title);
                // 优惠产品
                if (context.getString(R.string.lists_tehui).equals(title)) {
                    intent.putExtra("category", 2);
                    intent.putExtra("discountProd", "T");
                    intent.putExtra("tip", "心动，不如行动");
                } else {
                    // 五类基础险种
                    if (context.getString(R.string.lists_zhongji).equals(title)) {
                        intent.putExtra("category", 1);
                        intent.putExtra("riskClass", 1);
                        intent.putExtra("tip", "告别因病返贫，安心每一天");
                    } else if (context.getString(R.string.lists_renshou).equals(title)) {
                        intent.putExtra("category", 1);
                        intent.putExtra("riskClass", 2);
                        intent.putExtra("tip", "今天为明天做准备，遇见更好的自己");
                    } else if (context.getString(R.string.lists_licai).equals(title)) {
                        intent.putExtra("category", 1);
                        intent.putExtra("riskClass", 3);
                        intent.putExtra("tip", "享受理财红利，兑现爱的承诺");
                    } else if (context.getString(R.string.lists_yiliao).equals(title)) {
                        intent.putExtra("category", 1);
                        intent.putExtra("riskClass", 4);
                        intent.putExtra("tip", "健康就好，保护好你和你的爱人");
                    } else if (context.getString(R.string.lists_yiwai).equals(title)) {
                        intent.putExtra("category", 1);
                        intent.putExtra("riskClass", 5);
                        intent.putExtra("tip", "天有不测风云，人有旦夕祸福");
                    }
                }

                context.startActivity(intent);
            }
        });
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with the parent but without attaching keeps the item's layout params, while
        // the RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.products_item, viewGroup, false);
        return new NewsViewHolder(view);
    }

    /**
     * Caches the card, photo and title views of one item view.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView product_photo;
        TextView product_title;

        public NewsViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            product_photo = (ImageView) itemView.findViewById(R.id.product_photo);
            product_title = (TextView) itemView.findViewById(R.id.product_title);
        }
    }
}
