/*
 * Binds each BorrowModel row of a loan order list to its views: loan type, apply time, order
 * number, amount, term in days, loan and due dates, and a status label looked up in
 * LoanDetailStatus. The three listeners passed to the constructor each receive the row's model
 * when the detail, cancel/repay or ht button is tapped, and the adapter holds no other state. The
 * cancel button's label and visibility follow the loan status, while ht is hidden on every bind.
 */
package com.britevik.xjxn.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.common.CommonAdapter;
import com.britevik.xjxn.adapter.common.ViewHolder;
import com.britevik.xjxn.cEnum.LoanDetailStatus;
import com.britevik.xjxn.model.BorrowModel;

import java.util.List;

public class CashOrderAdapter extends CommonAdapter<BorrowModel>
{

	public interface BtnClicklistener
	{
		public void Click(BorrowModel item);
	}

	/**
	 * Each click handler calls Click on these fields directly, so callers must supply a listener
	 * for every button that can be shown.
	 */
	private BtnClicklistener detailBlock;
	private BtnClicklistener cancelBlock;
	private BtnClicklistener htBlock;


	public CashOrderAdapter(Context context, List<BorrowModel> datas, int layoutId, BtnClicklistener detailBlock, BtnClicklistener cancelBlock, BtnClicklistener htBlock)
	{
		super(context, datas, layoutId);
		this.detailBlock = detailBlock;
		this.cancelBlock=cancelBlock;
		this.htBlock=htBlock;
    }

    @Override
    public void convert(ViewHolder holder, final  BorrowModel orderModel)
    {
		// A loanType of 0 shows the loan label; any other value shows the renewal label.
		holder.setText(R.id.type, orderModel.getLoanType() == 0 ? "借款" :  "续借");
		holder.setText(R.id.time, orderModel.getApplyTime());
		holder.setText(R.id.num, orderModel.getLoanNo());
		holder.setText(R.id.money, orderModel.getBackM()+"元");
		holder.setText(R.id.deadline, orderModel.getApplyDay()+"天");
		holder.setText(R.id.old_day, orderModel.getLoanTime());
		holder.setText(R.id.new_day, orderModel.getBackTime());
		// Finds the status name by scanning the enum for a constant whose getVal equals the loan
		// status; if none matches, the label stays empty.
		String status="";
        for (LoanDetailStatus loan:
				 LoanDetailStatus.values()) {
			if(loan.getVal()==orderModel.getLoanStatus()) {
				status = loan.getName();
				break;
			}
		}
		holder.setText(R.id.statusTV, status);

		Button lookBN= holder.getView(R.id.lookBN);
		lookBN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailBlock.Click(orderModel);
			}
		});
		Button cancelBN= holder.getView(R.id.cancelBN);
		Button ht= holder.getView(R.id.ht);

		// Audit status shows the cancel label and Passed shows the repayment label, both routed to
		// cancelBlock; every other status hides the button, and visibility is set in each branch
		// so a recycled row never keeps the previous state.
		if(orderModel.getLoanStatus()== LoanDetailStatus.Status_Audit.getVal()){
			cancelBN.setText("取消借款");
			cancelBN.setVisibility(View.VISIBLE);
		}
		else if(orderModel.getLoanStatus()==LoanDetailStatus.Status_Passed.getVal()){
			cancelBN.setText("还款");
			cancelBN.setVisibility(View.VISIBLE);
		}
		else{
			cancelBN.setVisibility(View.GONE);
		}

		// Listeners are reattached on every bind so that a recycled row reports the model it
		// currently shows.
		cancelBN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelBlock.Click(orderModel);
			}
		});
		ht.setVisibility(View.GONE);
		ht.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				htBlock.Click(orderModel);
			}
		});
    }
}
