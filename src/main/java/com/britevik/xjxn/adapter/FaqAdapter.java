/*
 * Shows each FAQ entry as a single line holding only its title; the rest of the list handling is
 * left to CommonAdapter.
 */
package com.britevik.xjxn.adapter;

import android.content.Context;

import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.common.CommonAdapter;
import com.britevik.xjxn.adapter.common.ViewHolder;
import com.britevik.xjxn.model.FAQModel;

import java.util.List;

public class FaqAdapter extends CommonAdapter<FAQModel>
{

	public FaqAdapter(Context context, List<FAQModel> datas, int layoutId)
	{
		super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, FAQModel model)
    {
		holder.setText(R.id.tv_name, model.getTitle());
    }
}
