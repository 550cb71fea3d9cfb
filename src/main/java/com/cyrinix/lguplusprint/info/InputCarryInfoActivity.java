/*
 * Collects orderer and recipient details, the delivery method, coupon and point discounts, and the
 * payment method for an existing order, then submits the order and opens the payment screen.
 * onCreate reads the order number and starts TaskGetOrderInfo, which loads costs and cart rows and
 * then starts TaskGetCouponList, which draws the cart list and cost labels through showCostInfo.
 * Cost state (order cost, delivery fees with and without a coupon, coupon amount, points used)
 * lives in activity fields, and setReducedPriceAndFinalPrice recomputes the discount and payable
 * total from them whenever a coupon or point value changes. The order button copies the form into
 * string fields, checkValidation checks them, TaskSendOrder posts them, and startPayActivity hands
 * the server's order id to SmartXPayActivity. A payment-finish broadcast closes the screen.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.item.Addr_Item;
import com.cyrinix.lguplusprint.payment.PointExchangeActivity;
import com.cyrinix.lguplusprint.payment.SmartXPayActivity;
import com.cyrinix.lguplusprint.securepreference.SecurePreferences;
import com.cyrinix.lguplusprint.ui.CouponRegisterDialog;
import com.cyrinix.lguplusprint.ui.CouponSelectDialog;
import com.cyrinix.lguplusprint.ui.OrderAddrHistoryDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class InputCarryInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Read before the past-address dialog opens: a non-null empty list shows a "no past addresses"
	 * toast instead, while a null list lets the dialog open.
	 */
	public ArrayList<Addr_Item> addr_List;
	Activity mActivity;
	ProgressDialog m_dlgWait = null;
	Vector<CartInfo> m_vtCarts;
	/**
	 * Origin screen from the "key_from_where" extra, -1 when absent; when it equals
	 * GlobalConst.WHERE_PAY, onCreate returns right after reading the order number, so no views,
	 * receiver or tasks are set up.
	 */
	int m_nWhere = -1;
	int m_nSavedMoneyRate;

	/**
	 * Per-category cart totals, reset to zero at the start of every order fetch in
	 * TaskGetOrderInfo.onPreExecute.
	 */
	long m_lPrintCartCost = 0;
	long m_lFrameCartCost = 0;
	long m_lAccessoryCartCost = 0;
	long m_lSMBookCartCost = 0;
	long m_lDSBookCartCost = 0;
	long m_lFPBookCartCost = 0;

	/**
	 * Per-category flags that getCouponWhere turns into a letter string; they are reset together
	 * with the category totals.
	 */
	boolean m_bPrintGB = false;
	boolean m_bFrameGB = false;
	boolean m_bAccessoryGB = false;
	boolean m_bSMBookGB = false;
	boolean m_bDSBookGB = false;
	boolean m_bFPBookGB = false;

	private LinearLayout layoutCartList;

	/**
	 * Shared image loader used to fill each cart row's thumbnail, with the caching options built
	 * in initView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Toggled by taps on the order-list header to show or hide the cart rows; showCostInfo
	 * collapses the list again whenever it redraws.
	 */
	private boolean isDropedDown = false;
	/**
	 * Request code for AddressSearchActivity; onActivityResult reads its "code", "addr1" and
	 * "addr2" extras into the zip and address fields.
	 */
	private static final int POPUP_ADDR_SEARCH		= 999;
	/**
	 * Dialog types passed to showLoginDlg; the type is also stored in LOGIN_DLG_TYPE so the action
	 * can resume once the login screen returns RESULT_OK.
	 */
	private static final int TYPE_DLG_SAVEMONEY = 1;
	private static final int TYPE_DLG_COUPON_REGISTER = 2;
	private static final int TYPE_DLG_COUPON_SELECT = 3;
	private static final int TYPE_DLG_ADDRHISTORY = 4;
	/**
	 * Request code for LoginActivity; a RESULT_OK with this code resumes the action saved in
	 * LOGIN_DLG_TYPE.
	 */
	public static final int REQ_CODE_LOGIN_DLG = 2;
	/**
	 * Holds the TYPE_DLG_* value for the action that needed a login; -1 until a guest taps a
	 * login-only feature.
	 */
	public int LOGIN_DLG_TYPE = -1;
	public static final int REQ_CODE_COUPON = 7;
	public static final int REQ_CODE_ONE_ID_LOGIN = 5;
	
	/**
	 * Coupons the server reports as usable for this order, rebuilt by each TaskGetCouponList;
	 * couponSelected indexes into it.
	 */
	public ArrayList<Usable_Coupon_Item> coupon_List =new ArrayList<Usable_Coupon_Item>();
	/**
	 * Delivery fee actually charged, chosen by setReducedPriceAndFinalPrice from the coupon or
	 * non-coupon fee for the current carry kind, and sent as "DeliveryCost".
	 */
	long m_lDeliveryCost;
	/**
	 * Coupon-adjusted fees; -1 means no coupon fee is known, so setReducedPriceAndFinalPrice falls
	 * back to the server's plain fee.
	 */
	long m_lPostDeliveryCost_Coupon = -1;
	long m_lDeliveryCost_Coupon = -1;
	/**
	 * Plain delivery and post fees from the order info response ("deliverycost" and "postcost").
	 */
	long m_lDeliveryCost_withoutCoupon;
	long m_lPostDeliveryCost_withoutCoupon;

	/**
	 * Payable amount after discounts; when it is zero, checkValidation lets a missing pay kind
	 * default to "C" and startPayActivity sends pay kind "B".
	 */
	long m_lTotalCost = 0;
	/**
	 * Product total from "tordcost", excluding delivery.
	 */
	long m_lOrderCost = 0;
	int m_lOrderCount = 0;
	/**
	 * Discount of the selected coupon; zero whenever the coupon checkbox is cleared.
	 */
	long m_lCouponCost = 0;
	/**
	 * Points applied to this order, clamped by the mileage watcher and by
	 * setReducedPriceAndFinalPrice; sent as "UsePoint" only for login type 1.
	 */
	long m_lSavedMoneyUse;
	/**
	 * User's point balance, parsed from UtilsMe.getUserPoint in several places; shown in the
	 * txtSavedPoint label.
	 */
	long m_lSavedMoneyTotal = 0;
	boolean m_bEnablePost = false;
	/**
	 * Last value parsed from the mileage field; the watcher returns early when the new value
	 * equals it, which ends the loop caused by the watcher rewriting its own field (typing 5000
	 * sets "5,000", which parses back to 5000 and returns).
	 */
	long oldInputPoint = -1;
	/**
	 * showCostInfo can run more than once (after the first coupon fetch and after a login), so
	 * this flag keeps the mileage field from getting a second watcher.
	 */
	boolean m_bMileageWatcherAdded = false;


	/**
	 * Order cost plus delivery fee for each carry kind; the mileage watcher uses the one matching
	 * m_nCarryKind as the cap for coupon plus points.
	 */
	long m_lTotalCost_withDelivery;
	long m_lTotalCost_withPost;

	/**
	 * Index into coupon_List of the applied coupon, or -1 when none has been picked.
	 */
	int m_nSelectedCouponIndex = -1;
	/**
	 * Mirrors the coupon checkbox; setReducedPriceAndFinalPrice uses coupon-adjusted fees only
	 * while it is true.
	 */
	boolean m_bUseCoupon = false;

	/**
	 * "deliverygb" from the order info response: "Y" selects CARRY_DELIVERY and any other value
	 * selects CARRY_POST.
	 */
	String m_strDeliveryGB;
	SecurePreferences m_securePref;

	/**
	 * Form values copied in by the order button and read by TaskSendOrder when it builds its
	 * request.
	 */
	String m_strOrderName = "";
	String m_strOrderPhone = "";
	String m_strOrderTel = "";
	String m_strOrderEmail = "";
	String m_strDestAddr = "";
	String m_strDestAddrDetail = "";
	String m_strRecvAddr2 = "";
	String m_strDestPostNum = "";

	String m_strRecvName = "";
	String m_strRecvPhone = "";
	String m_strRecvTel = "";


	/**
	 * Default carry kind (0) held by m_nCarryKind until order info arrives.
	 */
	static int CARRY_NONE;

	/**
	 * Carry kinds sent to the server as "DeliveryGB" ("1" or "2").
	 */
	static int CARRY_POST = 1;
	static int CARRY_DELIVERY = 2;
	/**
	 * Groups thousands with commas and prints at least one digit, e.g. 12345 becomes "12,345" and
	 * 0 becomes "0".
	 */
	final DecimalFormat commaFormatter = new DecimalFormat("#,##0");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_input_carryinfo);
		
		SMLog.e("DEBUG","InputCarryInfoActivity");
		
		// The from-where and order-number extras are read before the early return, so a WHERE_PAY
		// launch still has m_strOrderId.
		m_nWhere = getIntent().getIntExtra("key_from_where", -1);
		
		m_strOrderId = getIntent().getStringExtra("key_order_no");
		if (m_nWhere == GlobalConst.WHERE_PAY) {
			return;
		}

		mActivity = this;
		m_vtCarts = new Vector<CartInfo>();
		initView();
		
		// Lets the payment flow close this screen; onDestroy tolerates the
		// IllegalArgumentException raised when the early return skipped this registration.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyrinix.lguplusprint.payment_Finish");
		registerReceiver(myReceiver, filter);

		// Starts the load chain: order info, then coupons, then the cost display.
		new TaskGetOrderInfo().execute();

		setGoogleAnalytics("배송정보 입력");
	}
	
	/**
	 * Finishes this screen when the payment-finish action arrives; other actions and a null intent
	 * are ignored.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			if ("com.cyrinix.lguplusprint.payment_Finish"
					.equals(intent.getAction())) {
				finish();
			}

		}

	};

	/**
	 * Wires every field and button: text watchers copy orderer data into the recipient fields and
	 * move focus between phone parts, the checkbox and radio listeners drive coupon, recipient and
	 * payment state, and the mileage field reformats on focus changes.
	 */
	private void initView() {
		((TextView) findViewById(R.id.txtTopTitle)).setText(R.string.title_order);
		layoutCartList = (LinearLayout) findViewById(R.id.layoutOrderList);
		((EditText) findViewById(R.id.editOrderName)).addTextChangedListener(new TextWatcher() {
			
			// While "same as orderer" (radioRecvButton1) is checked, each edit of the orderer name
			// is copied to the recipient name.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked()) {
					((EditText) findViewById(R.id.editRecvName)).setText(((EditText) findViewById(R.id.editOrderName)).getText().toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		((EditText) findViewById(R.id.editOrderPhone1)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked()) {
					((EditText) findViewById(R.id.editRecvPhone1)).setText(((EditText) findViewById(R.id.editOrderPhone1)).getText().toString());
				}
				// Moves focus to the next phone part once three characters are typed; the middle
				// part below advances after four.
				if (s.toString().length() >= 3) {
					((EditText) findViewById(R.id.editOrderPhone2)).requestFocus();
					((EditText) findViewById(R.id.editOrderPhone2)).requestFocusFromTouch();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		((EditText) findViewById(R.id.editOrderPhone2)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked()) {
					((EditText) findViewById(R.id.editRecvPhone2)).setText(((EditText) findViewById(R.id.editOrderPhone2)).getText().toString());
				}
				// Four characters complete the middle part, so focus moves to the last part.
				if (s.toString().length() >= 4) {
					((EditText) findViewById(R.id.editOrderPhone3)).requestFocus();
					((EditText) findViewById(R.id.editOrderPhone3)).requestFocusFromTouch();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		((EditText) findViewById(R.id.editOrderPhone3)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked()) {
					((EditText) findViewById(R.id.editRecvPhone3)).setText(((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		((EditText) findViewById(R.id.editRecvPhone1)).addTextChangedListener(new TextWatcher() {
			
			// Recipient phone fields use the same three-then-four auto-advance but copy nothing
			// back.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 3) {
					((EditText) findViewById(R.id.editRecvPhone2)).requestFocus();
					((EditText) findViewById(R.id.editRecvPhone2)).requestFocusFromTouch();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		((EditText) findViewById(R.id.editRecvPhone2)).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 4) {
					((EditText) findViewById(R.id.editRecvPhone3)).requestFocus();
					((EditText) findViewById(R.id.editRecvPhone3)).requestFocusFromTouch();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		((CheckBox) findViewById(R.id.coupon_Checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			// Checking the box re-applies the remembered coupon, or opens the selector when
			// m_nSelectedCouponIndex is -1; unchecking clears the code and discount, recomputes
			// totals and resets the button label, but keeps the index for the next check.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				m_bUseCoupon = isChecked;
				if(isChecked)
				{
					couponSelected(m_nSelectedCouponIndex);
				}
				else
				{
					m_strCouponCode = "";
					m_lCouponCost = 0;
					setReducedPriceAndFinalPrice();
					((Button)findViewById(R.id.btnCouponSelect)).setText("쿠폰을 선택하세요");
				}
			}
		});

		((RadioGroup) findViewById(R.id.radioRecvGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Choosing "same as orderer" copies the name and phone parts into the recipient
			// fields; for login type 1 it also fills the zip and address fields from the saved
			// profile.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (((RadioButton) findViewById(R.id.radioRecvButton1)).isChecked()) {
					((EditText) findViewById(R.id.editRecvName)).setText(((EditText) findViewById(R.id.editOrderName)).getText().toString());
					if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1) {
						((EditText) findViewById(R.id.editZipCode)).setText(UtilsMe.getUserZipcode(InputCarryInfoActivity.this));
						((EditText) findViewById(R.id.editOrderDestAddr)).setText(UtilsMe.getUserAddr(InputCarryInfoActivity.this));
						((EditText) findViewById(R.id.editOrderDestAddr2)).setText(UtilsMe.getUserAddrdetail(InputCarryInfoActivity.this));					
					}

					((EditText) findViewById(R.id.editRecvPhone1)).setText(((EditText) findViewById(R.id.editOrderPhone1)).getText().toString());
					((EditText) findViewById(R.id.editRecvPhone2)).setText(((EditText) findViewById(R.id.editOrderPhone2)).getText().toString());
					((EditText) findViewById(R.id.editRecvPhone3)).setText(((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());

					((EditText) findViewById(R.id.editRecvPhone1)).requestFocus();
					((EditText) findViewById(R.id.editRecvPhone1)).requestFocusFromTouch();
				}
			}
		});

		((RadioButton) findViewById(R.id.radioRecvButton2)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.radioRecvButton3)).setOnClickListener(this);

		((RadioGroup) findViewById(R.id.radioRecvGroup)).check(((RadioButton) findViewById(R.id.radioRecvButton1)).getId());


		// Thumbnail options: the loader caches images in memory and on disc.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		
		// Runs before the recipient phone copy below, so setPhoneNumber has already filled the
		// orderer phone fields being copied.
		showUserInfo();

		((EditText) findViewById(R.id.editRecvPhone1)).setText(((EditText) findViewById(R.id.editOrderPhone1)).getText().toString());
		((EditText) findViewById(R.id.editRecvPhone2)).setText(((EditText) findViewById(R.id.editOrderPhone2)).getText().toString());
		((EditText) findViewById(R.id.editRecvPhone3)).setText(((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());

	
		// Opening the search on ACTION_DOWN and returning false lets the button still handle the
		// touch normally.
		findViewById(R.id.btnZipCode).setOnTouchListener(listenterAddrSearch);
		final EditText editMileague = (EditText) findViewById(R.id.editMileague);
		// The tag "1" equals TYPE_DLG_SAVEMONEY, the value touchListener parses from a view's tag
		// to choose its login prompt.
		editMileague.setTag(String.valueOf("1"));
		// Commas are removed while the field has focus so the user edits plain digits, and are
		// restored on blur, e.g. "12000" becomes "12,000"; text that does not parse as a long is
		// left unchanged.
		editMileague.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					String text = editMileague.getText().toString().replaceAll(",", ""); // 터치를 하면 다시 ,입력된 부분을 해제시킨다.
					editMileague.setText(text);
				}
				else {
					String text = editMileague.getText().toString().replaceAll(",", "");
					try
					{
						DecimalFormat format = new DecimalFormat("###,###");
						text = format.format(Long.parseLong(text));
						editMileague.setText(text);
					}
					catch(Exception e)
					{
						
					}
					
					
				}
			}
		});
		
		findViewById(R.id.btnCouponSelect).setOnClickListener(this);
		findViewById(R.id.btn_coupon_Register).setOnClickListener(this);
		findViewById(R.id.btn_apply_all_coupon).setOnClickListener(this);
		findViewById(R.id.btnOrderOk).setOnClickListener(this);
		findViewById(R.id.btnOrderCancel).setOnClickListener(this);
		// Login type 1 users also get the two point-exchange options.
		if(UtilsMe.getUserLoginType(this) == 1)
		{
			findViewById(R.id.radioOkCashbag).setVisibility(View.VISIBLE);
			findViewById(R.id.radioTmoa).setVisibility(View.VISIBLE);

		}
			
		((RadioGroup) findViewById(R.id.radioPayGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Maps the checked payment radio to the one-letter pay kind sent to SmartXPayActivity.
			// The null check covers clearCheck, which fires this listener with no checked id.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				CompoundButton radioButton = (CompoundButton) group.findViewById(checkedId);
				if (radioButton != null && radioButton.isChecked()) {
					
					switch (checkedId) {
					case R.id.radioCardPay:
						m_strPayKind = "C";
						break;
					case R.id.radioAccountMove:
						m_strPayKind = "A";
						break;
					case R.id.radioPhonePay:
						m_strPayKind = "M";
						break;
					case R.id.radioNoBank:
						m_strPayKind = "B";
						break;
					case R.id.radioVBank:
						m_strPayKind = "V";
						break;
					case R.id.radioCulture:
						m_strPayKind = "S";
						break;
					case R.id.radioBook:
						m_strPayKind = "Y";
						break;
					case R.id.radioHappy:
						m_strPayKind = "H";
						break;
					case R.id.radioEggMoney:
						m_strPayKind = "E";
						break;
					case R.id.radioTeenCash:
						m_strPayKind = "F";
						break;
					case R.id.radioKakaoPay:
						m_strPayKind = "K";						
						break;
					case R.id.radioNaverPay:
						m_strPayKind = "N";						
						break;
					case R.id.radioSmartCulture:
						m_strPayKind = "Q";						
						break;
					case R.id.radioToss:
						m_strPayKind = "T";
						break;
					// Point exchange is a separate screen, not a pay kind: the selection is
					// cleared and m_strPayKind set to null before PointExchangeActivity opens, so
					// a payment method must be picked again afterwards.
					case R.id.radioTmoa:
						m_strPayKind = null;
						((RadioButton) findViewById(R.id.radioTmoa)).setChecked(false);
						group.clearCheck();
						Intent intent = new Intent(InputCarryInfoActivity.this, PointExchangeActivity.class);
						intent.putExtra("key_order_id", m_strOrderId);
						intent.putExtra("key_exchange_kind", "tmoa");
						startActivityForResult(intent, PointExchangeActivity.EXCHANGE_REQUEST);
						break;
					case R.id.radioOkCashbag:
						m_strPayKind = null;
						((RadioButton) findViewById(R.id.radioOkCashbag)).setChecked(false);
						group.clearCheck();
						Intent intent2 = new Intent(InputCarryInfoActivity.this, PointExchangeActivity.class);
						intent2.putExtra("key_order_id", m_strOrderId);
						intent2.putExtra("key_exchange_kind", "okcash");
						startActivityForResult(intent2, PointExchangeActivity.EXCHANGE_REQUEST);
						break;
					default:
						break;
					}
					
				}

			}
		});
	}
	
	/**
	 * Fills only empty orderer fields from the logged-in profile (any login type other than 0), so
	 * text the user already typed survives the repeated calls after a login; address fields are
	 * filled only for login type 1.
	 */
	private void showUserInfo()
	{
		if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) != 0) {
			EditText editOrderName = (EditText) findViewById(R.id.editOrderName);
			EditText editOrderEmail1 = (EditText) findViewById(R.id.editOrderEmail1);
			EditText editOrderEmail2 = (EditText) findViewById(R.id.editOrderEmail2);
			EditText editZipCode = (EditText) findViewById(R.id.editZipCode);
			EditText editOrderDestAddr = (EditText) findViewById(R.id.editOrderDestAddr);
			EditText editOrderDestAddr2 = (EditText) findViewById(R.id.editOrderDestAddr2);

			if (editOrderName.getEditableText().length() == 0) {
				editOrderName.setText(UtilsMe.getUserName(InputCarryInfoActivity.this));
			}

			if (editOrderEmail1.getEditableText().length() == 0 && editOrderEmail2.getEditableText().length() == 0) {
				String email = UtilsMe.getUserEmail(InputCarryInfoActivity.this);
				if (!email.equals("")) {
					int at = email.indexOf('@');
					String address = email.substring(0,at);
					String provider = email.substring(at+1, email.length());
					editOrderEmail1.setText(address);
					editOrderEmail2.setText(provider);
				}
			}
			if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1) {
				if (editZipCode.getEditableText().length() == 0) {
					editZipCode.setText(UtilsMe.getUserZipcode(InputCarryInfoActivity.this));
				}
				if (editOrderDestAddr.getEditableText().length() == 0) {
					editOrderDestAddr.setText(UtilsMe.getUserAddr(InputCarryInfoActivity.this));
				}
				if (editOrderDestAddr2.getEditableText().length() == 0) {
					editOrderDestAddr2.setText(UtilsMe.getUserAddrdetail(InputCarryInfoActivity.this));
				}
			}

			setPhoneNumber();
			// An empty point string leaves the previous balance and label unchanged.
			if(!UtilsMe.getUserPoint(InputCarryInfoActivity.this).equals(""))
			{
				m_lSavedMoneyTotal = Integer.parseInt(UtilsMe.getUserPoint(InputCarryInfoActivity.this));
				((TextView) findViewById(R.id.txtSavedPoint)).setText(Html.fromHtml(String.format("Point(보유 적립금 : <font color='red'>%s</font>P)", commaFormatter.format(m_lSavedMoneyTotal))));
			
			}
			
		}
	}
	
	
	/**
	 * Order number from the "key_order_no" extra, sent with every request made by this screen.
	 */
	String m_strOrderId = "";
	/**
	 * Fetches the order's costs and cart rows; on success it starts TaskGetCouponList, and on any
	 * failure it shows a toast and finishes the screen.
	 */
	private class TaskGetOrderInfo extends AsyncTask<Void, Void, Void> {

		String m_strRep = "";
		boolean m_bIsFailProc = false;
		List<NameValuePair> paramList;
		List<NameValuePair> m_paramList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			// Any earlier wait dialog is dismissed first so only one is on screen; this one is
			// left open for TaskGetCouponList to dismiss.
			m_dlgWait = new ProgressDialog(InputCarryInfoActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();
			m_lPrintCartCost = 0;
			m_lFrameCartCost = 0;
			m_lAccessoryCartCost = 0;
			m_lSMBookCartCost = 0;
			m_lDSBookCartCost = 0;
			m_lFPBookCartCost = 0;
			m_bPrintGB = false;
			m_bFrameGB = false;
			m_bAccessoryGB = false;
			m_bDSBookGB = false;
			m_bSMBookGB = false;
			m_bFPBookGB = false;

			GlobalStat gs = (GlobalStat) getApplication();
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", gs.getSessionKey()));
			paramList.add(new BasicNameValuePair("ordno", m_strOrderId));
			if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1)
			{
				paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(InputCarryInfoActivity.this)));
				
			}
			try {
				paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(InputCarryInfoActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(InputCarryInfoActivity.this))));

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailProc = false;

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The point balance is parsed here too, so a non-numeric stored balance sets the
				// failure flag just like a network error.
				if(UtilsMe.getUserLoginType(InputCarryInfoActivity.this)!=0)
					m_lSavedMoneyTotal = Long.parseLong(UtilsMe.getUserPoint(InputCarryInfoActivity.this));
				m_strRep = Utils.postHttpSSL_euckr(InputCarryInfoActivity.this, GlobalConst.URL_GET_ORDER, paramList);

			} catch (Exception e) {
				m_bIsFailProc = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			if (m_bIsFailProc) {
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
			}
			
			try {
				
				JSONObject tempObject = new JSONObject(m_strRep);
				JSONObject obj = tempObject.getJSONObject("paramset");
				// Example: tordcost 20000, deliverycost 3000 and postcost 2500 give 23000 with
				// delivery and 22500 with post.
				if (obj.getString("rt").equals("success")) {
					m_lOrderCost = obj.getLong("tordcost");
					m_lOrderCount = obj.getInt("tordcnt");
					m_lPostDeliveryCost_withoutCoupon = obj.getLong("postcost");
					m_lDeliveryCost_withoutCoupon = obj.getLong("deliverycost");
					m_strDeliveryGB = obj.getString("deliverygb");

					if (m_strDeliveryGB.equals("Y"))
						m_nCarryKind = CARRY_DELIVERY;
					else
						m_nCarryKind = CARRY_POST;

					m_lTotalCost_withDelivery = m_lOrderCost + m_lDeliveryCost_withoutCoupon;
					m_lTotalCost_withPost = m_lOrderCost + m_lPostDeliveryCost_withoutCoupon;
					// The payable total starts from the delivery figure whatever the carry kind;
					// setReducedPriceAndFinalPrice replaces it once showCostInfo runs.
					m_lTotalCost = m_lTotalCost_withDelivery;
					m_vtCarts.clear();

					JSONArray jArray = obj.getJSONArray("prdinfo");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json = jArray.getJSONObject(i);
						CartInfo item = new CartInfo(json);
						m_vtCarts.add(item);
					}
					
					// Passing false keeps the coupon task from opening its own wait dialog, so the
					// dialog opened above stays up until the coupon list arrives.
					TaskGetCouponList task = new TaskGetCouponList(false);
					task.execute();
				} else {
					if (m_dlgWait != null)
						m_dlgWait.dismiss();
					m_dlgWait = null;
					finish();
					String rtMsg = obj.getString("rtmsg");
					Toast.makeText(InputCarryInfoActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = null;
				Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
			
			

		}
	}

	/**
	 * Posts the collected form, delivery choice, coupon code and delivery fee; on success it opens
	 * payment with the returned order id, and on failure it shows a toast and leaves the form open
	 * for another try.
	 */
	private class TaskSendOrder extends AsyncTask<Void, Void, Void> {

		String m_strRep = "";
		boolean m_bIsFailProc = false;

		List<NameValuePair> paramList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog(InputCarryInfoActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat gs = (GlobalStat) getApplication();
			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("OrdNo", m_strOrderId));
			paramList.add(new BasicNameValuePair("PrivateKey", gs.getSessionKey()));
			paramList.add(new BasicNameValuePair("OrdName", m_strOrderName));
			paramList.add(new BasicNameValuePair("OrdMobile", m_strOrderPhone));
			// Both "OrdPhone" and "RecPhone" carry the recipient landline, sent as "-" when it is
			// blank; "Memo" follows the same rule.
			paramList.add(new BasicNameValuePair("OrdPhone", m_strRecvTel.trim().length() < 1?"-":m_strRecvTel));
			paramList.add(new BasicNameValuePair("OrdEmail", m_strOrderEmail));

			paramList.add(new BasicNameValuePair("RecName", m_strRecvName));
			paramList.add(new BasicNameValuePair("RecPost", m_strDestPostNum));
			paramList.add(new BasicNameValuePair("RecAddr", m_strDestAddr));
			paramList.add(new BasicNameValuePair("RecAddrDetail", m_strDestAddrDetail));
			paramList.add(new BasicNameValuePair("RecAddr2", String.format("%s", m_strRecvAddr2)));
			paramList.add(new BasicNameValuePair("RecMobile", m_strRecvPhone));
			paramList.add(new BasicNameValuePair("RecPhone", m_strRecvTel.trim().length() < 1?"-":m_strRecvTel));
			paramList.add(new BasicNameValuePair("Memo", m_strMemo.trim().length() < 1?"-":m_strMemo));
			paramList.add(new BasicNameValuePair("DeliveryGB", String.valueOf(m_nCarryKind)));
			paramList.add(new BasicNameValuePair("CouponCode", m_strCouponCode));

			paramList.add(new BasicNameValuePair("DeliveryCost", String.valueOf(m_lDeliveryCost)));
			// Member id and used points are sent only for login type 1.
			if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1)
			{
				paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(InputCarryInfoActivity.this)));
				paramList.add(new BasicNameValuePair("UsePoint", String.valueOf(m_lSavedMoneyUse)));

			}
			
			try {
				paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(InputCarryInfoActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(InputCarryInfoActivity.this))));

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(InputCarryInfoActivity.this, GlobalConst.URL_ORDER_SEND, paramList);

			} catch (Exception e) {
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;
			if (m_bIsFailProc) {
				Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject tempObject = new JSONObject(m_strRep);
				JSONObject obj = tempObject.getJSONObject("paramset");
				// Success moves to payment with the server's "orderid"; the original order number
				// travels along as "key_order_no".
				if (obj.getString("rt").equals("success")) {
					String strOrderId = obj.getString("orderid");
					startPayActivity(strOrderId);

				} else {
					String rtMsg = obj.getString("rtmsg");
					Toast.makeText(InputCarryInfoActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Opens the address search on the first touch; returning false leaves the event to the view.
	 */
	View.OnTouchListener listenterAddrSearch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()!=MotionEvent.ACTION_DOWN)
				return false;
			popupAddressSearch();

			return false;
		}
	};


	/**
	 * For guests (login type 0), a tapped view's tag is parsed as a TYPE_DLG_* value and its login
	 * prompt shown, and the touch is consumed; a missing or non-numeric tag is ignored. Logged-in
	 * users get normal handling.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent evt) {
			if (evt.getAction() != MotionEvent.ACTION_DOWN)
				return false;
			if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0) {
				try {
				int tag = Integer.parseInt((String) v.getTag());
				showLoginDlg(tag);
				} catch (Exception e) { }
			
				return true;
			}
			return false;
		}

	};


	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(myReceiver);
		} catch (IllegalArgumentException e) {
			// receiver is not registered when onCreate returned early
		}
		super.onDestroy();

	}

	/**
	 * Back returns to the cart list rather than the previous screen, then closes this one.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(InputCarryInfoActivity.this, CartListNewActivity.class);
		overridePendingTransition(0, 0);
		startActivity(intent);
		finish();
	}

	

	/**
	 * Only RESULT_OK results are acted on; a cancelled point exchange just clears the payment
	 * selection so no method stays checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode==RESULT_OK)
		{
		if (requestCode == REQ_CODE_COUPON || requestCode == REQ_CODE_ONE_ID_LOGIN) {
			// nothing to do for these results
		} else if (requestCode == REQ_CODE_LOGIN_DLG) {
			if (LOGIN_DLG_TYPE == TYPE_DLG_COUPON_REGISTER){
				
				new CouponRegisterDialog(this).show();
			}
				
			else if(LOGIN_DLG_TYPE == TYPE_DLG_COUPON_SELECT)
			{
				TaskGetCouponList task = new TaskGetCouponList(true);
				task.execute();
			}
			else if(LOGIN_DLG_TYPE == TYPE_DLG_ADDRHISTORY)
			{
				
				if(addr_List!=null && addr_List.size()<=0)
				{
					Toast.makeText(InputCarryInfoActivity.this, "과거 배송지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
				}
				else
					new OrderAddrHistoryDialog(InputCarryInfoActivity.this).show();
			}
			
			showUserInfo();
			showCostInfo();
			
		}
		else if(requestCode == PICK_CONTACT)
		{
			setDataFromContact(data);
		}
		else if(requestCode==POPUP_ADDR_SEARCH) {
			String zipcode = data.getStringExtra("code");
			String addr1 =  data.getStringExtra("addr1");
			String addr2 =  data.getStringExtra("addr2");
			((EditText) findViewById(R.id.editOrderDestAddr)).setText(addr1);
			((EditText) findViewById(R.id.editOrderDestAddr2)).setText(addr2);
			((EditText) findViewById(R.id.editZipCode)).setText(zipcode);
		}
		else if (requestCode == PointExchangeActivity.EXCHANGE_REQUEST) {
			int mileage = data.getIntExtra("point", -1);
			if(mileage==-1) {
				return;
			}
			
			redrawPointInfo(true);
			((RadioGroup) findViewById(R.id.radioPayGroup)).clearCheck();
		}
		}
		else
		{
			if (requestCode == PointExchangeActivity.EXCHANGE_REQUEST) {
				((RadioGroup) findViewById(R.id.radioPayGroup)).clearCheck();
			}
				
		}
	}

	/**
	 * Reloads the point balance for logged-in users and redraws its label; with bFillMax it puts
	 * min(balance, order cost + delivery fee) into the mileage field, e.g. balance 50000 with
	 * 20000 + 3000 gives "23,000". Setting the text fires the mileage watcher, which takes off the
	 * coupon and recomputes totals (coupon 5000 leaves 18000 points).
	 */
	public void redrawPointInfo(boolean bFillMax) {

		if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) != 0) {
			m_lSavedMoneyTotal = Long.parseLong(UtilsMe.getUserPoint(InputCarryInfoActivity.this));
		}
		((TextView) findViewById(R.id.txtSavedPoint)).setText(Html.fromHtml(String.format("Point(보유 적립금 : <font color='red'>%s</font>P)", commaFormatter.format(m_lSavedMoneyTotal))));
		if (bFillMax) {
			DecimalFormat format = new DecimalFormat("###,###");
			if (m_lSavedMoneyTotal > (m_lOrderCost+m_lDeliveryCost))
				((EditText) findViewById(R.id.editMileague)).setText(format.format((m_lOrderCost+m_lDeliveryCost)));
			else
				((EditText) findViewById(R.id.editMileague)).setText(format.format(m_lSavedMoneyTotal));
		} else {
			((EditText) findViewById(R.id.editMileague)).setText("");
		}

	}

	/**
	 * Reads the picked contact's name, then every data row whose display name matches it: postal
	 * rows give address and zip, and phone rows give mobile (type 2) or home (type 1). A later
	 * matching row overwrites an earlier one. Numbers are stripped of everything but digits and
	 * dots before length checks.
	 */
	public void setDataFromContact(Intent intent)
	{
		Uri contactData = intent.getData();

		Cursor cursor = this.getContentResolver().query(contactData, new String[] {  ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		
		if (cursor.moveToFirst()) {
			String strName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

			String[] projection = new String[] { "display_name", "data1", "data2", "data9", "mimetype" };
			Cursor dataCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, "display_name = ?", new String[] { strName }, null);

			String strZip = "";
			String strAddr = "";
			String strMobile = "";
			String strHome = "";
			if (dataCursor.moveToFirst()) {
				int idxMimeType = dataCursor.getColumnIndex("mimetype");
				int idxData1 = dataCursor.getColumnIndex("data1");
				int idxData2 = dataCursor.getColumnIndex("data2");
				int idxData9 = dataCursor.getColumnIndex("data9");
				do {
					String mimeType = dataCursor.getString(idxMimeType);
					// 주소: data1 = 주소, data9 = 우편번호
					if ("vnd.android.cursor.item/postal-address_v2".equalsIgnoreCase(mimeType)) {
						strAddr = dataCursor.getString(idxData1);
						strZip = dataCursor.getString(idxData9);
						if (strZip != null)
							strZip = strZip.replaceAll("[^\\d.]", "");
					}
					// 전화: data1 = 번호, data2 = 종류 (2: 휴대전화, 1: 집)
					if ("vnd.android.cursor.item/phone_v2".equalsIgnoreCase(mimeType)) {
						String number = dataCursor.getString(idxData1).replaceAll("[^\\d.]", "");
						int type = dataCursor.getInt(idxData2);
						if (type == 2)
							strMobile = number;
						else if (type == 1)
							strHome = number;
					}
				} while (dataCursor.moveToNext());
			}
			dataCursor.close();

			((EditText) findViewById(R.id.editRecvName)).setText(strName);
			try {
				// Only a five-character zip is accepted; otherwise a toast is shown and the zip
				// field is left alone.
				if (strZip.length() == 5)
					((EditText) findViewById(R.id.editZipCode)).setText(strZip);
				else
					Toast.makeText(getApplicationContext(), "우편번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "우편번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
			}
			((EditText) findViewById(R.id.editOrderDestAddr)).setText(strAddr);
			((EditText) findViewById(R.id.editOrderDestAddr)).setText(strAddr);
			try {
				// An eleven-digit mobile number is split 3/4/4, e.g. "01012345678" becomes "010",
				// "1234", "5678".
				if (strMobile.length() == 11) {
					((EditText) findViewById(R.id.editRecvPhone1)).setText(strMobile.substring(0, 3));
					((EditText) findViewById(R.id.editRecvPhone2)).setText(strMobile.substring(3, 7));
					((EditText) findViewById(R.id.editRecvPhone3)).setText(strMobile.substring(7, 11));
				} else {
					Toast.makeText(getApplicationContext(), "휴대전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "휴대전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
			}
			try {
				// A home number of 10 to 12 digits is split from the right: the last eight become
				// two four-digit parts and the rest is the area code, e.g. "0212345678" becomes
				// "02", "1234", "5678".
				if (strHome.length() >= 10 && strHome.length() <= 12) {
					((EditText) findViewById(R.id.editRecvTel1)).setText(strHome.substring(0, strHome.length() - 8));
					((EditText) findViewById(R.id.editRecvTel2)).setText(strHome.substring(strHome.length() - 8, strHome.length() - 4));
					((EditText) findViewById(R.id.editRecvTel3)).setText(strHome.substring(strHome.length() - 4));
				} else {
					Toast.makeText(getApplicationContext(), "전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "전화번호가 유효하지 않습니다", Toast.LENGTH_SHORT).show();
			}
		}
		cursor.close();
	}

	
	/**
	 * Request code for the system contact picker opened after the contacts permission is granted.
	 */
	private static final int PICK_CONTACT = 1111;

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		// Becomes true only when every result is granted; an empty result array leaves it false,
		// so the picker is not opened.
		boolean bAllGranted = false;
		for(int n=0;n<grantResults.length; n++)
		{
			if(grantResults[n]==PackageManager.PERMISSION_GRANTED)
				bAllGranted = true;
			else
			{
				bAllGranted = false;
				break;
			}
		}
		// Request code 3 is the contacts permission request; once granted it opens the contact
		// picker.
		if(requestCode==3)
		{
			if(bAllGranted)
			{
				Intent intentCnt = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intentCnt, PICK_CONTACT);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			// Cancel broadcasts the verify-finish action and returns to the cart list.
			case R.id.btnOrderCancel:
				sendBroadcast(new Intent("com.cyrinix.lguplusprint.directOrder_Verify_Finish"));
				Intent intent = new Intent(InputCarryInfoActivity.this,CartListNewActivity.class);
				startActivity(intent);
				finish();
				break;
		// Past-address history needs a login; guests get the login prompt and the action resumes
		// after login.
		case R.id.radioRecvButton3:
			if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0) {
				LOGIN_DLG_TYPE = TYPE_DLG_ADDRHISTORY;
				showLoginDlg(TYPE_DLG_ADDRHISTORY);
				return;
			}
			if(addr_List!=null && addr_List.size()<=0)
			{
				Toast.makeText(InputCarryInfoActivity.this, "과거 배송지 정보가 없습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			new OrderAddrHistoryDialog(InputCarryInfoActivity.this).show();
			break;
		// "New address" clears every recipient and address field and the memo, then focuses the
		// recipient name.
		case R.id.radioRecvButton2:
			((EditText) findViewById(R.id.editRecvName)).setText("");
			((EditText) findViewById(R.id.editZipCode)).setText("");
			((EditText) findViewById(R.id.editOrderDestAddr)).setText("");
			((EditText) findViewById(R.id.editOrderDestAddr2)).setText("");
			((EditText) findViewById(R.id.editRecvPhone1)).setText("");
			((EditText) findViewById(R.id.editRecvPhone2)).setText("");
			((EditText) findViewById(R.id.editRecvPhone3)).setText("");
			((EditText) findViewById(R.id.editRecvTel1)).setText("");
			((EditText) findViewById(R.id.editRecvTel2)).setText("");
			((EditText) findViewById(R.id.editRecvTel3)).setText("");
			((EditText) findViewById(R.id.editMemo)).setText("");

			((EditText) findViewById(R.id.editRecvName)).requestFocus();
			break;
		// Copies the form into the order fields, then submits only if checkValidation passes; the
		// phone parts are joined without separators.
		case R.id.btnOrderOk:
			m_strOrderName = ((EditText) findViewById(R.id.editOrderName)).getText().toString();

			m_strOrderPhone = String.format("%s%s%s",
					((EditText) findViewById(R.id.editOrderPhone1)).getText().toString(),
					((EditText) findViewById(R.id.editOrderPhone2)).getText().toString(),
					((EditText) findViewById(R.id.editOrderPhone3)).getText().toString());
			// The orderer landline is taken from the recipient landline fields.
			m_strOrderTel = String.format("%s%s%s",
					((EditText) findViewById(R.id.editRecvTel1)).getText().toString(),
					((EditText) findViewById(R.id.editRecvTel2)).getText().toString(),
					((EditText) findViewById(R.id.editRecvTel3)).getText().toString());

			// The email is joined with '@' even when both halves are blank, so a blank email
			// reaches validation as "@".
			m_strOrderEmail = String.format("%s@%s",
					((EditText) findViewById(R.id.editOrderEmail1)).getText().toString(),
					((EditText) findViewById(R.id.editOrderEmail2)).getText().toString());

			m_strDestAddr = ((EditText) findViewById(R.id.editOrderDestAddr)).getText().toString();
			m_strDestAddrDetail = ((EditText) findViewById(R.id.editOrderDestAddr2)).getText().toString();
			m_strDestPostNum = String.format("%s", ((EditText) findViewById(R.id.editZipCode)).getText().toString());

			m_strRecvName = ((EditText) findViewById(R.id.editRecvName)).getText().toString();
			m_strRecvPhone = String.format("%s%s%s",
					((EditText) findViewById(R.id.editRecvPhone1)).getText().toString(),
					((EditText) findViewById(R.id.editRecvPhone2)).getText().toString(),
					((EditText) findViewById(R.id.editRecvPhone3)).getText().toString());
			m_strRecvTel = String.format("%s%s%s",
					((EditText) findViewById(R.id.editRecvTel1)).getText().toString(),
					((EditText) findViewById(R.id.editRecvTel2)).getText().toString(),
					((EditText) findViewById(R.id.editRecvTel3)).getText().toString());

			m_strMemo = ((EditText) findViewById(R.id.editMemo)).getText().toString();

			if (checkValidation() ) {
				TaskSendOrder task = new TaskSendOrder();
				task.execute();
			}
			break;

		// Coupon registration needs a login; guests get the prompt and the dialog opens after
		// login.
		case R.id.btn_coupon_Register:
			if(UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0)
			{
				LOGIN_DLG_TYPE = TYPE_DLG_COUPON_REGISTER;
				showLoginDlg(TYPE_DLG_COUPON_REGISTER);
			}
			else
				new CouponRegisterDialog(this).show();
			break;
		case R.id.btnCouponSelect:
			if(UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 0)
			{
				LOGIN_DLG_TYPE = TYPE_DLG_COUPON_SELECT;
				showLoginDlg(TYPE_DLG_COUPON_SELECT);
			}
			else
			{
				// With no usable coupons, the checkbox is cleared and no selector opens.
				if(coupon_List.size() == 0)
				{
					Toast.makeText(InputCarryInfoActivity.this, "사용가능한 쿠폰이 없습니다.", Toast.LENGTH_SHORT).show();
					((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
					return;
				}
				new CouponSelectDialog(this).show();
			}
			break;
		// Fills the mileage field with as many points as the order allows.
		case R.id.btn_apply_all_coupon:
			redrawPointInfo(true);
			break;
		default:
			break;
		}
	}


	
	/**
	 * Concatenates one letter per flagged cart category, e.g. print and frame flags give "PF", and
	 * no flags give "".
	 */
	private String getCouponWhere(){
	    return String.format("%s%s%s%s%s%s", m_bPrintGB?"P":"", m_bFrameGB?"F":"", m_bAccessoryGB?"S":"", m_bSMBookGB?"B":"", m_bDSBookGB?"C":"", m_bFPBookGB?"H":"");
	}
	
	/**
	 * Any type other than the four TYPE_DLG_* values returns without showing anything; "로그인" opens
	 * LoginActivity and "취소" only closes the dialog.
	 */
	private void showLoginDlg(int dlg_type) {
		int msg_resource = R.string.msg_can_use_savedmoney_after_login;
		if(dlg_type==TYPE_DLG_SAVEMONEY)
			msg_resource = R.string.msg_can_use_savedmoney_after_login;
		else if(dlg_type==TYPE_DLG_COUPON_REGISTER)
			msg_resource = R.string.msg_can_use_coupon_register_after_login;
		else if(dlg_type==TYPE_DLG_COUPON_SELECT)
			msg_resource = R.string.msg_can_use_coupon_select_after_login;
		else if(dlg_type==TYPE_DLG_ADDRHISTORY)
			msg_resource = R.string.msg_can_use_addrhistory_after_login;
		else
			return;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(this.getResources().getString(msg_resource)).setCancelable(false).setPositiveButton("로그인", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				startLoginActivity();
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The login screen is told it came from the order flow; its result arrives as
	 * REQ_CODE_LOGIN_DLG.
	 */
	private void startLoginActivity() {
		final Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("key_from_where", GlobalConst.WHERE_ORDER);
		overridePendingTransition(0, 0);
		startActivityForResult(intent, REQ_CODE_LOGIN_DLG);
	}


	/**
	 * Refetches the coupon list without a wait dialog and without opening the selector.
	 */
	@Override
	public void onDialogOKPressed() {
		TaskGetCouponList task = new TaskGetCouponList(false);
		task.execute();
	}


	
	/**
	 * Loads usable coupons for the order and then redraws costs; when created after a login it
	 * shows its own wait dialog and afterwards opens the coupon selector (or reports none). It
	 * dismisses whichever wait dialog is open, including the one TaskGetOrderInfo left.
	 */
	private class TaskGetCouponList extends AsyncTask<Void, Void, Void> {

		String m_strRep;
		boolean m_bIsFailed = false;
		List<NameValuePair> m_paramList;
		boolean m_bIsAfterLogin = false;

		TaskGetCouponList(boolean bIsAfterLogin)
		{
			m_bIsAfterLogin = bIsAfterLogin;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(m_bIsAfterLogin)
			{
				if (m_dlgWait != null)
					m_dlgWait.dismiss();
				m_dlgWait = new ProgressDialog(InputCarryInfoActivity.this, 3);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}
			GlobalStat gs = (GlobalStat) getApplication();
			m_paramList = new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", gs.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("OrdNo", m_strOrderId));
			if (UtilsMe.getUserLoginType(InputCarryInfoActivity.this) == 1)
			{
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(InputCarryInfoActivity.this)));
				
			}
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(InputCarryInfoActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(InputCarryInfoActivity.this))));

			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... param) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(InputCarryInfoActivity.this, GlobalConst.URL_USABLE_COUPON_LIST, m_paramList);
			} catch (Exception e) {
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			if (m_dlgWait != null)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(InputCarryInfoActivity.this, "바로 여깁니다.", Toast.LENGTH_SHORT).show();
				finish();
			}
			try {
				JSONObject tempObj = new JSONObject(m_strRep);

				JSONObject obj = tempObj.getJSONObject("paramset");
				if (obj.getString("rt").equals("success")) {
					JSONArray couponArray = obj.getJSONArray("couponinfo");


					// The loop runs to "couponcnt", not the array length; if the count is larger,
					// getJSONObject throws and the outer handler shows an error and finishes.
					int cnt = obj.getInt("couponcnt");

					coupon_List.clear();
					for (int i = 0; i < cnt; i++) {
						JSONObject coupon_Obj = couponArray.getJSONObject(i);
						try {
							Usable_Coupon_Item item = new Usable_Coupon_Item(coupon_Obj);
							coupon_List.add(item);
						} catch (Exception e) {
							String rtMsg = obj.getString("rtmsg");
							Toast.makeText(InputCarryInfoActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
						}
					}
					// This is the first point where the cart rows and cost labels are drawn after
					// the order fetch.
					showCostInfo();
					if(m_bIsAfterLogin)
					{
						if(coupon_List.size() == 0)
						{
							Toast.makeText(InputCarryInfoActivity.this, "사용가능한 쿠폰이 없습니다.", Toast.LENGTH_SHORT).show();
							((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
							return;
						}
						new CouponSelectDialog(InputCarryInfoActivity.this).show();
					}
				} else {
					String rtMsg = obj.getString("rtmsg");
					Toast.makeText(InputCarryInfoActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	} //== TaskGetCouponList


	/**
	 * Applies a chosen past address; only non-empty fields overwrite the form, and the zip loses
	 * its dashes.
	 */
	public void onAddressSelected(Addr_Item item) {
		if(item.m_StrName.length()>0)
			((EditText) findViewById(R.id.editRecvName)).setText(item.m_StrName);
		
		if(item.m_StrAddr.length()>0)
			((EditText) findViewById(R.id.editOrderDestAddr)).setText(item.m_StrAddr);
		
		if(item.m_StrAddr2.length()>0)
			((EditText) findViewById(R.id.editOrderDestAddr2)).setText(item.m_StrAddr2);
		if(item.m_StrPost.length()>0)
			((EditText) findViewById(R.id.editZipCode)).setText(item.m_StrPost.replace("-", ""));

		if(item.m_StrMobile.length()>0)
		{
			// The slicing expects the dashed form: "010-1234-5678" gives "010", "1234" (characters
			// 4 to 7) and "5678" (from 9); strings of 8 or fewer characters leave the later parts
			// empty.
			String mobile = item.m_StrMobile;
			mobile.replaceAll("-", "");
			if(mobile == null) 
				return;
			
			if(mobile.length() < 3)
				return;
			
			
			String tel1 = "";
			String tel2 = "";
			String tel3 = "";
			
			
			if(mobile.length() > 3)
				tel1 = mobile.substring(0, 3);
			if(mobile.length() > 7)
				tel2 = mobile.substring(4, 8);
			if(mobile.length() > 7)
				tel3 = mobile.substring(9);
			if 	(
					tel1.equals("010") || 
					tel1.equals("011") || 
					tel1.equals("016") || 
					tel1.equals("017") || 
					tel1.equals("018") ||
					tel1.equals("019")
				)
			{
					((EditText) findViewById(R.id.editRecvPhone1)).setText(tel1);
					((EditText) findViewById(R.id.editRecvPhone2)).setText(tel2);
					((EditText) findViewById(R.id.editRecvPhone3)).setText(tel3);
			}
			else
			{
				// A number without a listed mobile prefix stops here, so the landline below is not
				// applied either.
				return;
			}
				
		}
		
		if(item.m_StrPhone.length()>0)
		{
			// The landline is split on dashes, e.g. "02-123-4567" fills all three parts; missing
			// parts leave their fields unchanged.
			String phone[] = item.m_StrPhone.split("-");
			if(phone.length>0)
			{
				((EditText) findViewById(R.id.editRecvTel1)).setText(phone[0]);
			}
			if(phone.length>1)
				((EditText) findViewById(R.id.editRecvTel2)).setText(phone[1]);

			if(phone.length>2)
				((EditText) findViewById(R.id.editRecvTel3)).setText(phone[2]);
			
		}
	}
	/**
	 * Carry kind of the order, set from "deliverygb" and sent as "DeliveryGB".
	 */
	int m_nCarryKind = CARRY_NONE;
	String m_strMemo = "";
	/**
	 * Pay kind letter for SmartXPayActivity; "C" until a payment radio changes it, and null after
	 * choosing a point-exchange option.
	 */
	String m_strPayKind = "C";
	String m_strCouponCode = "";

	private void popupAddressSearch() {
		Intent intent = new Intent(InputCarryInfoActivity.this, AddressSearchActivity.class);
		startActivityForResult(intent, POPUP_ADDR_SEARCH);
	}

	/**
	 * Splits the profile mobile like onAddressSelected does ("010-1234-5678" gives "010", "1234",
	 * "5678") and fills the orderer phone only for a listed mobile prefix; any exception is logged
	 * and ignored.
	 */
	private void setPhoneNumber() {
		try {
			String tel = UtilsMe.getUserMobile(InputCarryInfoActivity.this);
			if(tel == null) 
				return;
			
			if(tel.length() < 3)
				return;
		
			String tel1 = "";
			String tel2 = "";
			String tel3 = "";
		
			
			if(tel.length() > 3)
				tel1 = tel.substring(0, 3);
			if(tel.length() > 7)
				tel2 = tel.substring(4, 8);
			if(tel.length() > 7)
				tel3 = tel.substring(9);
			if 	(
						tel1.equals("010") || 
						tel1.equals("011") || 
						tel1.equals("016") || 
						tel1.equals("017") || 
						tel1.equals("018") ||
						tel1.equals("019")
					)
			{
					((EditText) findViewById(R.id.editOrderPhone1)).setText(tel1);
					((EditText) findViewById(R.id.editOrderPhone2)).setText(tel2);
					((EditText) findViewById(R.id.editOrderPhone3)).setText(tel3);
			}
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast, sometimes
	 * focusing the field. Payment is required only when the payable total is above zero; a zero
	 * total with no pay kind falls back to "C".
	 */
	private boolean checkValidation() {

		if (m_strOrderName.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "주문자 이름을 입력 하세요", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (m_strOrderPhone.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "주문자 휴대전화번호를 입력 하세요", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!checkPhoneNumber(
				((EditText) findViewById(R.id.editOrderPhone1)).getText().toString(),
				((EditText) findViewById(R.id.editOrderPhone2)).getText().toString(),
				((EditText) findViewById(R.id.editOrderPhone3)).getText().toString()))
		{
			Toast.makeText(InputCarryInfoActivity.this, "휴대전화 번호를 정확히 입력해주세요", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (m_strOrderEmail.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "주문자 이메일을 입력 하세요", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (m_strRecvName.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "수령인 이름을 입력 하세요", Toast.LENGTH_SHORT).show();
			((EditText) findViewById(R.id.editRecvName)).requestFocus();
			return false;
		}
		if (m_strDestAddr.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "배송지 주소를 입력 하세요", Toast.LENGTH_SHORT).show();
			((EditText) findViewById(R.id.editOrderDestAddr)).requestFocus();
			return false;
		}
		if (m_strDestAddrDetail.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "배송지 상세주소를 입력 하세요", Toast.LENGTH_SHORT).show();
			((EditText) findViewById(R.id.editOrderDestAddr2)).requestFocus();
			return false;
		}
		if (m_strOrderEmail.trim().length() < 1) {
			m_strOrderEmail = "-";
		}
		if (!Utils.isValidEmail(m_strOrderEmail.trim())) {
			Toast.makeText(InputCarryInfoActivity.this, "이메일형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
			((EditText) findViewById(R.id.editOrderEmail1)).requestFocus();
			return false;
		}

		if (m_strDestPostNum.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "배송지 우편번호를 입력 하세요", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (m_strRecvPhone.trim().length() < 1) {
			Toast.makeText(InputCarryInfoActivity.this, "수령인 휴대전화번호를 입력 하세요", Toast.LENGTH_SHORT).show();
			return false;
		}

		if(!checkPhoneNumber(
				((EditText) findViewById(R.id.editRecvPhone1)).getText().toString(),
				((EditText) findViewById(R.id.editRecvPhone2)).getText().toString(),
				((EditText) findViewById(R.id.editRecvPhone3)).getText().toString()))
		{
			Toast.makeText(InputCarryInfoActivity.this, "휴대전화 번호를 정확히 입력해주세요", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (m_lTotalCost > 0) {
			if (m_strPayKind == null) {
				Toast.makeText(InputCarryInfoActivity.this, "결제방식을 선택하세요", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			if (m_strPayKind == null)
				m_strPayKind = "C";
		}
		return true;
	}


	/**
	 * Accepts only a 010, 011 or 016 to 019 prefix, a middle part of three or four characters and
	 * a last part of four, e.g. "010", "123", "4567" passes and "02", "1234", "5678" fails; only
	 * lengths are checked, not digits.
	 */
	private boolean checkPhoneNumber(String tel1, String tel2, String tel3){
		if 	(
				tel1.equals("010") || 
				tel1.equals("011") || 
				tel1.equals("016") || 
				tel1.equals("017") || 
				tel1.equals("018") ||
				tel1.equals("019")
			)
		{
			if(tel2.length() != 3 && tel2.length() != 4)
				return false;
			if(tel3.length() != 4)
				return false;
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Redraws the order summary: header toggle, collapsed cart rows with units and thumbnails, the
	 * one-time mileage watcher, product cost and point labels, then the final price.
	 */
	private void showCostInfo()
	{
	

		LayoutInflater vi;
		vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layoutDropDown = (RelativeLayout) findViewById(R.id.layoutOrderTitle);

		layoutDropDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isDropedDown = !isDropedDown;
				if (isDropedDown) {
					layoutCartList.setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.imageDropDown)).setImageResource(R.drawable.arrow_up_red);
				} else {
					layoutCartList.setVisibility(View.GONE);
					((ImageView) findViewById(R.id.imageDropDown)).setImageResource(R.drawable.arrow_down_red);
				}
			}
		});

		DecimalFormat format = new DecimalFormat("#,##0");

		((TextView) findViewById(R.id.txtOrderList)).setText(Html.fromHtml(String.format("주문리스트 확인 : 총 <font color='red'>%d</font>개 | <font color='red'>%s</font>원", m_vtCarts.size(), format.format(m_lOrderCost))));
		findViewById(R.id.layoutOrderTitle).setVisibility(View.VISIBLE);
		layoutCartList.setVisibility(View.GONE);
		((ImageView) findViewById(R.id.imageDropDown)).setImageResource(R.drawable.arrow_down);
		layoutCartList.removeAllViews();
		for (int n = 0; n < m_vtCarts.size(); n++) {
			CartInfo cart = m_vtCarts.get(n);
			View view = vi.inflate(R.layout.row_order_list, null);
			String unit = "";
			// Unit word per row: category below 400 in group "100" uses "장", group "400" uses "권",
			// and anything else "개"; a non-numeric category throws here.
			if(Integer.parseInt(cart.m_strCategory)<400 && cart.m_strGroupCode.equals("100"))
				unit = "장";
			else if (cart.m_strGroupCode.equals("400"))
				unit = "권";
			else
				unit = "개";

			if (cart.m_strOption.equals(""))
				((TextView) view.findViewById(R.id.txtPrdNameAndCnt)).setText(cart.m_strPrdName + " " + String.format("%d", cart.m_lOrderCount) + unit);
			else
				((TextView) view.findViewById(R.id.txtPrdNameAndCnt)).setText(cart.m_strPrdName+" ["+cart.m_strOption+"] " + String.format("%d", cart.m_lOrderCount) + unit);
			
			((TextView) view.findViewById(R.id.txtSpec)).setText(format.format(cart.m_lPrice) + "원");
			ImageView imageView = (ImageView) view.findViewById(R.id.imageCart);
			// Relative image paths are prefixed with GlobalConst.SERVER_ADDR_SSL; absolute http or
			// https URLs are used as given.
			if(cart.m_strImageUrl.contains("http://") || cart.m_strImageUrl.contains("https://"))
				imageLoader.displayImage(cart.m_strImageUrl, imageView, options);
			else
				imageLoader.displayImage(GlobalConst.SERVER_ADDR_SSL + cart.m_strImageUrl, imageView, options);
			// The last row hides its divider.
			if (n == m_vtCarts.size() - 1)
				((LinearLayout) view.findViewById(R.id.layoutDivider)).setVisibility(View.GONE);
			layoutCartList.addView(view);
		}

		
			
		final EditText editMileague = (EditText) findViewById(R.id.editMileague);
		if (!m_bMileageWatcherAdded)
		editMileague.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s!=null && !s.toString().equals("")) {
					
					try
					{
						// Cap for coupon plus points: the post total for CARRY_POST, otherwise the
						// delivery total.
						long total = m_lTotalCost_withDelivery;
						if (m_nCarryKind == CARRY_POST)
							total = m_lTotalCost_withPost;
						
						long inputPoint = Long.parseLong(s.toString().replaceAll(",", ""));
						if(inputPoint == oldInputPoint)
						{
							return;
						}
						oldInputPoint = inputPoint;
						// Example with total 23000, coupon 5000 and balance 10000: typing 15000
						// fits (20000 ≤ 23000) but exceeds the balance, so 10000 is used; typing
						// 30000 overflows, so 23000 − 5000 = 18000 is used; a coupon of 25000 or
						// more leaves 0.
						if ((inputPoint+m_lCouponCost) <= total)
						{
							if(inputPoint > m_lSavedMoneyTotal)
							{
								Toast.makeText(InputCarryInfoActivity.this, "보유적립금보다 사용적립금이 큽니다!", Toast.LENGTH_SHORT).show();
								m_lSavedMoneyUse = m_lSavedMoneyTotal;
							}
							else
									m_lSavedMoneyUse = inputPoint;
						}
						else
						{				 
							if( m_lCouponCost >= total )
							{
								m_lSavedMoneyUse = 0;
							}
							else
							{
								m_lSavedMoneyUse = total-m_lCouponCost;
							}
						}
					
						// Writing the clamped value back fires this watcher again; the equal-value
						// check on oldInputPoint stops that repeat unless the value changed.
						DecimalFormat format = new DecimalFormat("###,###");
						((EditText) findViewById(R.id.editMileague)).setText(format.format(m_lSavedMoneyUse));
						((EditText) findViewById(R.id.editMileague)).setSelection(s.length());
						setReducedPriceAndFinalPrice();
					}
					catch(Exception e)
					{
						
					}
					
					
					
				}
				else
				{
					// Clearing the field resets the last value and removes all point use.
					oldInputPoint = -1;
					m_lSavedMoneyUse = 0;
					setReducedPriceAndFinalPrice();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		m_bMileageWatcherAdded = true;
		((TextView) findViewById(R.id.txtProductCost)).setText(String.format("%s원", format.format(m_lOrderCost)));
		((TextView) findViewById(R.id.txtSavedPoint)).setText(Html.fromHtml(String.format("Point(보유 적립금 : <font color='red'>%s</font>P)", format.format(m_lSavedMoneyTotal))));

		setReducedPriceAndFinalPrice();
		
	}
	/**
	 * Picks the delivery fee (the coupon fee only when a coupon is in use and its fee is not -1),
	 * adds it to the order cost, and trims points when coupon plus points exceed that sum.
	 * Example: order 20000, fee 3000, coupon 5000, points 20000 gives an overflow of 2000, so
	 * points drop to 18000, the discount is 23000 and the total is 0.
	 */
	private void setReducedPriceAndFinalPrice()
	{
		if(m_nCarryKind == CARRY_POST)
		{
			if (m_bUseCoupon && m_lPostDeliveryCost_Coupon != -1)
				m_lDeliveryCost = m_lPostDeliveryCost_Coupon;
			else
				m_lDeliveryCost = m_lPostDeliveryCost_withoutCoupon;
			m_lTotalCost_withPost = m_lOrderCost + m_lDeliveryCost;
			if((m_lCouponCost+m_lSavedMoneyUse)>m_lTotalCost_withPost)		// 할인액이 결제금액을 넘으면 적립금 사용액을 줄인다
			{
				if(	(m_lCouponCost+m_lSavedMoneyUse)>m_lTotalCost_withPost)
				{
					long over = (m_lCouponCost+m_lSavedMoneyUse)-m_lTotalCost_withPost;
					if(over<m_lSavedMoneyUse)
					{
						m_lSavedMoneyUse = m_lSavedMoneyUse - over;
					}
					else
					{
						m_lSavedMoneyUse = 0;
					}
					
					((EditText)findViewById(R.id.editMileague)).setText(String.valueOf(m_lSavedMoneyUse));
				}
			}
			
			m_lDiscountCost = Math.min(m_lCouponCost + m_lSavedMoneyUse, m_lTotalCost_withPost);
			m_lTotalCost = Math.max(m_lTotalCost_withPost - m_lDiscountCost, 0);
		}
		else
		{
			if (m_bUseCoupon && m_lDeliveryCost_Coupon != -1)
				m_lDeliveryCost = m_lDeliveryCost_Coupon;
			else
				m_lDeliveryCost = m_lDeliveryCost_withoutCoupon;
			m_lTotalCost_withDelivery = m_lOrderCost + m_lDeliveryCost;
			if((m_lCouponCost+m_lSavedMoneyUse)>m_lTotalCost_withDelivery)		// 할인액이 결제금액을 넘으면 적립금 사용액을 줄인다
			{
				if(	(m_lCouponCost+m_lSavedMoneyUse)>m_lTotalCost_withDelivery)
				{
					long over = (m_lCouponCost+m_lSavedMoneyUse)-m_lTotalCost_withDelivery;
					if(over<m_lSavedMoneyUse)
					{
						m_lSavedMoneyUse = m_lSavedMoneyUse - over;
					}
					else
					{
						m_lSavedMoneyUse = 0;
					}
					
					((EditText)findViewById(R.id.editMileague)).setText(String.valueOf(m_lSavedMoneyUse));
				}
			}
			m_lDiscountCost = Math.min(m_lCouponCost + m_lSavedMoneyUse, m_lTotalCost_withDelivery);
			m_lTotalCost = Math.max(m_lTotalCost_withDelivery - m_lDiscountCost, 0);
		}

		String price = "";
		
		// A nonzero discount is shown with a leading "- ".
		if (m_lDiscountCost == 0)
			price = "";
		else
			price = "- ";

		((TextView) findViewById(R.id.txtReducedCost)).setText(String.format("%s%s원", price, commaFormatter.format(m_lDiscountCost)));
		((TextView) findViewById(R.id.txtDeliveryCost)).setText(String.format("%s원", commaFormatter.format(m_lDeliveryCost)));
		((TextView) findViewById(R.id.txtTotalCost)).setText(String.format("%s원", commaFormatter.format(m_lTotalCost)));
	}
	/**
	 * Coupon plus points actually deducted, capped at the order-plus-delivery sum.
	 */
	long m_lDiscountCost;
	
	/**
	 * Index -1 opens the selector, or clears the checkbox when there are no coupons; -2 clears the
	 * checkbox only if no coupon was applied before. Any other index applies that coupon's code,
	 * name, discount and delivery fees. The index is stored before setChecked(true), so the
	 * checkbox listener re-applies this same coupon instead of reopening the selector.
	 */
	public void couponSelected(int index)
	{
		if(index==-1)
		{
			if(coupon_List.size() == 0)
			{
				Toast.makeText(InputCarryInfoActivity.this, "사용가능한 쿠폰이 없습니다.", Toast.LENGTH_SHORT).show();
				((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
			}
			else
				new CouponSelectDialog(InputCarryInfoActivity.this).show();
			return;
		}
		if(index==-2)
		{
			if(m_nSelectedCouponIndex == -1)
				((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(false);
			return;
		}
		
		m_nSelectedCouponIndex = index;
		Usable_Coupon_Item item = coupon_List.get(index);
		m_strCouponCode = item.couponCode;
		((Button)findViewById(R.id.btnCouponSelect)).setText(item.couponName);
		m_lCouponCost = item.useCouponCost;
		((CheckBox) findViewById(R.id.coupon_Checkbox)).setChecked(true);
		m_lDeliveryCost_Coupon = item.deliveryCost;
		m_lPostDeliveryCost_Coupon = item.postCost;
		setReducedPriceAndFinalPrice();
	}
	
	
	/**
	 * Broadcasts the verify-finish action, then opens payment; a zero total forces pay kind "B".
	 */
	private void startPayActivity(String strOrderId)
	{
		sendBroadcast(new Intent("com.cyrinix.lguplusprint.directOrder_Verify_Finish"));
 		if(m_lTotalCost == 0){
 		    m_strPayKind = "B";
 		}
 		
 		Intent intent = new Intent(InputCarryInfoActivity.this, SmartXPayActivity.class);
 		intent.putExtra("key_pay_kind", m_strPayKind);
 		intent.putExtra("key_order_id", strOrderId);
 		intent.putExtra("key_order_no", m_strOrderId);
 		startActivity(intent);
	}


	/**
	 * Input filter that accepts an edit only if the existing text with the new text appended
	 * parses as an int within the bounds, e.g. bounds 0 and 100 accept "9" then "5" (95) but
	 * reject a further "0" (950); rejection inserts "".
	 */
	public class InputFilterMinMax implements InputFilter {
	    
	    private int min, max;
	    
	    public InputFilterMinMax(int min, int max) {
	        this.min = min;
	        this.max = max;
	    }
	    
	    public InputFilterMinMax(String min, String max) {
	        this.min = Integer.parseInt(min);
	        this.max = Integer.parseInt(max);
	    }
	 
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        try {
	            // The existing text and the new characters are joined end to end, whatever the
	            // cursor position.
	            int input = Integer.parseInt(dest.toString() + source.toString());
	            if (isInRange(min, max, input))
	                return null;
	        } catch (NumberFormatException nfe) { }
	        return "";
	    }
	 
	    /**
	     * True when c lies between a and b inclusive, whichever bound is larger.
	     */
	    private boolean isInRange(int a, int b, int c) {
	        return b > a ? c >= a && c <= b : c >= b && c <= a;
	    }
	}
	
	/**
	 * One usable coupon from the "couponinfo" array. The constructor catches its own parse errors,
	 * so a missing key leaves that field and every later one at its default (null strings, 0
	 * ints).
	 */
	public class Usable_Coupon_Item {

		
		
		public Usable_Coupon_Item(JSONObject obj)
		{
			try {
				couponName = obj.getString("couponname");
				couponCode = obj.getString("couponcode");
				totalCost = obj.getString("totalcost");
				realCost = obj.getString("realcost");
				expireDay = obj.getString("expireday");
				deliverygb = obj.getString("deliverygb");
				minprice = obj.getString("minprice");
				distype = obj.getString("distype");
				maxprice = obj.getString("maxprice");
				
				useCouponCost = obj.getInt("usecouponcost");
				postCouponCost = obj.getInt("pusecouponcost");
				deliveryCost = obj.getInt("deliverycost");
				postCost = obj.getInt("postcost");
				usegb = obj.getString("usegb");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		public String couponName;			//	쿠폰 이름
		public String couponCode; 			//	쿠폰 번호
		public String totalCost;
		public String realCost;
		public String expireDay;		// 	쿠폰 유효기간
		public String deliverygb;			//	쿠폰 중복사용 가능 여부 Y:가능
		public String minprice; 		// 	사용가능 주문 금액 하한. 0은 제한없음.
		public String distype;
		public String maxprice; // 주문금액 상한제한값. 0일경우 제한값 없음.
		
		public int useCouponCost; // 쿠폰사용시 할인금액
		public int postCouponCost;
		public int deliveryCost; // 쿠폰사용시 실제 배송비 금액 
		public int postCost; // 쿠폰사용시 택배비 금액
		public String usegb;
		
		public String getDateText()
		{
			return expireDay;
		}
		/**
		 * "0" in either limit means no limit, e.g. minprice "10000" with maxprice "0" gives
		 * "주문금액\n10000원 이상".
		 */
		public String getConditionText()
		{
			if (maxprice.equals("0"))
				return minprice.equals("0")?"제한없음":"주문금액\n"+minprice+"원 이상";
			else
				return minprice.equals("0")?"주문금액\n"+maxprice+"원 이하":"주문금액\n"+minprice+"원 이상\n"+maxprice+"원 이하";
		}
		/**
		 * Same limit rules as getConditionText in single-line form, e.g. both "0" gives "제한없음".
		 */
		public String getDescriptionText()
		{
			
			if (maxprice.equals("0"))
				return minprice.equals("0")?"제한없음":minprice+"원 이상 구매시 사용가능";
			else
				return minprice.equals("0")?maxprice+"원 이하 구매시 사용가능":minprice+"원 이상, "+maxprice+"원 이하 구매시 사용가능";
		}
		/**
		 * "Y" selects the "usable with other coupons" text; any other value selects the "not
		 * usable" text.
		 */
		public String getAvailableText()
		{
			return deliverygb.equals("Y")?"(타쿠폰과 중복 사용가능)":"(타쿠폰과 중복 사용불가능)";
		}
		public String getUsageText()
		{
			return "";
		}
	}

	/**
	 * One cart row of the order from "prdinfo"; a parse error shows a toast and finishes the whole
	 * screen.
	 */
	private class CartInfo {

		String m_strCartNo = "";
		String m_strGroupCode = "";
		String m_strPrdName = "";
		String m_strOption = "";
		int m_lOrderCount = 0;
		long m_lCost = 0;
		long m_lPrice = 0;
		String m_strImageUrl = "";
		long m_lAddPrice = 0;
		String m_strBookTitle = "";
		String m_strCategory = "";

		public CartInfo(JSONObject json) {
			try {
				// "cartno" is read as an int and kept as a string.
				m_strCartNo = Integer.toString(json.getInt("cartno"));
				m_strGroupCode = json.getString("groupcode");
				m_strPrdName = json.getString("prdnm");
				m_strOption = json.getString("opt");
				m_lOrderCount = json.getInt("ordcnt");
				m_lCost = json.getLong("cost");
				m_lPrice = json.getLong("price");
				// Add-on price and book title are read only when "addprice" is present.
				if (json.has("addprice")) {
					m_lAddPrice = json.getLong("addprice");
					m_strBookTitle = json.getString("booktitle");
				}
				m_strImageUrl = json.getString("prdimg");
				m_strCategory = json.getString("category");
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(InputCarryInfoActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

}
