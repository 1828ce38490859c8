/*
 * Binds each CreditModel to a row showing its name and a cover image loaded from the model's
 * picture URL.
 */
package com.britevik.xjxn.adapter;

import android.content.Context;

import com.britevik.common.ImageLoadTool;
import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.common.CommonAdapter;
import com.britevik.xjxn.adapter.common.ViewHolder;
import com.britevik.xjxn.model.CreditModel;

import java.util.List;

public class LoanAdapter extends CommonAdapter<CreditModel>
{

	public LoanAdapter(Context context, List<CreditModel> datas, int layoutId)
	{
		super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CreditModel creditModel)
    {

		// The image goes through ViewHolder.setImageUrl with the shared optionsCash options, the
		// same path the certification lists use.
		holder.setImageUrl(R.id.iv_cover, creditModel.getPic(), ImageLoadTool.optionsCash);
		holder.setText(R.id.tv_name, creditModel.getName());
    }
}
