/*
 * Feeds a BaseAdapter list with ProductListItem rows using three layouts chosen by position: rows
 * 0 and 1 use the complex layout, row 2 the simple variant with a tagged title, and later rows the
 * plain simple layout. getView either inflates a view through onCreateConvertView and caches its
 * child views in a VHolder stored as the view's tag by onBind, or reuses a recycled view's tag.
 * updateView then fills the texts according to holder.type, the item's riskClass and its
 * discountType. Reporting three view types lets the list recycle views only among rows of the same
 * type, which keeps each tag's holder matching its layout.
 */
package com.solrivik.bida.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrivik.base.sys.Density;
import com.solrivik.bida.R;
import com.solrivik.bida.core.model.ProductListItem;
import com.solrivik.utils.TextTools;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {


    /**
     * Type values must stay below LAYOUT_TYPE_COUNT, because BaseAdapter requires getItemViewType
     * results under getViewTypeCount.
     */
    public static final int LAYOUT_TYPE_SIMPLE = 0;
    public static final int LAYOUT_TYPE_SIMPLE_1 = 1;
    public static final int LAYOUT_TYPE_COMPLEX = 2;
    public static final int LAYOUT_TYPE_COUNT = 3;

    /**
     * getCount and getItem treat a null list as empty.
     */
    private List<ProductListItem> mEntities;
    private Context mContext;

    /**
     * Caches the child views of one inflated row; only the fields used by that row's layout type
     * are filled, and the others stay null.
     */
    static class VHolder {
        TextView mSummary;
        TextView mCompanyName;
        TextView mProdName;
        TextView mProdLabel;

        TextView mMoneyRange;
        TextView mMoneyUnit;

        // type 1
        TextView titleView;

        // type 2
        TextView moneyRangeLabel;
        ImageView discountType;
        ImageView companyLogo;
        TextView mAgeRange;
        TextView paymentYear;

        int type; // layout type of the bound view
    }

    public ProductListAdapter(Context context, List<ProductListItem> entities) {
        mContext = context;
        mEntities = entities;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: positions 0 and 1 give COMPLEX, position 2 gives SIMPLE_1, and position 3 or
        // later gives SIMPLE; subclasses may override this.
        return position >= 2 ? (position == 2 ? LAYOUT_TYPE_SIMPLE_1 : LAYOUT_TYPE_SIMPLE) : LAYOUT_TYPE_COMPLEX;
    }

    private int getLayoutId(int type) {
        switch (type) {
            case LAYOUT_TYPE_SIMPLE_1:
                return R.layout.item_simple_product_list_1;

            case LAYOUT_TYPE_COMPLEX:
                return R.layout.item_product_list_complex;

            // Covers LAYOUT_TYPE_SIMPLE and any other value.
            default:
                return R.layout.item_simple_product_list;
        }
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUT_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return mEntities != null ? mEntities.size() : 0;
    }

    @Override
    public ProductListItem getItem(int position) {
        return mEntities != null ? mEntities.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View onCreateConvertView(int position) {
        // Goes through getItemViewType, so a subclass override, as in MyMarkAdapter, picks the
        // matching layout.
        int id = getLayoutId(getItemViewType(position));
        return id != 0 ? LayoutInflater.from(mContext).inflate(id, null) : null;
    }

    /**
     * Looks up the views for the row's type, records that type, and stores the holder as the
     * view's tag so getView can get it back on reuse; it runs once per newly inflated view.
     */
    private VHolder onBind(View view, int position) {
        VHolder holder = new VHolder();

        // These four views are looked up for every type because updateView uses the name, label,
        // value and unit in every layout.
        holder.mProdName = ((TextView) view.findViewById(R.id.tv_prod_name));
        holder.mProdLabel = ((TextView) view.findViewById(R.id.tv_pro_label));
        holder.mMoneyRange = ((TextView) view.findViewById(R.id.tv_money_val));
        holder.mMoneyUnit = ((TextView) view.findViewById(R.id.tv_money_unit));

        switch (getItemViewType(position)) {
            case LAYOUT_TYPE_COMPLEX:
                holder.type = LAYOUT_TYPE_COMPLEX;
                holder.moneyRangeLabel = ((TextView) view.findViewById(R.id.tv_money_range_label));
                holder.mMoneyRange = ((TextView) view.findViewById(R.id.tv_money_val));
                holder.discountType = (ImageView) view.findViewById(R.id.imageView);
                holder.companyLogo = (ImageView) view.findViewById(R.id.iv_company_logo);
                holder.mAgeRange = ((TextView) view.findViewById(R.id.tv_customer_age_val));
                holder.paymentYear = ((TextView) view.findViewById(R.id.tv_customer_pay_years_val));
                break;

            case LAYOUT_TYPE_SIMPLE:
            case LAYOUT_TYPE_SIMPLE_1:
            default:
                // SIMPLE_1 starts as SIMPLE and is upgraded in the nested check, sharing the
                // summary and company-name lookups.
                holder.type = LAYOUT_TYPE_SIMPLE;
                holder.mSummary = ((TextView) view.findViewById(R.id.tv_summary));
                holder.mCompanyName = ((TextView) view.findViewById(R.id.tv_cpn));
                if (getItemViewType(position) == LAYOUT_TYPE_SIMPLE_1) {
                    holder.type = LAYOUT_TYPE_SIMPLE_1;
                    holder.mSummary = ((TextView) view.findViewById(R.id.tv_summary));
                    holder.mCompanyName = ((TextView) view.findViewById(R.id.tv_cpn));
                    holder.titleView = ((TextView) view.findViewById(R.id.id_recommend_tips_2));

                    // The tag icon is sized to 28 dp with 2 dp padding and placed left of the
                    // title; it is set here once rather than in updateView because it does not
                    // depend on the item.
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.tag_others);
                    drawable.setBounds(0, 0, Density.defaultDip2Px(28), Density.defaultDip2Px(28));
                    holder.titleView.setCompoundDrawablePadding(Density.defaultDip2Px(2));
                    holder.titleView.setCompoundDrawables(drawable, null, null, null);
                }
                break;

        }

        view.setTag(holder);
        return holder;
    }

    /**
     * Writes one item's values into a holder, branching on the layout type recorded in onBind.
     */
    private void updateView(VHolder holder, ProductListItem entity) {
        holder.mProdName.setText(entity.prodName);
        if (holder.type == LAYOUT_TYPE_COMPLEX) {
            holder.mProdLabel.setText(entity.prodLabel);
            // riskClass 1 and 5 show guaranteeRange with a "kinds of disease" unit, 3 shows
            // annualYield as an annualized rate, and 2 and 4 show guaranteeAmount in units of ten
            // thousand yuan; other values leave these fields unchanged.
            switch (entity.riskClass) {
                case 1:
                case 5:
                    holder.moneyRangeLabel.setText("保障范围");
                    holder.mMoneyRange.setText(entity.guaranteeRange);
                    holder.mMoneyUnit.setText("种疾病");
                    break;

                case 3:
                    holder.moneyRangeLabel.setText("增值能力");
                    holder.mMoneyRange.setText(entity.annualYield);
                    holder.mMoneyUnit.setText("年化收益率");
                    break;

                case 2:
                case 4:
                    holder.moneyRangeLabel.setText("保障金额");
                    holder.mMoneyRange.setText(entity.guaranteeAmount);
                    holder.mMoneyUnit.setText("万元");
                    break;
            }

            // ic_ji_light is the icon for discountType 0 or any value outside 1 to 3.
            int resId = R.mipmap.ic_ji_light;
            switch (entity.discountType) {
                case 1:
                    resId = R.mipmap.ic_jian_light;
                    break;

                case 2:
                    resId = R.mipmap.ic_fan_light;
                    break;

                case 3:
                    resId = R.mipmap.ic_di_light;
                    break;
            }
            Glide.with(mContext).load(resId).asBitmap().centerCrop().into(holder.discountType);
            Glide.with(mContext).load(entity.companyLogo).asBitmap().into(holder.companyLogo);
            // Example: applyAgeLow 18 and applyAgeHigh 60 give "18周岁-60周岁", an age range in years.
            holder.mAgeRange.setText(entity.applyAgeLow + "周岁-" + entity.applyAgeHigh + "周岁");
            holder.paymentYear.setText(entity.paymentYear);

        } else {
            // The simple layouts use the same riskClass mapping with shorter units and no range
            // label.
            switch (entity.riskClass) {
                case 1:
                case 5:
                    holder.mMoneyRange.setText(entity.guaranteeRange);
                    holder.mMoneyUnit.setText("种");
                    break;

                case 3:
                    holder.mMoneyRange.setText(entity.annualYield);
                    holder.mMoneyUnit.setText("年化");
                    break;

                case 2:
                case 4:
                    holder.mMoneyRange.setText(entity.guaranteeAmount);
                    holder.mMoneyUnit.setText("万元");
                    break;

            }
            // Visibility is set in both branches so that a recycled view does not keep the
            // previous row's label; a present label is prefixed with a middle dot.
            if (TextTools.isNotNull(entity.prodLabel)) {
                holder.mProdLabel.setText("·" + entity.prodLabel);
                holder.mProdLabel.setVisibility(View.VISIBLE);
            } else {
                holder.mProdLabel.setVisibility(View.GONE);
            }
            holder.mCompanyName.setText(entity.companyName);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductListItem item = mEntities.get(position);
        if (item == null) {
            return null;
        }

        VHolder holder;
        View view;

        // A new view is inflated and bound only when none is recycled; otherwise the holder comes
        // from the tag set in onBind.
        if (convertView == null) {
            view = onCreateConvertView(position);
            holder = onBind(view, position);
        } else {
            view = convertView;
            holder = (VHolder) view.getTag();
        }

        // Runs on every call because a recycled view still shows the previous row's data.
        updateView(holder, item);
        return view;
    }
}
