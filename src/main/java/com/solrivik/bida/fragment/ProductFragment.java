/*
 * Shows a fixed set of six product entries as a two-column grid. onCreateView inflates the layout
 * and finds the RecyclerView. It then calls initProductData to fill mProductItems before building
 * the adapter, since the adapter is constructed with that list. Next it adds one divider
 * decoration per orientation, installs a GridLayoutManager with 2 spans and attaches the adapter.
 * The entries come from string and mipmap resources inside initProductData.
 */
package com.solrivik.bida.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrivik.bida.R;
import com.solrivik.bida.adapter.RecyclerViewAdapter;
import com.solrivik.bida.bean.ProductItem;
import com.solrivik.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment{
    //定义RecyclerView
    private RecyclerView recyclerView;
    //定义Adapter
    private RecyclerViewAdapter adapter;
    //根视图
    private View view;
    //存放产品对象
    private List<ProductItem> mProductItems;


    /**
     * Runs on each view creation, so the list and adapter are rebuilt every time and the
     * decorations go onto the newly inflated RecyclerView rather than stacking on an old one.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        /**
         * 1.加载视图
         */
        view = inflater.inflate(R.layout.fragment_product, container, false);
        //初始化RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        //初始化数据
        initProductData();
        //创建adapter
        adapter = new RecyclerViewAdapter(mProductItems, getActivity());
        //固定Item大小
        recyclerView.setHasFixedSize(true);
        //添加横纵两个方向的分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL));
        // Paired with the line above, this gives the grid dividers in both directions; the two
        // decorations differ only in the orientation constant passed.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        //定义网格布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        //设置Adapter
        recyclerView.setAdapter(adapter);
        //返回View
        return view;
    }
    //初始化数据的方法
    private void initProductData() {
        //初始化产品

        mProductItems = new ArrayList<ProductItem>();
        // Each item gets the same string resource as its first and second arguments, plus a mipmap
        // id; the order of these six adds is the order the grid shows them in. getString needs the
        // fragment attached, which holds here because this runs from onCreateView.
        mProductItems.add(new ProductItem(
                getString(R.string.lists_zhongji),
                getString(R.string.lists_zhongji),
                R.mipmap.product_productslists_zhongji
                ));
        mProductItems.add(new ProductItem(
                        getString(R.string.lists_renshou),
                        getString(R.string.lists_renshou),
                        R.mipmap.product_productslists_renshou
                        ));
        mProductItems.add(new ProductItem(
                        getString(R.string.lists_licai),
                        getString(R.string.lists_licai),
                        R.mipmap.product_productslists_licai
        ));
        mProductItems.add(new ProductItem(
                        getString(R.string.lists_yiliao),
                        getString(R.string.lists_yiliao),
                        R.mipmap.product_productslists_yiliao
        ));
        mProductItems.add(new ProductItem(
                        getString(R.string.lists_yiwai),
                        getString(R.string.lists_yiwai),
                        R.mipmap.product_productslists_yiwai
        ));
        mProductItems.add(new ProductItem(
                        getString(R.string.lists_tehui),
                        getString(R.string.lists_tehui),
                        R.mipmap.product_productslists_tehui
        ));


    }
}
