/*
 * Renders a required-certification item with its name, description, a left icon and a status
 * button whose label and background depend on the numeric status. Statuses 0 and 2 prompt the user
 * to certify, using the 30dp background and the getNoPic image. Status 1 shows success with the
 * plain background and getPic.
 */
package com.britevik.xjxn.adapter;

import android.content.Context;
import android.widget.Button;

import com.britevik.common.ImageLoadTool;
import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.common.CommonAdapter;
import com.britevik.xjxn.adapter.common.ViewHolder;
import com.britevik.xjxn.model.CertificationModel;

import java.util.List;

public class NecessaryAdapter extends CommonAdapter<CertificationModel>
{

	public NecessaryAdapter(Context context, List<CertificationModel> datas, int layoutId)
	{
		super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CertificationModel certificationModel)
    {
		holder.setText(R.id.name, certificationModel.getName());
		String cerStatus = null;
		int cerDra = 0;
		switch (certificationModel.getStatus()) {
			case 0:
				cerStatus = "去认证>";
				cerDra = R.drawable.btn_cut_30dp;
				break;
			case 1:
				cerStatus = "认证成功";
				cerDra = R.drawable.btn_cut;
				break;
			case 2:
				cerStatus = "重新认证>";
				cerDra = R.drawable.btn_cut_30dp;
				break;
			default:
				break;
		}
		// The icon follows the same split as the switch: status 0 or 2 uses the not-certified
		// picture, and every other status uses getPic.
		if (certificationModel.getStatus() == 0 || certificationModel.getStatus() == 2)
			holder.setImageUrl(R.id.leftIcon, certificationModel.getNoPic(), ImageLoadTool.optionsCash);
		else
			holder.setImageUrl(R.id.leftIcon, certificationModel.getPic(), ImageLoadTool.optionsCash);

		holder.setText(R.id.tv_desc, certificationModel.getDes());
		holder.setText(R.id.certification, cerStatus);
		//修改背景色
		Button btn = holder.getView(R.id.certification);
		// The background is reassigned on every bind so that a recycled row never keeps a stale
		// drawable.
		btn.setBackground(context.getResources().getDrawable(cerDra));
    }

}
