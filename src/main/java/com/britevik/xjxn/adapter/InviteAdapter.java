/*
 * Lists invited users with their mobile number, registration date and a colored review-status
 * label derived from the model's status code.
 */
package com.britevik.xjxn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.common.CommonAdapter;
import com.britevik.xjxn.adapter.common.ViewHolder;
import com.britevik.xjxn.model.InviteModel;

import java.util.List;

public class InviteAdapter extends CommonAdapter<InviteModel>
{

	public InviteAdapter(Context context, List<InviteModel> datas, int layoutId)
	{
		super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, InviteModel inviteModel)
    {
		holder.setText(R.id.tv_inviteName, inviteModel.getMobile());
		holder.setText(R.id.tv_inviteDate, inviteModel.getRegDate());
		TextView statusTV=holder.getView(R.id.tv_invteStatus);
		// Status 0 is shown as pending in blue, 1 as approved and 2 as rejected, both in green;
		// any other code leaves the label's text and color as they were.
		if(inviteModel.getStatus()==0) {
			statusTV.setText("待审核");
			statusTV.setTextColor(Color.rgb(35,163,249));

		}else if(inviteModel.getStatus()==1) {
			statusTV.setText("已通过");
			statusTV.setTextColor(Color.rgb(40,179,122));
		}
		else if(inviteModel.getStatus()==2) {
			statusTV.setText("未通过");
			statusTV.setTextColor(Color.rgb(40,179,122));
		}
    }
}
