/*
 * Shows repayment details as name and value text pairs, coloring both texts with the color
 * resource carried by the model, or with a default repayment color.
 */
package com.britevik.xjxn.adapter;

import android.content.Context;
import android.widget.TextView;

import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.common.CommonAdapter;
import com.britevik.xjxn.adapter.common.ViewHolder;
import com.britevik.xjxn.model.RepaymentDetailModel;

import java.util.List;

public class RepaymentDetailAdapter extends CommonAdapter<RepaymentDetailModel>
{

	public RepaymentDetailAdapter(Context context, List<RepaymentDetailModel> datas, int layoutId)
	{
		super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, RepaymentDetailModel model)
    {
		holder.setText(R.id.tv_name, model.getName());
		holder.setText(R.id.tv_detail, model.getDetail());
		//颜色

		TextView tv_name = holder.getView(R.id.tv_name);
		TextView tv_detail = holder.getView(R.id.tv_detail);
		// getColor holds a color resource id, not a color value, so 0 means unset and falls back
		// to R.color.repayment_text. Both branches set the color so that a recycled row never
		// keeps an earlier color.
		if (model.getColor() != 0){
			tv_name.setTextColor(context.getResources().getColor(model.getColor()));
			tv_detail.setTextColor(context.getResources().getColor(model.getColor()));
		} else {
			tv_name.setTextColor(context.getResources().getColor(R.color.repayment_text));
			tv_detail.setTextColor(context.getResources().getColor(R.color.repayment_text));
		}
    }
}
