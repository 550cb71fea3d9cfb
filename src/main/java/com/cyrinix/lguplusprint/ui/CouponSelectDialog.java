package com.cyrinix.lguplusprint.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.info.InputCarryInfoActivity;
import com.cyrinix.lguplusprint.info.InputCarryInfoActivity.Usable_Coupon_Item;

import java.util.ArrayList;

/**
 * Lists the parent activity's coupons and reports the choice back to it. Rows and taps both index
 * parent_Activity.coupon_List, so a tapped position goes straight to couponSelected. Only coupons
 * whose usegb is set and not "N" can be chosen, and the close button reports -2 instead of a
 * position. Either path dismisses the dialog; taps on unusable coupons leave it open.
 */
public class CouponSelectDialog extends Dialog implements android.view.View.OnClickListener {
	public Dialog d;
	public Button close;
	private InputCarryInfoActivity parent_Activity;
	
	private CouponAdapter couponAdapter;
	
	public CouponSelectDialog(InputCarryInfoActivity activity) {
		super(activity);
		this.parent_Activity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_select_dialog);
		
		close = (Button) findViewById(R.id.btn_close);
		close.setOnClickListener(this);
		
		final ListView couponList = (ListView) findViewById(R.id.listCouponSelect);
		// The adapter wraps the activity's own list, which keeps row positions equal to the
		// indexes used in the click handler.
		couponAdapter = new CouponAdapter(parent_Activity, parent_Activity.coupon_List);
		couponList.setAdapter(couponAdapter);
		couponList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Usable_Coupon_Item item = parent_Activity.coupon_List.get(position);
				// This is the same usability test the adapter uses for text color, so rows shown
				// in the lighter color are the ones that ignore taps.
				if(item.usegb != null && !item.usegb.equals("N")){
					view.setSelected(true);
					parent_Activity.couponSelected(position);
					dismiss();
				}
			}
			
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_close:
			// -2 reports a close rather than a position, since real positions are 0 or more.
			parent_Activity.couponSelected(-2);
			dismiss();
			break;
		}
	}
	
	/**
	 * Binds coupon items to item_coupon_select rows and keeps its own reference to the list it
	 * passes to super.
	 */
	private class CouponAdapter extends ArrayAdapter<Usable_Coupon_Item> {
		private ArrayList<Usable_Coupon_Item> mItemList;

		public CouponAdapter(Context context, ArrayList<Usable_Coupon_Item> items) {
			super(context, 0, items);
			mItemList = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their child views looked up once; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.item_coupon_select, null);
				holder = new ViewHolder();

				holder.liCoupon = (LinearLayout) convertView
						.findViewById(R.id.liCoupon);
				holder.price_Text = (TextView) convertView
						.findViewById(R.id.tv_couponPrice);
				holder.name_Text = (TextView) convertView
						.findViewById(R.id.tv_couponName);
				holder.date_Text = (TextView) convertView
						.findViewById(R.id.tv_couponDate);
				holder.condition_Text = (TextView) convertView
						.findViewById(R.id.tv_couponCondition);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Text and color are both set on every bind, because a recycled row still shows the
			// previous coupon's values.
			final Usable_Coupon_Item item = mItemList.get(position);
			// "W" shows a won amount and "R" a percentage; any other type shows an empty price text.
			if(item.distype.equals("W")){
				holder.price_Text.setText(item.realCost + "원");
			}else if(item.distype.equals("R")){
				holder.price_Text.setText(item.realCost + "%");
			}else{
				holder.price_Text.setText("");
			}
			
			//사용(가능)여부
			if(item.usegb != null && !item.usegb.equals("N")){
				// Usable coupons get the darker color on all four texts, unusable ones the lighter
				// color.
				holder.name_Text.setTextColor(0xff202020);
				holder.date_Text.setTextColor(0xff202020);
				holder.condition_Text.setTextColor(0xff202020);
				holder.price_Text.setTextColor(0xff202020);
			}else{
				holder.name_Text.setTextColor(0xffe7e7e7);
				holder.date_Text.setTextColor(0xffe7e7e7);
				holder.condition_Text.setTextColor(0xffe7e7e7);
				holder.price_Text.setTextColor(0xffe7e7e7);
			}
			 
			holder.name_Text.setText(item.couponName);
			// Date and condition text come already formatted from the item.
			holder.date_Text.setText(item.getDateText());
			holder.condition_Text.setText(item.getConditionText());

			return convertView;
		}
	}
	
	/**
	 * Holds a row's child views so that binding doesn't repeat findViewById.
	 */
	private static class ViewHolder {
		public LinearLayout liCoupon;
		public TextView price_Text;
		public TextView name_Text;
		public TextView date_Text;
		public TextView condition_Text;
	}
}
