package com.solrivik.bida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.bida.R;
import com.solrivik.bida.core.model.Strategy;

import java.util.ArrayList;

/**
 * Rows of the strategy list: picture, title and date. The item id is the position, which
 * StrategyListActivity reads back as the index.
 */
public class StrategyListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Strategy> mEntities;

    static class VHolder {
        ImageView titleImg;
        TextView title;
        TextView createDate;
    }

    public StrategyListAdapter(Context context, ArrayList<Strategy> entities) {
        mContext = context;
        mEntities = entities;
    }

    @Override
    public int getCount() {
        return mEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_strategy, parent, false);
            holder = new VHolder();
            holder.titleImg = (ImageView) convertView.findViewById(R.id.iv_strategy_img);
            holder.title = (TextView) convertView.findViewById(R.id.tv_strategy_title);
            holder.createDate = (TextView) convertView.findViewById(R.id.tv_strategy_date);
            convertView.setTag(holder);
        } else {
            holder = (VHolder) convertView.getTag();
        }
        Strategy strategy = mEntities.get(position);
        Glide.with(mContext).load(strategy.titleImg).placeholder(R.mipmap.ic_default_activity).into(holder.titleImg);
        holder.title.setText(strategy.title);
        holder.createDate.setText(strategy.createDate);
        return convertView;
    }
}
