/*
 * Binds a coupon row: name, description, formatted value, minimum spend and expiry date, then
 * styles the row by whether the coupon is expired or used. Expired or used coupons get the gray
 * background and the invalid marker. Active ones get the light background and a remaining-days
 * label computed from the end time.
 */
package com.britevik.xjxn.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.britevik.common.Global;
import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.common.CommonAdapter;
import com.britevik.xjxn.adapter.common.ViewHolder;
import com.britevik.xjxn.model.CouponModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends CommonAdapter<CouponModel>
{

	public CouponAdapter(Context context, List<CouponModel> datas, int layoutId)
	{
		super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, CouponModel couponModel)
    {
		holder.setText(R.id.tv_name, couponModel.getName());
		holder.setText(R.id.tv_desc, couponModel.getDes());
		holder.setText(R.id.tv_money, Global.fmtMoney(couponModel.getMoney()) + "元");
		holder.setText(R.id.tv_limit, "满"+Global.fmtMoney(couponModel.getFullmoney())+"可用");
		String end = "";
		// Keeps only the text before the first space, dropping any time of day; an end time that
		// contains no space leaves the date blank.
		if(couponModel.getEndTime()!=null && couponModel.getEndTime().contains(" ")){
			end = couponModel.getEndTime().split(" ")[0];
		}
		holder.setText(R.id.tv_time, "有效期至："+end);


		String state="";
		LinearLayout ll = holder.getView(R.id.ll_left);

		//是否过期 是否使用
		if(couponModel.getIsOver() ==1 || couponModel.getState() == 1){
			ll.setBackgroundResource(R.mipmap.quan_gray);
			holder.setShow(R.id.iv_shixiao);
			// When a coupon is both expired and used, the second check runs last, so the used
			// label wins.
			if(couponModel.getIsOver() == 1){
				state="已过期";
			}
			if(couponModel.getState() == 1){
				state="已使用";
			}
		}else{
			ll.setBackgroundResource(R.mipmap.quan_light);
			holder.setHide(R.id.iv_shixiao);
			if(couponModel.getEndTime()!=null){
				try {
					// DateFormat.parse reads only the leading yyyy-MM-dd part and ignores trailing
					// text such as a time; on a ParseException the state label stays empty.
					SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
					Date date=sdf.parse(couponModel.getEndTime());
					state="剩余"+Global.dayToNow(date)+"天";

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		holder.setText(R.id.tv_state,state);
    }
	

}
