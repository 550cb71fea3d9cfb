package com.cyrinix.lguplusprint.payment;

import android.os.Bundle;

import com.cyrinix.lguplusprint.GlobalConst;

/**
 * The order's payment page (URL_PAYMENT), started by InputCarryInfoActivity with key_pay_kind, key_order_id and
 * key_order_no. The page and its redirects (imoryapp...successgb=Y|N, card and bank app schemes) are those
 * PointExchangeActivity handles.
 */
public class SmartXPayActivity extends PointExchangeActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		m_strUrl = String.format("%s?OrderID=%s&OrderNo=%s&PayKind=%s", GlobalConst.URL_PAYMENT,
				getIntent().getStringExtra("key_order_id"), getIntent().getStringExtra("key_order_no"), getIntent().getStringExtra("key_pay_kind"));
		super.onCreate(savedInstanceState);
	}
}
