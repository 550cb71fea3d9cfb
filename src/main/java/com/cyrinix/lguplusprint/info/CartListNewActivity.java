/*
 * Shows the user's shopping cart, split into seven product categories, and lets the user check
 * rows, change quantities, delete checked rows and turn checked or all rows into an order.
 * onCreate starts TaskGetCartList, which fills the category vectors from the server reply. It then
 * chains to TaskGetPlusPrdList, which loads optional extra products and only then calls showList
 * to build the rows, the totals block and the extras grid. Checkbox clicks, header clicks,
 * quantity dialogs, deletions and extra-product checks all adjust the per-category cost fields
 * step by step and then call refreshTotalPrice. Ordering runs TaskGoToOrder, then the login screen
 * if needed, then TaskCartToOrder, optionally TaskPlusToCart, and finally InputCarryInfoActivity.
 * Back and close run TaskGetNCCount, which refreshes the cart and notice counters before
 * finishing.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.item.InfoPrintCart;
import com.cyrinix.lguplusprint.ui.OrderCountChangeDialog;
import com.cyrinix.lguplusprint.ui.StaticGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the whole cart state in its fields: one vector per category, one running cost per
 * category, and the selection fields read by startDetailShowActivity. Every inner task and
 * listener below reads or writes these fields on the main thread. The exception is doGetCartCount,
 * which runs on a background thread.
 */
public class CartListNewActivity extends BaseActivity {
	/**
	 * Progress dialog shared by several tasks. TaskGetCartList and TaskCartToOrder create and show
	 * it, and TaskGetCartListAfterLogin, TaskGetPlusPrdList and TaskPlusToCart dismiss it.
	 * TaskGetNCCount, TaskGoToOrder and TaskDeleteCart declare their own field of the same name,
	 * which hides this one inside those classes.
	 */
	ProgressDialog m_dlgWait;
	/**
	 * Lookup from key to inflated view, rebuilt on each showList. Item rows are stored under their
	 * cart number and category headers under their label from typeStringArray. Header clicks use
	 * it to reach row checkboxes, and setCheckView uses it to reach the header checkbox.
	 */
	HashMap<String, View> cartListViews = new HashMap<String, View>();
	/**
	 * Shared image loader instance, used for both the cart row thumbnails and the extra-product
	 * grid images.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate with memory and disc caching. It is passed with every displayImage call,
	 * so it must exist before showList or the adapter run.
	 */
	DisplayImageOptions options;
	/**
	 * Fades in each image the first time its URL is shown, across all rows and the extras grid.
	 */
	private ImageLoadingListener animateFirstListener;

	/**
	 * One vector per category, filled in server order by TaskGetCartList. Row views store their
	 * position in these vectors as TAG_INDEX1, so after any removal the list must be rebuilt by
	 * showList to keep positions valid.
	 */
	Vector<InfoPrintCart> m_vtPrintCarts;
	Vector<InfoFrameCart> m_vtFrameCarts;
	Vector<InfoAccessoryCart> m_vtAccessoryCarts;
	Vector<InfoSimpleBookCart> m_vtSimpleBookCarts;
	Vector<InfoCalendarCart> m_vtCalendarCarts;
	Vector<InfoCaseCart> m_vtCaseCarts;
	/**
	 * Extra products offered under the cart. The same vector instance is handed to plusPrdAdapter,
	 * so clearing and refilling it in TaskGetPlusPrdList changes what the adapter shows once
	 * notifyDataSetChanged is called.
	 */
	Vector<InfoPlusPrd> m_vtPlusPrds;
	/**
	 * Adapter for the extras grid, created in onCreate over m_vtPlusPrds and attached in showList
	 * only when that vector is not empty.
	 */
	private PlusPrdAdapter plusPrdAdapter;
	/**
	 * idx strings of the extra products the user has checked. TaskCartToOrder runs TaskPlusToCart
	 * only when this list is not empty, and getCheckedPlusNo joins it for the request.
	 */
	private ArrayList<String> prdIdxList;
	Vector<InfoGoodsCart> m_vtGoodsCarts;

	/**
	 * Category codes. Each code indexes typeStringArray for header labels and cartListViews keys.
	 * It is stored as a string TAG_KIND on row checkboxes for setCheckView, and it is the curType
	 * value read by startDetailShowActivity.
	 */
	private final int TYPE_PRINTCART = 0;
	private final int TYPE_FRAMECART = 1;
	private final int TYPE_ACCESSORYCART = 2;
	private final int TYPE_PHOTOBOOKCART = 3;
	private final int TYPE_CALENDARCART = 4;
	private final int TYPE_CASECART = 5;
	/**
	 * Used only as a curType value for print rows whose names mark them as packs; no vector or
	 * header exists for it.
	 */
	private final int TYPE_PRINTPACKCART = 6;
	private final int TYPE_GOODSCART = 7;

	/**
	 * Header labels, indexed by the category codes above, so their order must match those codes.
	 * The same strings are the cartListViews keys for header views.
	 */
	private final String[] typeStringArray =
		{ "사진인화", "액자상품", "사진소품", "포토북", "캘린더", "케이스", "프린트팩", "굿즈상품" };
	/**
	 * curType stays -1 until a row button or row body is tapped; startDetailShowActivity returns
	 * at once while it is -1.
	 */
	private int curType = -1, subType = 0;
	/**
	 * Codes for the last navigation the user started, stored in curGoType.
	 */
	private final int TYPE_GO_ORDER = 1;
	private final int TYPE_GO_DETAIL = 2;
	private final int TYPE_GO_BACK = 3;
	/**
	 * goSelectType takes TYPE_SELECT_SOME (checked rows) or TYPE_SELECT_ALL (every row).
	 * TaskGoToOrder and onActivityResult read it to choose the cart number list.
	 */
	private final int TYPE_SELECT_ALL = 5;
	private final int TYPE_SELECT_SOME = 4;
	private int curGoType = 0;
	private int goSelectType = 0;
	/**
	 * Cart number of the row last tapped, copied from the view's TAG_CART_NO; an empty value stops
	 * startDetailShowActivity.
	 */
	private String strCartNo = "";
	boolean bDirectlyOrder = false;

	/**
	 * Item counts per category, reset in TaskGetCartList.onPreExecute and summed from each loaded
	 * row's m_nPrintCount.
	 */
	int m_nPrintCartCnt = 0;
	int m_nFrameCartCnt = 0;
	int m_nAccessoryCartCnt = 0;
	int m_nBookCartCnt = 0;
	int m_nCalendarCartCnt = 0;
	int m_nCaseCartCnt = 0;
	int m_nGoodsCartCnt = 0;
	/**
	 * Running price of the checked rows in each category, shown by refreshTotalPrice. It is reset
	 * to 0 before each load and then changed only by adding or subtracting row sums, so each
	 * change must be paired with the matching isChecked flip.
	 */
	long m_lPrintCartCost = 0;
	long m_lFrameCartCost = 0;
	long m_lAccessoryCartCost = 0;
	long m_lBookCartCost = 0;
	long m_lCalenderCost = 0;
	long m_lCaseCost = 0;
	long m_lGoodsCost = 0;

	boolean m_bShownCartNotice = false;
	/**
	 * Request code for CartLoginActivity, matched in onActivityResult.
	 */
	private int REQ_CODE_CART_LOGIN = 1;
	/**
	 * Totals block inflated by showList only when the cart has at least one row. refreshTotalPrice
	 * reads it directly.
	 */
	private View totalView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up the header buttons by
		// id.
		setContentView(R.layout.activity_cart_list_new);

		SMLog.e("DEBUG","CartListNewActivity");
		// Flag passed by the caller to say the cart was opened for a direct order.
		bDirectlyOrder = getIntent().getBooleanExtra("key_directly_order", false);
		getIntent().getStringExtra("key_directly_order_cartno");
		// Closes this screen when another screen broadcasts that a direct-order check or a payment
		// has finished; unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyrinix.lguplusprint.directOrder_Verify_Finish");
		intentFilter.addAction("com.cyrinix.lguplusprint.payment_Finish");
		registerReceiver( myReceiver, intentFilter );

		// Vectors are created before initView and before any task runs. Click handlers add up
		// their sizes, and TaskGetCartList.onPreExecute clears them.
		m_vtPrintCarts = new Vector<InfoPrintCart>();
		m_vtFrameCarts = new Vector<InfoFrameCart>();
		m_vtAccessoryCarts = new Vector<InfoAccessoryCart>();
		m_vtSimpleBookCarts = new Vector<InfoSimpleBookCart>();
		m_vtCalendarCarts = new Vector<InfoCalendarCart>();
		m_vtCaseCarts = new Vector<InfoCaseCart>();

		m_vtPlusPrds = new Vector<InfoPlusPrd>();
		prdIdxList = new ArrayList<String>();
		// Adapter wraps the same vector that TaskGetPlusPrdList later refills.
		plusPrdAdapter = new PlusPrdAdapter(this, m_vtPlusPrds);

		m_vtGoodsCarts = new Vector<InfoGoodsCart>();

		initView();

		// Options are built before the load chain below, which ends in showList calling
		// displayImage with them.
		options =
			new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();
		animateFirstListener = new AnimateFirstDisplayListener();

		m_bShownCartNotice = false;

		// Starts the chain: cart list, then extra products, then showList.
		new TaskGetCartList().execute();
	}

	/**
	 * Pairs with registerReceiver in onCreate; the receiver must be unregistered once, before the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * Back and close path: refreshes the stored cart and notice counters on a background thread
	 * under a modal dialog, then always finishes the activity, whether or not the request failed.
	 */
	private class TaskGetNCCount extends AsyncTask<Void,Void,Void>{

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean		m_bIsFailed=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( m_dlgWait !=null){
				m_dlgWait.dismiss();
			}
			// Non-cancelable, so the user cannot dismiss it while the count request is still
			// running.
			m_dlgWait =new ProgressDialog(CartListNewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList =new ArrayList<NameValuePair>();
			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Blocking network call; it runs here because doInBackground is off the main
				// thread.
				doGetCartCount();
			}catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed =true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if( m_dlgWait !=null)
			{
				m_dlgWait.dismiss();
				m_dlgWait =null;
			}
			// A failure only adds a toast; the activity still finishes below.
			if( m_bIsFailed)
			{
				Toast.makeText(getApplicationContext(),R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			}

			// Finishing here, rather than in onBackPressed, lets the counters be saved before the
			// screen closes.
			CartListNewActivity.this.finish();
		}
	}

	/**
	 * Overridden so back does not finish at once; goBack finishes only after the counter refresh.
	 */
	@Override
	public void onBackPressed() {
		goBack();
	}

	private void goBack(){
		// Records the navigation and starts TaskGetNCCount, which finishes the screen when it is
		// done.
		curGoType = TYPE_GO_BACK;
		new TaskGetNCCount().execute();
	}

	/**
	 * Wires the close button and the three bottom actions: delete checked, order checked, and
	 * order all.
	 */
	private void initView() {
		View imgBtnClose = findViewById(R.id.imgBtnClose);
		imgBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});

		View btnDeleteCart= findViewById(R.id.btnDeleteCart);
		View btnSelectCart= findViewById(R.id.btnSelectCart);
		View btnSelectAllCart= findViewById(R.id.btnSelectAllCart);

		OnClickListener onClickDelete= new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Empty cart check across all seven vectors; it shows a toast and stops before any
				// dialog or request.
				if( m_vtPrintCarts.size()+m_vtFrameCarts.size()+m_vtAccessoryCarts.size()+m_vtSimpleBookCarts.size()+m_vtCalendarCarts.size()+m_vtCaseCarts.size()+m_vtGoodsCarts.size() == 0 )
				{
					Toast.makeText(CartListNewActivity.this, "장바구니가 비었습니다.", Toast.LENGTH_SHORT).show();
					return ;
				}
				// getCheckedCartNo returns an empty string when no row in any category is checked.
				if(getCheckedCartNo().equals("")) {
					Toast.makeText(CartListNewActivity.this, "삭제하실 상품을 선택해주세요", Toast.LENGTH_SHORT).show();
					return;
				}
				String strText = "장바구니를 삭제하시겠습니까?";
				AlertDialog.Builder builder = new AlertDialog.Builder(CartListNewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				builder.setMessage(strText)
					.setCancelable(false)
					.setPositiveButton("네",
						new DialogInterface.OnClickListener() {
							public void onClick(
								final DialogInterface dialog, final int id) {
								// The cart number list is rebuilt when Yes is tapped, so it
								// reflects the checks at confirmation time.
								new TaskDeleteCart(getCheckedCartNo()).execute();
							}

						}).setNegativeButton("아니요",
					new DialogInterface.OnClickListener() {
						public void onClick(
							final DialogInterface dialog, final int id) {
						}
					});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		};

		btnDeleteCart.setOnClickListener(onClickDelete);
		btnSelectCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Same empty check as delete, so ordering is never attempted on an empty cart.
				if( m_vtPrintCarts.size()+m_vtFrameCarts.size()+m_vtAccessoryCarts.size()+m_vtSimpleBookCarts.size()+m_vtCalendarCarts.size()+m_vtCaseCarts.size()+m_vtGoodsCarts.size() == 0 )
				{
					Toast.makeText(CartListNewActivity.this, "장바구니가 비었습니다.", Toast.LENGTH_SHORT).show();
					return ;
				}

				// Ordering checked rows needs at least one checked row.
				if(getCheckedCartNo().equals("")) {
					Toast.makeText(CartListNewActivity.this, "주문하실 상품을 선택해주세요", Toast.LENGTH_SHORT).show();
					return;
				}

				// Both fields must be set before TaskGoToOrder runs, because its onPostExecute and
				// onActivityResult read goSelectType.
				curGoType = TYPE_GO_ORDER;
				goSelectType = TYPE_SELECT_SOME;

				new TaskGoToOrder().execute();
			}
		});

		btnSelectAllCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Order-all needs no checked-row test: a non-empty cart always gives getAllCartNo
				// at least one number.
				if( m_vtPrintCarts.size()+m_vtFrameCarts.size()+m_vtAccessoryCarts.size()+m_vtSimpleBookCarts.size()+m_vtCalendarCarts.size()+m_vtCaseCarts.size()+m_vtGoodsCarts.size() == 0 )
				{
					Toast.makeText(CartListNewActivity.this, "장바구니가 비었습니다.", Toast.LENGTH_SHORT).show();
					return ;
				}

				goSelectType = TYPE_SELECT_ALL;

				curGoType = TYPE_GO_ORDER;
				new TaskGoToOrder().execute();
			}
		});
	}

	/**
	 * Routes an order request by login state. doInBackground does nothing, so all the work happens
	 * in onPostExecute on the main thread: a login type of 0 opens CartLoginActivity, and any
	 * other type sends the chosen cart numbers to TaskCartToOrder.
	 */
	private class TaskGoToOrder extends AsyncTask<Void,Void,Void>{

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean		m_bIsFailed=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( m_dlgWait !=null){
				m_dlgWait.dismiss();
			}
			m_dlgWait =new ProgressDialog(CartListNewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);

			m_paramList =new ArrayList<NameValuePair>();
			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if( m_dlgWait !=null)
			{
				m_dlgWait.dismiss();
				m_dlgWait =null;
			}
			if( m_bIsFailed)
			{

				Toast.makeText(getApplicationContext(),R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			// Login type is read from UtilsMe at the moment the order is placed, not cached.
			final int type = UtilsMe.getUserLoginType(CartListNewActivity.this);
			// not logged in: ask for login first
			if( type == 0 ) {
				Intent intent = new Intent(CartListNewActivity.this, CartLoginActivity.class);
				overridePendingTransition(0, 0);
				// The result comes back through onActivityResult with REQ_CODE_CART_LOGIN.
				startActivityForResult(intent, REQ_CODE_CART_LOGIN);
			}
			else{
				// TYPE_SELECT_SOME sends only checked rows; TYPE_SELECT_ALL sends every row
				// regardless of its checkbox.
				if(goSelectType == TYPE_SELECT_SOME){
					String strCartNo=getCheckedCartNo();
					new TaskCartToOrder(strCartNo).execute();
				}
				else if(goSelectType == TYPE_SELECT_ALL){
					String strCartNo=getAllCartNo();
					new TaskCartToOrder(strCartNo).execute();
				}
			}

		}
	}

	/**
	 * Handles only a RESULT_OK return from the login screen. Login type 1 first reloads the cart
	 * through TaskGetCartListAfterLogin, which starts TaskGoToOrder again. Any other type goes
	 * straight to TaskCartToOrder, using goSelectType as set before the login screen opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( resultCode == RESULT_OK ){
			if(requestCode == REQ_CODE_CART_LOGIN){
				final int type = UtilsMe.getUserLoginType(CartListNewActivity.this);
				if( type == 1 ) {
					new TaskGetCartListAfterLogin().execute();
				}else{
					if(goSelectType == TYPE_SELECT_SOME){
						String strCartNo=getCheckedCartNo();
						new TaskCartToOrder(strCartNo).execute();
					}
					else if(goSelectType == TYPE_SELECT_ALL){
						String strCartNo=getAllCartNo();
						new TaskCartToOrder(strCartNo).execute();
					}
				}
			}
		}
		// Called in every case, after the cart-specific handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests the cart list again after a login, now including UserId. Only the rt field of the
	 * reply is read: on success it restarts TaskGoToOrder, whose login check now passes. The
	 * category vectors are not refilled, so the order uses the cart numbers already held.
	 */
	private class TaskGetCartListAfterLogin extends AsyncTask<Void,Void,Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean		m_bIsFailed=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList =new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			// UserId is added only for login type 1; other types send the session key alone.
			if( UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartListNewActivity.this)));
			}

			// Version fields are optional; a failure to read them is logged and the request still
			// goes out without them.
			try{
				m_paramList.add(new BasicNameValuePair("versionName",Utils.getAppVersionName(CartListNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",String.valueOf(Utils.getAppVersionCode(CartListNewActivity.this))));

			}
			catch(Exception e){
				SMLog.e("DEBUG",e);
			}

			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Response body is kept as a string and parsed in onPostExecute on the main
				// thread.
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this, GlobalConst.URL_CART_LIST,  m_paramList);
			}catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed =true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// This task has no dialog of its own, so it dismisses the shared activity dialog if
			// one is still open.
			if( m_dlgWait !=null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait =null;

			if( m_bIsFailed)
			{
				Toast.makeText(getApplicationContext(),R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject jsonObject  = new JSONObject(m_strRep);
				JSONObject jsonPset = jsonObject.getJSONObject("paramset");

				// Success restarts TaskGoToOrder, which now sees a logged-in type and calls
				// TaskCartToOrder.
				if( jsonPset.getString("rt").equals("success")) {
					new TaskGoToOrder().execute();
				}
				else{
					final String strMsg = jsonPset.getString("rtmsg");
					Toast.makeText(CartListNewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}

			}
			catch(Exception e) {
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}

	/**
	 * Rebuilds the whole cart view from the vectors and cost fields. For each non-empty category
	 * it adds a header, one row per item and a spacer. It then adds the totals block, a caution
	 * block and the extras grid. Any exception while building rows shows a toast and finishes the
	 * activity.
	 */
	private void showList()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DecimalFormat df=new DecimalFormat("#,##0");

		LinearLayout layoutCartList = (LinearLayout)findViewById(R.id.layoutCartList);
		// Old rows and map entries are dropped first, so positions stored in tags always match the
		// current vectors.
		layoutCartList.removeAllViews();
		cartListViews.clear();

		// An empty cart shows two placeholder layouts and returns before totalView is inflated.
		if( m_vtPrintCarts.size()+m_vtFrameCarts.size()+m_vtAccessoryCarts.size()+m_vtSimpleBookCarts.size()+m_vtCalendarCarts.size()+ m_vtCaseCarts.size()+ m_vtGoodsCarts.size() == 0  )
		{
			View inflatedLayout= inflater.inflate(R.layout.item_cart_empty, null);

			layoutCartList.addView(inflatedLayout);

			View inflatedLayout2= inflater.inflate(R.layout.item_cart_caution_for_empty, null);

			layoutCartList.addView(inflatedLayout2);
			return;
		}
		try {
			// A header appears only when its category has rows, so getTitleCheckboxStatus is never
			// asked about an empty category here.
			if( m_vtPrintCarts.size() > 0 ) {
				addTopTitleView(layoutCartList, inflater, TYPE_PRINTCART);
			}

			for (int i = 0; i < m_vtPrintCarts.size(); i++) {
				final InfoPrintCart infoPrint = m_vtPrintCarts.elementAt(i);
				View inflatedLayout = inflater.inflate(R.layout.row_cart_list_new, null);
				// The last row in a category hides its divider, because the spacer below it
				// separates categories instead.
				if( i == m_vtPrintCarts.size()-1 )
				{
					inflatedLayout.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				}

				((TextView) inflatedLayout.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " " + infoPrint.m_strOption + " " + infoPrint.m_strQtyTitle);
				((TextView) inflatedLayout.findViewById(R.id.txtSpec)).setText(df.format(infoPrint.m_lPriceSum) + "원");
				((CheckBox)inflatedLayout.findViewById(R.id.checkBox)).setChecked(infoPrint.isChecked);
				// Image loading is asynchronous; the view is added to the layout before the bitmap
				// arrives.
				ImageView imageCart= (ImageView) inflatedLayout.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoPrint.m_prdImageUrl, imageCart, options, animateFirstListener);

				layoutCartList.addView(inflatedLayout);
				// The map entry lets the print header's click handler find this row's checkbox by
				// cart number.
				cartListViews.put(infoPrint.m_nCartNumber, inflatedLayout);

				final LinearLayout btnLayout = (LinearLayout)inflatedLayout.findViewById(R.id.btnLayout);
				Button leftButton = (Button)btnLayout.findViewById(R.id.btn_Left);
				Button rightButton = (Button)btnLayout.findViewById(R.id.btn_Right);

				// Button tags carry the cart number, a kind and the vector index as an Integer.
				// The quantity handler casts TAG_INDEX1 straight to Integer.
				leftButton.setTag(R.string.TAG_CART_NO, infoPrint.m_nCartNumber);
				leftButton.setTag(R.string.TAG_KIND, TYPE_PRINTCART);
				leftButton.setTag(R.string.TAG_INDEX1, i);

				rightButton.setTag(R.string.TAG_CART_NO, infoPrint.m_nCartNumber);
				rightButton.setTag(R.string.TAG_KIND, TYPE_PRINTCART);
				rightButton.setTag(R.string.TAG_INDEX1, i);

				leftButton.setText("사진보기");
				rightButton.setText("수량변경");

				// Quantity change is offered only when the server marked the row with ordcntmdgb
				// "Y".
				if( infoPrint.m_bOrdcntmdgb ){
					rightButton.setVisibility(View.VISIBLE);
				}
				else{
					rightButton.setVisibility(View.GONE);
				}

				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_CART_NO, infoPrint.m_nCartNumber);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_KIND, TYPE_PRINTCART);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_INDEX1, i);

				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Print rows whose name contains any of these three fragments open the
						// pack detail screen instead of the print detail screen.
						if( infoPrint.m_strPrdName.contains("폴라로이드팩")
							|| infoPrint.m_strPrdName.contains("스퀘어팩")
							|| infoPrint.m_strPrdName.contains("월달력")){
							curType =TYPE_PRINTPACKCART;
						}
						else {
							curType =TYPE_PRINTCART;

						}
						// The cart number comes from the tapped view's tag and not from the
						// captured row. startDetailShowActivity then reads curType and strCartNo
						// from the fields set here.
						strCartNo = view.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				rightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Assumes the button sits in btnLayout, whose parent is the RelativeLayout
						// row. Changing that nesting in row_cart_list_new breaks this cast.
						final RelativeLayout layoutCartRow = (RelativeLayout) v.getParent().getParent();
						// Index into m_vtPrintCarts as it stood at the last showList; the dismiss
						// handler reads the vector again at this index.
						int nPos = (Integer) v.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoPrint.m_nCartNumber);
						dialog.m_CurrentCount = m_vtPrintCarts.get(nPos).m_nPrintCount;
						// Snapshot of the count before the dialog opens; dismissing with the same
						// count leaves everything unchanged.
						final int nInitCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog orderDialog = (OrderCountChangeDialog) arg0;

								if (orderDialog.m_CurrentCount == nInitCount) {
									return;
								}

								InfoPrintCart infoPrint = m_vtPrintCarts.get(nPos);
								// Removes every occurrence of the old count's digits from the
								// quantity title, leaving the unit suffix, then puts the new count
								// in front. For example, title "3장" with count 3 gives "장", which
								// becomes "5장" after a change to 5.
								String strPage = infoPrint.m_strQtyTitle.replace(String.valueOf(infoPrint.m_nPrintCount), "");
								infoPrint.m_nPrintCount = orderDialog.m_CurrentCount;
								// Row sum is recomputed from the unit price; 5 prints at 1500 each
								// gives 7500.
								infoPrint.m_lPriceSum = infoPrint.m_nPrintCount * infoPrint.m_lPriceUnit;
								((TextView) layoutCartRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoPrint.m_strPrdName + " " + infoPrint.m_strOption + " " + String.format("%d", infoPrint.m_nPrintCount)+strPage);
								((TextView) layoutCartRow.findViewById(R.id.txtSpec)).setText(df.format(infoPrint.m_lPriceSum) + "원");

								// For a checked row, the category total moves by the change in count
								// times the unit price. Going from 2 to 5 at 1500 adds 4500.
								if (infoPrint.isChecked) m_lPrintCartCost += (infoPrint.m_nPrintCount - nInitCount) * infoPrint.m_lPriceUnit;
								refreshTotalPrice();

							}
						});
						dialog.show();
					}
				});

				// Tapping the row body only records the selection in curType, strCartNo and
				// curGoType; only the left button opens a detail screen.
				inflatedLayout.findViewById(R.id.layoutCartRow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						curType =TYPE_PRINTCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				// Checkbox tags are stored as Strings because setCheckView parses them with
				// Integer.parseInt. Storing Integers here would throw a ClassCastException, which
				// setCheckView swallows without doing anything.
				CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
				checkBox.setChecked(infoPrint.isChecked);
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_PRINTCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				// A click flips the model through setCheckView, which also resets this checkbox to
				// match the model's new state.
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						setCheckView(view);
					}
				});
			}

			// 20-pixel spacer between categories, added only after a non-empty category.
			if( m_vtPrintCarts.size() > 0 ) {
				View viewSpace = new View(this);
				LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
				viewSpace.setLayoutParams(lp);
				layoutCartList.addView(viewSpace);
			}

			// Frame rows follow the same pattern as print rows, but their cart number field is
			// m_strCartno.
			if( m_vtFrameCarts.size() > 0 ){
				addTopTitleView(layoutCartList, inflater, TYPE_FRAMECART);
			}
			for (int i = 0; i < m_vtFrameCarts.size(); i++) {
				final InfoFrameCart infoFrame = m_vtFrameCarts.elementAt(i);
				View inflatedLayout = inflater.inflate(R.layout.row_cart_list_new, null);
				// Hides the divider under the last frame row.
				if( i == m_vtFrameCarts.size()-1 )
				{
					inflatedLayout.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				}

				((TextView) inflatedLayout.findViewById(R.id.txtPrdNameAndCount)).setText(infoFrame.m_strPrdName + " " + infoFrame.m_strQtyTitle);
				((TextView) inflatedLayout.findViewById(R.id.txtSpec)).setText(df.format(infoFrame.m_lPriceSum) + "원");
				((CheckBox)inflatedLayout.findViewById(R.id.checkBox)).setChecked(infoFrame.isChecked);
				ImageView imageCart= (ImageView) inflatedLayout.findViewById(R.id.imageCart);
				// Thumbnail for the frame row, loaded with the shared options and fade-in
				// listener.
				imageLoader.displayImage(infoFrame.m_prdImageUrl, imageCart, options, animateFirstListener);

				layoutCartList.addView(inflatedLayout);
				// Keyed by m_strCartno so the frame header handler can find this row's checkbox.
				cartListViews.put(infoFrame.m_strCartno, inflatedLayout);

				final LinearLayout btnLayout = (LinearLayout)inflatedLayout.findViewById(R.id.btnLayout);
				Button leftButton = (Button)btnLayout.findViewById(R.id.btn_Left);
				Button rightButton = (Button)btnLayout.findViewById(R.id.btn_Right);

				leftButton.setTag(R.string.TAG_CART_NO, infoFrame.m_strCartno);
				// Frame buttons and the row body carry kind 3 in TAG_KIND, while the checkbox
				// below carries TYPE_FRAMECART for setCheckView.
				leftButton.setTag(R.string.TAG_KIND, 3);
				leftButton.setTag(R.string.TAG_INDEX1, i);

				rightButton.setTag(R.string.TAG_CART_NO, infoFrame.m_strCartno);
				rightButton.setTag(R.string.TAG_KIND, 3);
				rightButton.setTag(R.string.TAG_INDEX1, i);

				leftButton.setText("사진보기");
				rightButton.setText("수량변경");

				// Quantity button shown only when the server allows count changes for this frame.
				if( infoFrame.m_bOrdcntmdgb ){
					rightButton.setVisibility(View.VISIBLE);
				}
				else{
					rightButton.setVisibility(View.GONE);
				}

				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_CART_NO, infoFrame.m_strCartno);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_KIND, 3);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_INDEX1, i);

				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any frame row opens CartDetailOtherActivity with key_type 3.
						curType =TYPE_FRAMECART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				rightButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						// Same parent-of-parent lookup as the print rows; it depends on the row
						// layout's nesting.
						final RelativeLayout layoutCartRow = (RelativeLayout) view.getParent().getParent();
						int nPos = (Integer) view.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoFrame.m_strCartno);
						// Dialog starts from the frame's current count, read fresh from the vector
						// at the tagged index.
						dialog.m_CurrentCount = m_vtFrameCarts.get(nPos).m_nPrintCount;
						final int nInitCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog orderDialog = (OrderCountChangeDialog) arg0;

								if (orderDialog.m_CurrentCount == nInitCount) {
									return;
								}

								InfoFrameCart infoFrame = m_vtFrameCarts.get(nPos);
								// Same suffix extraction as the print rows, with every occurrence
								// of the old count removed from the title.
								String strPage = infoFrame.m_strQtyTitle.replace(String.valueOf(infoFrame.m_nPrintCount), "");
								infoFrame.m_nPrintCount = orderDialog.m_CurrentCount;
								// New row sum equals the new count times the unit price.
								infoFrame.m_lPriceSum = infoFrame.m_nPrintCount * infoFrame.m_lPriceUnit;
								((TextView) layoutCartRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoFrame.m_strPrdName + " " + String.format("%d", infoFrame.m_nPrintCount)+strPage);
								((TextView) layoutCartRow.findViewById(R.id.txtSpec)).setText(df.format(infoFrame.m_lPriceSum) + "원");

								// Only checked frames contribute to m_lFrameCartCost, so unchecked
								// rows change only their own displayed price.
								if (infoFrame.isChecked) m_lFrameCartCost += (infoFrame.m_nPrintCount - nInitCount) * infoFrame.m_lPriceUnit;
								refreshTotalPrice();

							}
						});
						dialog.show();
					}
				});

				// Row tap records the frame selection without opening a screen.
				inflatedLayout.findViewById(R.id.layoutCartRow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						curType =TYPE_FRAMECART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
				checkBox.setChecked(infoFrame.isChecked);
				// String kind and index for setCheckView, matching the print rows.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_FRAMECART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						setCheckView(view);
					}
				});
			}

			if( m_vtFrameCarts.size() > 0 ) {
				View viewSpace = new View(this);
				LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
				viewSpace.setLayoutParams(lp);
				layoutCartList.addView(viewSpace);
			}

			// Accessory rows use the same row layout, but the view button is hidden below.
			if( m_vtAccessoryCarts.size() > 0 ) {
				addTopTitleView(layoutCartList, inflater, TYPE_ACCESSORYCART);
			}

			for (int i = 0; i < m_vtAccessoryCarts.size(); i++) {
				final InfoAccessoryCart infoAccessory = m_vtAccessoryCarts.elementAt(i);
				View inflatedLayout = inflater.inflate(R.layout.row_cart_list_new, null);
				// Hides the divider under the last accessory row.
				if( i == m_vtAccessoryCarts.size()-1 )
				{
					inflatedLayout.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				}

				((TextView) inflatedLayout.findViewById(R.id.txtPrdNameAndCount)).setText(infoAccessory.m_strPrdName + " " + infoAccessory.m_strQtyTitle);
				((TextView) inflatedLayout.findViewById(R.id.txtSpec)).setText(df.format(infoAccessory.m_lPriceSum) + "원");
				((CheckBox)inflatedLayout.findViewById(R.id.checkBox)).setChecked(infoAccessory.isChecked);
				ImageView imageCart= (ImageView) inflatedLayout.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoAccessory.m_prdImageUrl, imageCart, options, animateFirstListener);

				layoutCartList.addView(inflatedLayout);
				// Keyed by m_strCartno for the accessory header handler.
				cartListViews.put(infoAccessory.m_strCartno, inflatedLayout);

				final LinearLayout btnLayout = (LinearLayout)inflatedLayout.findViewById(R.id.btnLayout);
				Button leftButton = (Button)btnLayout.findViewById(R.id.btn_Left);
				Button rightButton = (Button)btnLayout.findViewById(R.id.btn_Right);

				leftButton.setTag(R.string.TAG_CART_NO, infoAccessory.m_strCartno);
				// Accessory buttons and the row body carry kind 5, while the checkbox carries
				// TYPE_ACCESSORYCART.
				leftButton.setTag(R.string.TAG_KIND, 5);
				leftButton.setTag(R.string.TAG_INDEX1, i);

				rightButton.setTag(R.string.TAG_CART_NO, infoAccessory.m_strCartno);
				rightButton.setTag(R.string.TAG_KIND, 5);
				rightButton.setTag(R.string.TAG_INDEX1, i);

				leftButton.setText("사진보기");
				rightButton.setText("수량변경");
				// Accessory rows have no visible detail button, so only the quantity button can
				// appear.
				leftButton.setVisibility(View.GONE);

				if( infoAccessory.m_bOrdcntmdgb ){
					rightButton.setVisibility(View.VISIBLE);
				}
				else{
					rightButton.setVisibility(View.GONE);
				}

				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_CART_NO, infoAccessory.m_strCartno);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_KIND, 5);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_INDEX1, i);

				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets up the accessory detail screen with key_type 5; with the button
						// hidden, this handler is not reached by a normal tap.
						curType =TYPE_ACCESSORYCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				rightButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						// Same parent-of-parent lookup as the other categories.
						final RelativeLayout layoutCartRow = (RelativeLayout) view.getParent().getParent();
						int nPos = (Integer) view.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoAccessory.m_strCartno);
						// Dialog starts from the accessory's current count at the tagged index.
						dialog.m_CurrentCount = m_vtAccessoryCarts.get(nPos).m_nPrintCount;
						final int nInitCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog orderDialog = (OrderCountChangeDialog) arg0;

								if (orderDialog.m_CurrentCount == nInitCount) {
									return;
								}

								InfoAccessoryCart infoAccessory = m_vtAccessoryCarts.get(nPos);
								// Keeps everything after the loaded count at the start of the
								// quantity title. The result lines up with the new count only when
								// the title starts with that count.
								String strPage = infoAccessory.m_strQtyTitle.substring(String.valueOf(infoAccessory.m_nPrintCountOld).length());
								// The title suffix was computed above, before the count is
								// overwritten.
								infoAccessory.m_nPrintCount = orderDialog.m_CurrentCount;
								infoAccessory.m_lPriceSum = infoAccessory.m_nPrintCount * infoAccessory.m_lPriceUnit;
								((TextView) layoutCartRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoAccessory.m_strPrdName + " " + String.format("%d", infoAccessory.m_nPrintCount)+strPage);
								((TextView) layoutCartRow.findViewById(R.id.txtSpec)).setText(df.format(infoAccessory.m_lPriceSum) + "원");

								// The accessory cost field also holds the discounted prices of
								// checked extra products, so the change here is added to that
								// running figure.
								if (infoAccessory.isChecked) m_lAccessoryCartCost += (infoAccessory.m_nPrintCount - nInitCount) * infoAccessory.m_lPriceUnit;
								refreshTotalPrice();

							}
						});
						dialog.show();
					}
				});

				// Row tap records the accessory selection only.
				inflatedLayout.findViewById(R.id.layoutCartRow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						curType =TYPE_ACCESSORYCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
				checkBox.setChecked(infoAccessory.isChecked);
				// String tags for setCheckView.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_ACCESSORYCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						setCheckView(view);
					}
				});
			}


			if( m_vtAccessoryCarts.size() > 0 ) {
				View viewSpace = new View(this);
				LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
				viewSpace.setLayoutParams(lp);
				layoutCartList.addView(viewSpace);
			}

			// Photobook rows are built from m_vtSimpleBookCarts.
			if( m_vtSimpleBookCarts.size() > 0 ) {
				addTopTitleView(layoutCartList, inflater, TYPE_PHOTOBOOKCART);
			}
			for (int i = 0; i < m_vtSimpleBookCarts.size(); i++) {
				final InfoSimpleBookCart infoFilp = m_vtSimpleBookCarts.elementAt(i);
				View inflatedLayout = inflater.inflate(R.layout.row_cart_list_new, null);
				// The row's root view also gets tags here; TYPE_CALENDARCART+2 equals 6, the same
				// kind that the buttons below carry.
				inflatedLayout.setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				inflatedLayout.setTag(R.string.TAG_KIND, TYPE_CALENDARCART+2);
				inflatedLayout.setTag(R.string.TAG_INDEX1, i);
				// Hides the divider under the last photobook row.
				if( i == m_vtSimpleBookCarts.size()-1 )
				{
					inflatedLayout.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				}

				((TextView) inflatedLayout.findViewById(R.id.txtPrdNameAndCount)).setText(infoFilp.m_strPrdName + " " + infoFilp.m_strQtyTitle);
				((TextView) inflatedLayout.findViewById(R.id.txtSpec)).setText(df.format(infoFilp.m_lPriceSum) + "원");
				((CheckBox)inflatedLayout.findViewById(R.id.checkBox)).setChecked(infoFilp.isChecked);
				ImageView imageCart= (ImageView) inflatedLayout.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoFilp.m_prdImageUrl, imageCart, options, animateFirstListener);

				layoutCartList.addView(inflatedLayout);
				// Keyed by m_strCartno for the photobook header handler.
				cartListViews.put(infoFilp.m_strCartno, inflatedLayout);

				final LinearLayout btnLayout = (LinearLayout)inflatedLayout.findViewById(R.id.btnLayout);
				Button leftButton = (Button)btnLayout.findViewById(R.id.btn_Left);
				Button rightButton = (Button)btnLayout.findViewById(R.id.btn_Right);

				leftButton.setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				leftButton.setTag(R.string.TAG_KIND, 6);
				leftButton.setTag(R.string.TAG_INDEX1, i);

				rightButton.setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				rightButton.setTag(R.string.TAG_KIND, 6);
				rightButton.setTag(R.string.TAG_INDEX1, i);

				// Photobooks, calendars, cases and goods label the left button as a detail view
				// instead of a photo view.
				leftButton.setText("상세보기");
				rightButton.setText("수량변경");

				if( infoFilp.m_bOrdcntmdgb ){
					rightButton.setVisibility(View.VISIBLE);
				}
				else{
					rightButton.setVisibility(View.GONE);
				}

				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_KIND, 6);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_INDEX1, i);

				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Photobooks open CartDetailAlbumActivity with key_type 6.
						curType =TYPE_PHOTOBOOKCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Same parent-of-parent lookup as the other categories.
						final RelativeLayout layoutCartRow = (RelativeLayout) view.getParent().getParent();
						int nPos = (Integer) view.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoFilp.m_strCartno);
						// Dialog starts from the photobook's current count.
						dialog.m_CurrentCount = m_vtSimpleBookCarts.get(nPos).m_nPrintCount;
						final int nInitCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog orderDialog = (OrderCountChangeDialog) arg0;

								if (orderDialog.m_CurrentCount == nInitCount) {
									return;
								}

								InfoSimpleBookCart infoFilp = m_vtSimpleBookCarts.get(nPos);
								// Same cut of the loaded count as the accessory rows, so all of
								// its digits are removed from the start of the title.
								String strPage = infoFilp.m_strQtyTitle.substring(String.valueOf(infoFilp.m_nPrintCountOld).length());
								// The suffix was taken above from the title using the length of
								// the loaded count.
								infoFilp.m_nPrintCount = orderDialog.m_CurrentCount;
								infoFilp.m_lPriceSum = infoFilp.m_nPrintCount * infoFilp.m_lPriceUnit;
								((TextView) layoutCartRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoFilp.m_strPrdName + " " + String.format("%d", infoFilp.m_nPrintCount)+strPage);
								((TextView) layoutCartRow.findViewById(R.id.txtSpec)).setText(df.format(infoFilp.m_lPriceSum) + "원");

								// Photobook cost moves by the count change times the unit price,
								// and only when the row is checked.
								if (infoFilp.isChecked) m_lBookCartCost += (infoFilp.m_nPrintCount - nInitCount) * infoFilp.m_lPriceUnit;
								refreshTotalPrice();

							}
						});
						dialog.show();
					}
				});

				// Row tap records the photobook selection only.
				inflatedLayout.findViewById(R.id.layoutCartRow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						curType =TYPE_PHOTOBOOKCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
				checkBox.setChecked(infoFilp.isChecked);
				// String tags for setCheckView.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_PHOTOBOOKCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						setCheckView(view);
					}
				});
			}

			// Spacer after the photobook rows.
			if( m_vtSimpleBookCarts.size() > 0 ) {
				View viewSpace = new View(this);
				LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
				viewSpace.setLayoutParams(lp);
				layoutCartList.addView(viewSpace);
			}


			// Calendar rows show m_strCalNm where other categories show a product name.
			if( m_vtCalendarCarts.size() > 0 ) {
				addTopTitleView(layoutCartList, inflater, TYPE_CALENDARCART);
			}
			for (int i = 0; i < m_vtCalendarCarts.size(); i++) {
				final InfoCalendarCart infoFilp = m_vtCalendarCarts.elementAt(i);
				View inflatedLayout = inflater.inflate(R.layout.row_cart_list_new, null);
				inflatedLayout.setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				// TYPE_CALENDARCART+3 equals 7, the same kind as on the calendar buttons.
				inflatedLayout.setTag(R.string.TAG_KIND, TYPE_CALENDARCART+3);
				inflatedLayout.setTag(R.string.TAG_INDEX1, i);
				// Hides the divider under the last calendar row.
				if( i == m_vtCalendarCarts.size()-1 )
				{
					inflatedLayout.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				}

				((TextView) inflatedLayout.findViewById(R.id.txtPrdNameAndCount)).setText(infoFilp.m_strCalNm + " " + infoFilp.m_strQtyTitle);
				((TextView) inflatedLayout.findViewById(R.id.txtSpec)).setText(df.format(infoFilp.m_lPriceSum) + "원");
				((CheckBox)inflatedLayout.findViewById(R.id.checkBox)).setChecked(infoFilp.isChecked);
				ImageView imageCart= (ImageView) inflatedLayout.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoFilp.m_prdImageUrl, imageCart, options, animateFirstListener);

				layoutCartList.addView(inflatedLayout);
				// Keyed by m_strCartno for the calendar header handler.
				cartListViews.put(infoFilp.m_strCartno, inflatedLayout);

				final LinearLayout btnLayout = (LinearLayout)inflatedLayout.findViewById(R.id.btnLayout);
				Button leftButton = (Button)btnLayout.findViewById(R.id.btn_Left);
				Button rightButton = (Button)btnLayout.findViewById(R.id.btn_Right);

				leftButton.setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				leftButton.setTag(R.string.TAG_KIND, 7);
				leftButton.setTag(R.string.TAG_INDEX1, i);

				rightButton.setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				rightButton.setTag(R.string.TAG_KIND, 7);
				rightButton.setTag(R.string.TAG_INDEX1, i);

				leftButton.setText("상세보기");
				rightButton.setText("수량변경");

				if( infoFilp.m_bOrdcntmdgb ){
					rightButton.setVisibility(View.VISIBLE);
				}
				else{
					rightButton.setVisibility(View.GONE);
				}

				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_CART_NO, infoFilp.m_strCartno);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_KIND, 7);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_INDEX1, i);

				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Calendars open CartDetailCalendarActivity, which is started without a
						// key_type extra.
						curType =TYPE_CALENDARCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// Same parent-of-parent lookup as the other categories.
						final RelativeLayout layoutCartRow = (RelativeLayout) view.getParent().getParent();
						int nPos = (Integer) view.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoFilp.m_strCartno);
						dialog.m_CurrentCount = m_vtCalendarCarts.get(nPos).m_nPrintCount;
						final int nInitCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog orderDialog = (OrderCountChangeDialog) arg0;

								if (orderDialog.m_CurrentCount == nInitCount) {
									return;
								}

								InfoCalendarCart infoFilp = m_vtCalendarCarts.get(nPos);
								// Same replace-based suffix extraction as print and frame rows.
								String strPage = infoFilp.m_strQtyTitle.replace(String.valueOf(infoFilp.m_nPrintCount), "");
								infoFilp.m_nPrintCount = orderDialog.m_CurrentCount;
								infoFilp.m_lPriceSum = infoFilp.m_nPrintCount * infoFilp.m_lPriceUnit;
								((TextView) layoutCartRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoFilp.m_strCalNm + " " + String.format("%d", infoFilp.m_nPrintCount)+strPage);
								((TextView) layoutCartRow.findViewById(R.id.txtSpec)).setText(df.format(infoFilp.m_lPriceSum) + "원");

								// Calendar cost changes only for a checked row.
								if (infoFilp.isChecked) m_lCalenderCost += (infoFilp.m_nPrintCount - nInitCount) * infoFilp.m_lPriceUnit;
								refreshTotalPrice();

							}
						});
						dialog.show();
					}
				});

				// Row tap records the calendar selection only.
				inflatedLayout.findViewById(R.id.layoutCartRow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						curType =TYPE_CALENDARCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
				checkBox.setChecked(infoFilp.isChecked);
				// String tags for setCheckView.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_CALENDARCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						setCheckView(view);
					}
				});
			}

			// This spacer depends on the case vector and comes before the case header, so nothing
			// is added after the calendar rows when there are no cases.
			if( m_vtCaseCarts.size() > 0 ) {
				View viewSpace = new View(this);
				LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
				viewSpace.setLayoutParams(lp);
				layoutCartList.addView(viewSpace);
			}

			if( m_vtCaseCarts.size() > 0 ){
				// Header for the case category, added only when there are case rows.
				addTopTitleView(layoutCartList, inflater, TYPE_CASECART);
			}

			for (int i = 0; i < m_vtCaseCarts.size(); i++) {
				final InfoCaseCart infoAccessory = m_vtCaseCarts.elementAt(i);
				View inflatedLayout = inflater.inflate(R.layout.row_cart_list_new, null);
				// Case rows use m_nCartNumber as their cart number, and the root view gets kind 8.
				inflatedLayout.setTag(R.string.TAG_CART_NO, infoAccessory.m_nCartNumber);
				inflatedLayout.setTag(R.string.TAG_KIND, 8);
				inflatedLayout.setTag(R.string.TAG_INDEX1, i);
				if( i == m_vtCaseCarts.size()-1 )
				{
					inflatedLayout.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				}

				((TextView) inflatedLayout.findViewById(R.id.txtPrdNameAndCount)).setText(infoAccessory.m_strPrdName + " " + infoAccessory.m_strQtyTitle);
				((TextView) inflatedLayout.findViewById(R.id.txtSpec)).setText(df.format(infoAccessory.m_lPriceSum) + "원");
				((CheckBox)inflatedLayout.findViewById(R.id.checkBox)).setChecked(infoAccessory.isChecked);
				ImageView imageCart= (ImageView) inflatedLayout.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoAccessory.m_prdImageUrl, imageCart, options, animateFirstListener);

				layoutCartList.addView(inflatedLayout);
				// Keyed by m_nCartNumber, which the case header handler also uses.
				cartListViews.put(infoAccessory.m_nCartNumber, inflatedLayout);

				final LinearLayout btnLayout = (LinearLayout)inflatedLayout.findViewById(R.id.btnLayout);
				Button leftButton = (Button)btnLayout.findViewById(R.id.btn_Left);
				Button rightButton = (Button)btnLayout.findViewById(R.id.btn_Right);

				leftButton.setTag(R.string.TAG_CART_NO, infoAccessory.m_nCartNumber);
				leftButton.setTag(R.string.TAG_KIND, 8);
				leftButton.setTag(R.string.TAG_INDEX1, i);

				rightButton.setTag(R.string.TAG_CART_NO, infoAccessory.m_nCartNumber);
				rightButton.setTag(R.string.TAG_KIND, 8);
				rightButton.setTag(R.string.TAG_INDEX1, i);

				leftButton.setText("상세보기");
				rightButton.setText("수량변경");

				if( infoAccessory.m_bOrdcntmdgb ){
					rightButton.setVisibility(View.VISIBLE);
				}
				else{
					rightButton.setVisibility(View.GONE);
				}

				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_CART_NO, infoAccessory.m_nCartNumber);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_KIND, 8);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_INDEX1, i);

				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cases open CartDetailAlbumActivity with key_type 8.
						curType =TYPE_CASECART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				rightButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						// Same parent-of-parent lookup as the other categories.
						final RelativeLayout layoutCartRow = (RelativeLayout) view.getParent().getParent();
						int nPos = (Integer) view.getTag(R.string.TAG_INDEX1);
						final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoAccessory.m_nCartNumber);
						dialog.m_CurrentCount = m_vtCaseCarts.get(nPos).m_nPrintCount;
						final int nInitCount = dialog.m_CurrentCount;
						dialog.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								OrderCountChangeDialog orderDialog = (OrderCountChangeDialog) arg0;

								if (orderDialog.m_CurrentCount == nInitCount) {
									return;
								}

								InfoCaseCart infoAccessory = m_vtCaseCarts.get(nPos);
								// Same replace-based suffix extraction as print rows.
								String strPage = infoAccessory.m_strQtyTitle.replace(String.valueOf(infoAccessory.m_nPrintCount), "");
								infoAccessory.m_nPrintCount = orderDialog.m_CurrentCount;
								infoAccessory.m_lPriceSum = infoAccessory.m_nPrintCount * infoAccessory.m_lPriceUnit;
								((TextView) layoutCartRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoAccessory.m_strPrdName + " " + String.format("%d", infoAccessory.m_nPrintCount)+strPage);
								((TextView) layoutCartRow.findViewById(R.id.txtSpec)).setText(df.format(infoAccessory.m_lPriceSum) + "원");

								// Case cost changes only for a checked row.
								if (infoAccessory.isChecked) m_lCaseCost += (infoAccessory.m_nPrintCount - nInitCount) * infoAccessory.m_lPriceUnit;
								refreshTotalPrice();

							}
						});
						dialog.show();
					}
				});

				// Row tap records the case selection only.
				inflatedLayout.findViewById(R.id.layoutCartRow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						curType =TYPE_CASECART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
				checkBox.setChecked(infoAccessory.isChecked);
				// String tags for setCheckView.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_CASECART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						setCheckView(view);
					}
				});
			}

			if( m_vtCaseCarts.size() > 0 ) {
				View viewSpace = new View(this);
				LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
				viewSpace.setLayoutParams(lp);
				layoutCartList.addView(viewSpace);
			}

			// Goods rows come last and also carry kind 8 on their views.
			if( m_vtGoodsCarts.size() > 0 ) {
				addTopTitleView(layoutCartList, inflater, TYPE_GOODSCART);
			}

			for (int i = 0; i < m_vtGoodsCarts.size(); i++) {
				final InfoGoodsCart infoGoods = m_vtGoodsCarts.elementAt(i);
				View inflatedLayout = inflater.inflate(R.layout.row_cart_list_new, null);
				inflatedLayout.setTag(R.string.TAG_CART_NO, infoGoods.m_nCartNumber);
				inflatedLayout.setTag(R.string.TAG_KIND, 8);
				inflatedLayout.setTag(R.string.TAG_INDEX1, i);
				if( i == m_vtGoodsCarts.size()-1 )
				{
					inflatedLayout.findViewById(R.id.layoutDivider).setVisibility(View.GONE);
				}

				((TextView) inflatedLayout.findViewById(R.id.txtPrdNameAndCount)).setText(infoGoods.m_strPrdName + " " + infoGoods.m_strQtyTitle);
				((TextView) inflatedLayout.findViewById(R.id.txtSpec)).setText(df.format(infoGoods.m_lPriceSum) + "원");
				((CheckBox)inflatedLayout.findViewById(R.id.checkBox)).setChecked(infoGoods.isChecked);
				ImageView imageCart= (ImageView) inflatedLayout.findViewById(R.id.imageCart);
				imageLoader.displayImage(infoGoods.m_prdImageUrl, imageCart, options, animateFirstListener);

				layoutCartList.addView(inflatedLayout);
				// Keyed by m_nCartNumber for the goods header handler.
				cartListViews.put(infoGoods.m_nCartNumber, inflatedLayout);

				final LinearLayout btnLayout = (LinearLayout)inflatedLayout.findViewById(R.id.btnLayout);
				Button leftButton = (Button)btnLayout.findViewById(R.id.btn_Left);
				Button rightButton = (Button)btnLayout.findViewById(R.id.btn_Right);

				leftButton.setTag(R.string.TAG_CART_NO, infoGoods.m_nCartNumber);
				leftButton.setTag(R.string.TAG_KIND, 8);
				leftButton.setTag(R.string.TAG_INDEX1, i);

				rightButton.setTag(R.string.TAG_CART_NO, infoGoods.m_nCartNumber);
				rightButton.setTag(R.string.TAG_KIND, 8);
				rightButton.setTag(R.string.TAG_INDEX1, i);

				leftButton.setText("상세보기");
				rightButton.setText("수량변경");

				if( infoGoods.m_bOrdcntmdgb ){
					rightButton.setVisibility(View.VISIBLE);
				}
				else{
					rightButton.setVisibility(View.GONE);
				}

				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_CART_NO, infoGoods.m_nCartNumber);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_KIND, 8);
				inflatedLayout.findViewById(R.id.layoutCartRow).setTag(R.string.TAG_INDEX1, i);

				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SMLog.e("DEBUG", String.format("leftButton.onClick"));
						// Goods open CartDetailOtherActivity with key_type 9.
						curType =TYPE_GOODSCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
						startDetailShowActivity();
					}
				});

				rightButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						SMLog.e("DEBUG", String.format("rightButton.onClick"));
						// Unlike the other quantity buttons, any exception while setting up the
						// goods dialog is logged and the dialog is not shown.
						try {
							final RelativeLayout layoutCartRow = (RelativeLayout) view.getParent().getParent();
							int nPos = (Integer) view.getTag(R.string.TAG_INDEX1);
							final OrderCountChangeDialog dialog = new OrderCountChangeDialog(CartListNewActivity.this, infoGoods.m_nCartNumber);
							dialog.m_CurrentCount = m_vtGoodsCarts.get(nPos).m_nPrintCount;
							final int nInitCount = dialog.m_CurrentCount;
							dialog.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {
									OrderCountChangeDialog orderDialog = (OrderCountChangeDialog) arg0;

									if (orderDialog.m_CurrentCount == nInitCount) {
										return;
									}

									InfoGoodsCart infoGoods = m_vtGoodsCarts.get(nPos);
									// Same replace-based suffix extraction as print rows.
									String strPage = infoGoods.m_strQtyTitle.replace(String.valueOf(infoGoods.m_nPrintCount), "");
									infoGoods.m_nPrintCount = orderDialog.m_CurrentCount;
									infoGoods.m_lPriceSum = infoGoods.m_nPrintCount * infoGoods.m_lPriceUnit;
									((TextView) layoutCartRow.findViewById(R.id.txtPrdNameAndCount)).setText(infoGoods.m_strPrdName + " " + String.format("%d", infoGoods.m_nPrintCount)+strPage);
									((TextView) layoutCartRow.findViewById(R.id.txtSpec)).setText(df.format(infoGoods.m_lPriceSum) + "원");

									// Goods cost changes only for a checked row.
									if (infoGoods.isChecked) m_lGoodsCost += (infoGoods.m_nPrintCount - nInitCount) * infoGoods.m_lPriceUnit;
									refreshTotalPrice();

								}
							});
							dialog.show();
						}catch(Exception e){
							SMLog.e("DEBUG",e);
						}
					}
				});

				// Row tap records the goods selection only.
				inflatedLayout.findViewById(R.id.layoutCartRow).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						curType =TYPE_GOODSCART;
						strCartNo = v.getTag(R.string.TAG_CART_NO).toString();
						curGoType = TYPE_GO_DETAIL;
					}
				});

				CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
				checkBox.setChecked(infoGoods.isChecked);
				// String tags for setCheckView.
				checkBox.setTag(R.string.TAG_KIND, String.valueOf(TYPE_GOODSCART));
				checkBox.setTag(R.string.TAG_INDEX1, String.valueOf(i));
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						setCheckView(view);
					}
				});
			}

			// Spacer after the goods rows.
			if( m_vtGoodsCarts.size() > 0 ) {
				View viewSpace = new View(this);
				LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
				viewSpace.setLayoutParams(lp);
				layoutCartList.addView(viewSpace);
			}
		}
		catch(Exception e) {
			SMLog.e("DEBUG",e);
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// totalView is assigned before refreshTotalPrice, which reads it, and filled before it is
		// added to the layout.
		totalView = inflater.inflate(R.layout.row_cart_total, null);
		refreshTotalPrice();
		layoutCartList.addView(totalView);

		View viewSpace = new View(this);
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
		viewSpace.setLayoutParams(lp);
		layoutCartList.addView(viewSpace);

		// Caution block follows the totals.
		layoutCartList.addView(inflater.inflate(R.layout.item_cart_caution, null));

		View accessoryLayout = inflater.inflate(R.layout.row_cart_list_accessory, null);
		StaticGridView plusPrdGridView = (StaticGridView) accessoryLayout.findViewById(R.id.plusPrdGridView);

		// With no extra products, the grid section is hidden and never added to the list.
		if( m_vtPlusPrds.size() == 0 ) {
			accessoryLayout.findViewById(R.id.textPlusPrdTop).setVisibility(View.GONE);
			plusPrdGridView.setVisibility(View.GONE);
		}
		else {
			// The adapter reads m_vtPlusPrds and prdIdxList each time it binds a cell.
			plusPrdGridView.setAdapter(plusPrdAdapter);

			layoutCartList.addView(accessoryLayout);
		}
	}

	/**
	 * Updates each category line and the grand total from the cost fields. A category line is
	 * visible only when its vector has rows. The total is the sum of all seven cost fields,
	 * formatted with thousands separators: print 3000 plus frame 12000 shows "15,000원".
	 */
	public void refreshTotalPrice(){
		DecimalFormat df=new DecimalFormat("#,##0");

		if( m_vtPrintCarts.size() == 0 ) {
			totalView.findViewById(R.id.llTotalPrint).setVisibility(View.GONE);
		}
		else {
			totalView.findViewById(R.id.llTotalPrint).setVisibility(View.VISIBLE);
		}
		((TextView)totalView.findViewById(R.id.text_totalPrint)).setText(df.format(m_lPrintCartCost) + "원");

		if( m_vtFrameCarts.size() == 0 ) {
			totalView.findViewById(R.id.llTotalFrame).setVisibility(View.GONE);
		}
		else {
			totalView.findViewById(R.id.llTotalFrame).setVisibility(View.VISIBLE);
		}
		((TextView)totalView.findViewById(R.id.text_totalFrame)).setText(df.format(m_lFrameCartCost) + "원");

		if( m_vtSimpleBookCarts.size() == 0 ) {
			totalView.findViewById(R.id.llTotalSimpleBook).setVisibility(View.GONE);
		}
		else {
			totalView.findViewById(R.id.llTotalSimpleBook).setVisibility(View.VISIBLE);
		}
		((TextView)totalView.findViewById(R.id.text_totalSMBook)).setText(df.format(m_lBookCartCost) + "원");

		if( m_vtAccessoryCarts.size() == 0 ) {
			totalView.findViewById(R.id.llTotalAccessory).setVisibility(View.GONE);
		}
		else {
			totalView.findViewById(R.id.llTotalAccessory).setVisibility(View.VISIBLE);
		}
		((TextView)totalView.findViewById(R.id.text_totalAccessory)).setText(df.format(m_lAccessoryCartCost) + "원");

		if( m_vtCalendarCarts.size() == 0 ) {
			totalView.findViewById(R.id.llTotalCalendar).setVisibility(View.GONE);
		}
		else {
			totalView.findViewById(R.id.llTotalCalendar).setVisibility(View.VISIBLE);
		}
		((TextView)totalView.findViewById(R.id.text_totalCalender)).setText(df.format(m_lCalenderCost) + "원");

		if( m_vtCaseCarts.size() == 0 ) {
			totalView.findViewById(R.id.llTotalCase).setVisibility(View.GONE);
		}
		else {
			totalView.findViewById(R.id.llTotalCase).setVisibility(View.VISIBLE);
		}
		((TextView)totalView.findViewById(R.id.text_totalCase)).setText(df.format(m_lCaseCost) + "원");

		if( m_vtGoodsCarts.size() == 0 ) {
			totalView.findViewById(R.id.llTotalGoods).setVisibility(View.GONE);
		}
		else {
			totalView.findViewById(R.id.llTotalGoods).setVisibility(View.VISIBLE);
		}
		((TextView)totalView.findViewById(R.id.text_totalGoods)).setText(df.format(m_lGoodsCost) + "원");

		((TextView)totalView.findViewById(R.id.text_total_price)).
			setText(df.format(m_lPrintCartCost+m_lAccessoryCartCost+m_lCalenderCost+m_lCaseCost+m_lFrameCartCost+m_lBookCartCost+m_lGoodsCost)+"원");
	}

	/**
	 * Adds a category header whose checkbox label comes from typeStringArray. It starts checked
	 * only when every row in the category is checked. Clicking it pushes its new state onto every
	 * row, and a row's price is added or subtracted only when its flag actually changes. For
	 * example, with rows of 1000 (checked) and 2000 (unchecked), checking the header adds 2000
	 * only.
	 */
	public void addTopTitleView(LinearLayout layoutCartList, LayoutInflater inflater, final int nType)
	{
		View inflatedLayout = inflater.inflate(R.layout.row_cart_list_top, null);
		CheckBox checkBox = (CheckBox)inflatedLayout.findViewById(R.id.checkBox);
		checkBox.setText(typeStringArray[nType]);
		checkBox.setChecked(getTitleCheckboxStatus(nType));
		checkBox.setTag(R.string.TAG_KIND, nType);

		// Stored under its label so setCheckView can update this header after a single row
		// changes.
		cartListViews.put(typeStringArray[nType], inflatedLayout);
		switch(nType){
			case TYPE_PRINTCART:
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						boolean isChecked = ((CheckBox)view).isChecked();
						for( int i = 0; i < m_vtPrintCarts.size(); i++ ) {
							InfoPrintCart infoPrint = m_vtPrintCarts.elementAt(i);
							// Skipping rows already in the target state keeps the cost from being
							// counted twice.
							if( infoPrint.isChecked != isChecked ) {
								infoPrint.isChecked = isChecked;
								if( isChecked ) {
									m_lPrintCartCost += infoPrint.m_lPriceSum;
								}
								else {
									m_lPrintCartCost -= infoPrint.m_lPriceSum;
								}

								// Finds the row view through the key showList stored; the row
								// checkbox is updated to match the model.
								View listView = cartListViews.get(infoPrint.m_nCartNumber);
								((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(isChecked);

								// Totals are refreshed after each changed row, so the shown figure
								// is current at every step.
								refreshTotalPrice();
							}
						}
					}
				});
				break;
			case TYPE_FRAMECART:
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Frame header: same propagation over m_vtFrameCarts, with rows looked up
						// by m_strCartno.
						boolean isChecked = ((CheckBox)view).isChecked();
						for( int i = 0; i < m_vtFrameCarts.size(); i++ ) {
							InfoFrameCart infoFrame = m_vtFrameCarts.elementAt(i);
							if( infoFrame.isChecked != isChecked ) {
								infoFrame.isChecked = isChecked;
								if( isChecked ) {
									m_lFrameCartCost += infoFrame.m_lPriceSum;
								}
								else {
									m_lFrameCartCost -= infoFrame.m_lPriceSum;
								}

								View listView = cartListViews.get(infoFrame.m_strCartno);
								((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(isChecked);

								refreshTotalPrice();
							}
						}
					}
				});
				break;
			case TYPE_ACCESSORYCART:
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Accessory header: same propagation over m_vtAccessoryCarts.
						boolean isChecked = ((CheckBox)view).isChecked();
						for( int i = 0; i < m_vtAccessoryCarts.size(); i++ ) {
							InfoAccessoryCart infoAccessory = m_vtAccessoryCarts.elementAt(i);
							if( infoAccessory.isChecked != isChecked ) {
								infoAccessory.isChecked = isChecked;
								if( isChecked ) {
									m_lAccessoryCartCost += infoAccessory.m_lPriceSum;
								}
								else {
									m_lAccessoryCartCost -= infoAccessory.m_lPriceSum;
								}

								View listView = cartListViews.get(infoAccessory.m_strCartno);
								((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(isChecked);

								refreshTotalPrice();
							}
						}
					}
				});
				break;
			case TYPE_PHOTOBOOKCART:
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Photobook header: same propagation over m_vtSimpleBookCarts.
						boolean isChecked = ((CheckBox)view).isChecked();
						for( int i = 0; i < m_vtSimpleBookCarts.size(); i++ ) {
							InfoSimpleBookCart infoBook = m_vtSimpleBookCarts.elementAt(i);
							if( infoBook.isChecked != isChecked ) {
								infoBook.isChecked = isChecked;
								if( isChecked ) {
									m_lBookCartCost += infoBook.m_lPriceSum;
								}
								else {
									m_lBookCartCost -= infoBook.m_lPriceSum;
								}

								View listView = cartListViews.get(infoBook.m_strCartno);
								((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(isChecked);

								refreshTotalPrice();
							}
						}
					}
				});
				break;
			case TYPE_CALENDARCART:
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Calendar header: same propagation over m_vtCalendarCarts.
						boolean isChecked = ((CheckBox)view).isChecked();
						for( int i = 0; i < m_vtCalendarCarts.size(); i++ ) {
							InfoCalendarCart infoCalendar = m_vtCalendarCarts.elementAt(i);
							if( infoCalendar.isChecked != isChecked ) {
								infoCalendar.isChecked = isChecked;
								if( isChecked ) {
									m_lCalenderCost += infoCalendar.m_lPriceSum;
								}
								else {
									m_lCalenderCost -= infoCalendar.m_lPriceSum;
								}

								View listView = cartListViews.get(infoCalendar.m_strCartno);
								((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(isChecked);

								refreshTotalPrice();
							}
						}
					}
				});
				break;
			case TYPE_CASECART:
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Case header: same propagation, with rows looked up by m_nCartNumber.
						boolean isChecked = ((CheckBox)view).isChecked();
						for( int i = 0; i < m_vtCaseCarts.size(); i++ ) {
							InfoCaseCart infoCase = m_vtCaseCarts.elementAt(i);
							if( infoCase.isChecked != isChecked ) {
								infoCase.isChecked = isChecked;
								if( isChecked ) {
									m_lCaseCost += infoCase.m_lPriceSum;
								}
								else {
									m_lCaseCost -= infoCase.m_lPriceSum;
								}

								View listView = cartListViews.get(infoCase.m_nCartNumber);
								((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(isChecked);

								refreshTotalPrice();
							}
						}
					}
				});
				break;
			case TYPE_GOODSCART:
				checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Goods header: same propagation, with rows looked up by m_nCartNumber.
						boolean isChecked = ((CheckBox)view).isChecked();
						for( int i = 0; i < m_vtGoodsCarts.size(); i++ ) {
							InfoGoodsCart infoGoods = m_vtGoodsCarts.elementAt(i);
							if( infoGoods.isChecked != isChecked ) {
								infoGoods.isChecked = isChecked;
								if( isChecked ) {
									m_lGoodsCost += infoGoods.m_lPriceSum;
								}
								else {
									m_lGoodsCost -= infoGoods.m_lPriceSum;
								}

								View listView = cartListViews.get(infoGoods.m_nCartNumber);
								((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(isChecked);

								refreshTotalPrice();
							}
						}
					}
				});
		}
		// The header is added before its rows, because showList adds the rows right after this
		// call.
		layoutCartList.addView(inflatedLayout);
	}

	/**
	 * Returns true only if every row of the category is checked, by ANDing the flags: true, true,
	 * false gives false. An empty category or an unknown code returns true.
	 */
	public boolean getTitleCheckboxStatus(int nType){
		boolean isChecked = true;
		if( nType == TYPE_PRINTCART ){
			for( int i = 0; i < m_vtPrintCarts.size(); i++ ) {
				isChecked &= m_vtPrintCarts.get(i).isChecked;
			}
		}
		else if( nType == TYPE_FRAMECART){
			for( int i = 0; i < m_vtFrameCarts.size(); i++ ) {
				isChecked &= m_vtFrameCarts.get(i).isChecked;
			}
		}
		else if( nType == TYPE_ACCESSORYCART){
			for( int i = 0; i < m_vtAccessoryCarts.size(); i++ ) {
				isChecked &= m_vtAccessoryCarts.get(i).isChecked;
			}
		}
		else if( nType == TYPE_PHOTOBOOKCART){
			for( int i = 0; i < m_vtSimpleBookCarts.size(); i++ ) {
				isChecked &= m_vtSimpleBookCarts.get(i).isChecked;
			}
		}
		else if( nType == TYPE_CALENDARCART){
			for( int i = 0; i < m_vtCalendarCarts.size(); i++ ) {
				isChecked &= m_vtCalendarCarts.get(i).isChecked;
			}
		}
		else if( nType == TYPE_CASECART){
			for( int i = 0; i < m_vtCaseCarts.size(); i++ ) {
				isChecked &= m_vtCaseCarts.get(i).isChecked;
			}
		}
		else if( nType == TYPE_GOODSCART){
			for( int i = 0; i < m_vtGoodsCarts.size(); i++ ) {
				isChecked &= m_vtGoodsCarts.get(i).isChecked;
			}
		}

		return isChecked;
	}

	/**
	 * Closes this screen when either of the two actions registered in onCreate arrives; any other
	 * action is ignored.
	 */
	public BroadcastReceiver myReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if( intent == null )
				return;
			String strAction = intent.getAction();
			if("com.cyrinix.lguplusprint.directOrder_Verify_Finish".equals(strAction)
				|| "com.cyrinix.lguplusprint.payment_Finish".equals(strAction)){
				finish();
			}
		}
	};

	/**
	 * Second step of the load chain. It fetches the extra-product list, refills m_vtPlusPrds on
	 * success, and then calls showList, so the cart appears only after this reply has been
	 * handled.
	 */
	private class TaskGetPlusPrdList extends AsyncTask<Void,Void,Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean		m_bIsFailed=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_paramList =new ArrayList<NameValuePair>();

			// The session key is added after the version fields in the same try block, so if
			// reading the version throws, the request goes out without a PrivateKey.
			try{
				m_paramList.add(new BasicNameValuePair("versionName",Utils.getAppVersionName(CartListNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",String.valueOf(Utils.getAppVersionCode(CartListNewActivity.this))));
				GlobalStat globalStat = (GlobalStat)getApplication();
				m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));

			}
			catch(Exception e){
				SMLog.e("DEBUG",e);
			}

			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this, GlobalConst.URL_PLUS_LIST,  m_paramList);
			}catch(Exception e)
			{
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				m_bIsFailed =true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if( m_dlgWait !=null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait =null;

			if( m_bIsFailed)
			{

				Toast.makeText(getApplicationContext(),R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject jsonObject  = new JSONObject(m_strRep);
				JSONObject jsonPset = jsonObject.getJSONObject("paramset");

				// Only a success reply replaces the extras; otherwise the vector keeps its
				// contents and showList still runs.
				if( jsonPset.getString("rt").equals("success")) {


					JSONArray prdArray = jsonPset.getJSONArray("prdinfo");
					m_vtPlusPrds.clear();
					for( int j = 0; j < prdArray.length(); j++ ) {
						JSONObject itemObject = prdArray.getJSONObject(j);
						InfoPlusPrd item = new InfoPlusPrd(itemObject);
						m_vtPlusPrds.add(item);
					}
					// The adapter is notified before showList attaches it to the grid.
					plusPrdAdapter.notifyDataSetChanged();
				}
			}
			catch(Exception e) {
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// Runs after the extras are known, so showList can decide whether to show the grid
			// section.
			showList();
		}
	}

	/**
	 * First step of the load chain. It shows the shared dialog, clears every vector, count and
	 * cost, posts the cart request, and parses up to seven category arrays from the reply. It then
	 * starts TaskGetPlusPrdList, or on a non-success reply shows the empty list directly.
	 */
	private class TaskGetCartList extends AsyncTask<Void,Void,Void>{

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean		m_bIsFailed=false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_dlgWait =new ProgressDialog(CartListNewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			// Resetting here, before the request, means a reload never adds on top of old figures.
			m_nPrintCartCnt = 0;
			m_lPrintCartCost = 0;
			m_vtPrintCarts.clear();

			m_nFrameCartCnt = 0;
			m_lFrameCartCost = 0;
			m_vtFrameCarts.clear();

			m_nAccessoryCartCnt = 0;
			m_lAccessoryCartCost = 0;
			m_vtAccessoryCarts.clear();

			m_nBookCartCnt = 0;
			m_lBookCartCost = 0;
			m_vtSimpleBookCarts.clear();

			m_nCalendarCartCnt = 0;
			m_lCalenderCost = 0;
			m_vtCalendarCarts.clear();

			m_nCaseCartCnt = 0;
			m_lCaseCost = 0;
			m_vtCaseCarts.clear();

			m_nGoodsCartCnt = 0;
			m_lGoodsCost = 0;
			m_vtGoodsCarts.clear();

			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList =new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			// UserId is sent only for login type 1; other users are identified by the session key
			// alone.
			if( UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartListNewActivity.this)));
			}

			try{
				m_paramList.add(new BasicNameValuePair("versionName",Utils.getAppVersionName(CartListNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",String.valueOf(Utils.getAppVersionCode(CartListNewActivity.this))));

			}
			catch(Exception e){
				SMLog.e("DEBUG",e);
			}

			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this, GlobalConst.URL_CART_LIST,  m_paramList);
				// Logs the whole response body.
				Log.e("CartListNewActivity", m_strRep);
			}catch(Exception e)
			{
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				m_bIsFailed =true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if( m_dlgWait !=null)
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait =null;

			if( m_bIsFailed)
			{

				Toast.makeText(getApplicationContext(),R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject jsonObject  = new JSONObject(m_strRep);
				JSONObject jsonPset = jsonObject.getJSONObject("paramset");

				if( jsonPset.getString("rt").equals("success")) {

					// Each category is parsed only when its flag is "Y", so a missing flag with
					// any other value leaves that vector empty.
					if( jsonPset.getString("printgb").equals("Y")) {
						JSONArray prdArray = jsonPset.getJSONArray("printinfo");
						for( int j = 0; j < prdArray.length(); j++ ) {
							JSONObject itemObject = prdArray.getJSONObject(j);
							InfoPrintCart item = new InfoPrintCart(itemObject);
							// Entries whose constructor failed (m_bOk false) are left out of both
							// the vector and the sums. The classes defined here start with
							// isChecked true, so the first totals cover every row.
							if( item.m_bOk ) {
								m_vtPrintCarts.add(item);
								m_nPrintCartCnt += item.m_nPrintCount;
								m_lPrintCartCost += item.m_lPriceSum;
							}
						}
					}

					if( jsonPset.getString("framegb").equals("Y")) {
						JSONArray prdArray = jsonPset.getJSONArray("frameinfo");
						for( int j = 0; j < prdArray.length(); j++ ) {
							JSONObject itemObject = prdArray.getJSONObject(j);
							InfoFrameCart item = new InfoFrameCart(itemObject);
							if( item.m_bOk ) {
								m_vtFrameCarts.add(item);
								m_nFrameCartCnt += item.m_nPrintCount;
								m_lFrameCartCost += item.m_lPriceSum;
							}
						}
						// For frames, the summed price is replaced by the category total from the
						// server's frameprice field.
						m_lFrameCartCost = jsonPset.getLong("frameprice");
					}

					if( jsonPset.getString("shopgb").equals("Y")) {
						JSONArray prdArray = jsonPset.getJSONArray("shopinfo");
						for( int j = 0; j < prdArray.length(); j++ ) {
							JSONObject itemObject = prdArray.getJSONObject(j);
							InfoAccessoryCart item = new InfoAccessoryCart(itemObject);
							if( item.m_bOk ) {
								m_vtAccessoryCarts.add(item);
								m_nAccessoryCartCnt += item.m_nPrintCount;
								m_lAccessoryCartCost += item.m_lPriceSum;
							}
						}
						// Accessory cost is replaced by the server's shopprice total.
						m_lAccessoryCartCost = jsonPset.getLong("shopprice");
					}

					if( jsonPset.getString("albumgb").equals("Y")) {
						JSONArray prdArray = jsonPset.getJSONArray("albuminfo");
						for( int j = 0; j < prdArray.length(); j++ ) {
							JSONObject itemObject = prdArray.getJSONObject(j);
							InfoSimpleBookCart item = new InfoSimpleBookCart(itemObject);
							if( item.m_bOk ) {
								m_vtSimpleBookCarts.add(item);
								m_nBookCartCnt += item.m_nPrintCount;
								m_lBookCartCost += item.m_lPriceSum;
							}
						}
						// Photobook cost is replaced by the server's albumprice total.
						m_lBookCartCost = jsonPset.getLong("albumprice");
					}

					if( jsonPset.getString("calendargb").equals("Y")) {
						JSONArray prdArray = jsonPset.getJSONArray("calendarinfo");
						for( int j = 0; j < prdArray.length(); j++ ) {
							JSONObject itemObject = prdArray.getJSONObject(j);
							InfoCalendarCart item = new InfoCalendarCart(itemObject);
							if( item.m_bOk ) {
								m_vtCalendarCarts.add(item);
								m_nCalendarCartCnt += item.m_nPrintCount;
								// Calendars, cases and goods keep the sum of their row prices.
								m_lCalenderCost += item.m_lPriceSum;
							}
						}
					}

					if( jsonPset.getString("phonegb").equals("Y")) {
						JSONArray prdArray = jsonPset.getJSONArray("phoneinfo");
						for( int j = 0; j < prdArray.length(); j++ ) {
							JSONObject itemObject = prdArray.getJSONObject(j);
							InfoCaseCart item = new InfoCaseCart(itemObject);
							if( item.m_bOk ) {
								m_vtCaseCarts.add(item);
								m_nCaseCartCnt += item.m_nPrintCount;
								m_lCaseCost += item.m_lPriceSum;
							}
						}
					}

					if( jsonPset.getString("goodsgb").equals("Y")) {
						JSONArray prdArray = jsonPset.getJSONArray("goodsinfo");
						for( int j = 0; j < prdArray.length(); j++ ) {
							JSONObject itemObject = prdArray.getJSONObject(j);
							InfoGoodsCart item = new InfoGoodsCart(itemObject);
							if( item.m_bOk ) {
								m_vtGoodsCarts.add(item);
								m_nGoodsCartCnt += item.m_nPrintCount;
								m_lGoodsCost += item.m_lPriceSum;
							}
						}
					}

					// showList is deferred to TaskGetPlusPrdList, so the dialog is gone while the
					// extras load.
					new TaskGetPlusPrdList().execute();

				}
				else {
					final String strMsg = jsonPset.getString("rtmsg");
					// A non-success reply shows the empty-cart layout, because the vectors were
					// cleared in onPreExecute.
					showList( );

					// The server message is shown as a toast, except when it equals this one
					// message text.
					if( !strMsg.equals("장바구니가 존재하지 않습니다.")) {
						Toast.makeText(CartListNewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch(Exception e) {
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}

	/**
	 * Toggles one row from a row checkbox click. It reads the kind and index from the String tags
	 * and flips the model's isChecked, not the checkbox's own state. It forces the checkbox to
	 * match, adds or subtracts the row sum, re-derives the header state and refreshes the totals.
	 * Any exception, such as a missing header view or a bad tag, is swallowed and the rest is
	 * skipped.
	 */
	private void setCheckView(View view){
		try{
			// Both tags must be Strings, because a cast from an Integer tag throws here.
			int nKind = Integer.parseInt((String)view.getTag(R.string.TAG_KIND));
			int nIndex = Integer.parseInt((String)view.getTag(R.string.TAG_INDEX1));

			if( nKind == TYPE_PRINTCART ) {
				InfoPrintCart infoPrint = m_vtPrintCarts.get(nIndex);
				// Flipping from the model keeps the cost and the flag in step, even if the
				// widget's state already changed from the click.
				infoPrint.isChecked = !infoPrint.isChecked;

				if( infoPrint.isChecked ) {
					((CheckBox)view).setChecked(true);
					// Checking a 2500 row adds 2500 to the print cost; unchecking subtracts it
					// again.
					m_lPrintCartCost += infoPrint.m_lPriceSum;
				}
				else {
					((CheckBox)view).setChecked(false);
					m_lPrintCartCost -= infoPrint.m_lPriceSum;
				}
			}
			else if( nKind == TYPE_FRAMECART) {
				InfoFrameCart infoFrame = m_vtFrameCarts.get(nIndex);
				infoFrame.isChecked = !infoFrame.isChecked;

				if( infoFrame.isChecked ) {
					((CheckBox)view).setChecked(true);
					m_lFrameCartCost += infoFrame.m_lPriceSum;
				}
				else {
					((CheckBox)view).setChecked(false);
					m_lFrameCartCost -= infoFrame.m_lPriceSum;
				}
			}
			else if( nKind == TYPE_ACCESSORYCART) {
				InfoAccessoryCart infoAccessory = m_vtAccessoryCarts.get(nIndex);
				infoAccessory.isChecked = !infoAccessory.isChecked;

				if( infoAccessory.isChecked ) {
					((CheckBox)view).setChecked(true);
					m_lAccessoryCartCost += infoAccessory.m_lPriceSum;
				}
				else {
					((CheckBox)view).setChecked(false);
					m_lAccessoryCartCost -= infoAccessory.m_lPriceSum;
				}
			}
			else if( nKind == TYPE_PHOTOBOOKCART) {
				InfoSimpleBookCart infoBook = m_vtSimpleBookCarts.get(nIndex);
				infoBook.isChecked = !infoBook.isChecked;

				if( infoBook.isChecked ) {
					((CheckBox)view).setChecked(true);
					m_lBookCartCost += infoBook.m_lPriceSum;
				}
				else {
					((CheckBox)view).setChecked(false);
					m_lBookCartCost -= infoBook.m_lPriceSum;
				}
			}
			else if( nKind == TYPE_CALENDARCART) {
				InfoCalendarCart infoCalendar = m_vtCalendarCarts.get(nIndex);
				infoCalendar.isChecked = !infoCalendar.isChecked;

				if( infoCalendar.isChecked ) {
					((CheckBox)view).setChecked(true);
					m_lCalenderCost += infoCalendar.m_lPriceSum;
				}
				else {
					((CheckBox)view).setChecked(false);
					m_lCalenderCost -= infoCalendar.m_lPriceSum;
				}
			}
			else if( nKind == TYPE_CASECART) {
				InfoCaseCart infoCase = m_vtCaseCarts.get(nIndex);
				infoCase.isChecked = !infoCase.isChecked;

				if( infoCase.isChecked ) {
					((CheckBox)view).setChecked(true);
					m_lCaseCost += infoCase.m_lPriceSum;
				}
				else {
					((CheckBox)view).setChecked(false);
					m_lCaseCost -= infoCase.m_lPriceSum;
				}
			}
			else if( nKind == TYPE_GOODSCART) {
				InfoGoodsCart infoGoods = m_vtGoodsCarts.get(nIndex);
				infoGoods.isChecked = !infoGoods.isChecked;

				if( infoGoods.isChecked ) {
					((CheckBox)view).setChecked(true);
					m_lGoodsCost += infoGoods.m_lPriceSum;
				}
				else {
					((CheckBox)view).setChecked(false);
					m_lGoodsCost -= infoGoods.m_lPriceSum;
				}
			}

			// The header is found under its label key, and its state becomes the AND of all rows
			// in that category.
			View listView = cartListViews.get(typeStringArray[nKind]);
			((CheckBox)listView.findViewById(R.id.checkBox)).setChecked(getTitleCheckboxStatus(nKind));
			refreshTotalPrice();
		}
		catch(Exception e){

		}
	}


	/**
	 * Turns the given comma-joined cart numbers into an order on the server. On success it reads
	 * ordno and either opens InputCarryInfoActivity directly or, when extras are checked, first
	 * runs TaskPlusToCart with that order number. The shared dialog stays open for TaskPlusToCart
	 * to close.
	 */
	public class TaskCartToOrder extends AsyncTask<Void,Void,Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean		m_bIsFailed=false;
		String m_strCartNo;

		public TaskCartToOrder( String paramCartNo)
		{
			m_strCartNo = paramCartNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Any earlier shared dialog is closed before the field is replaced, so none is left on
			// screen.
			if( m_dlgWait !=null){
				m_dlgWait.dismiss();
			}
			m_dlgWait =new ProgressDialog(CartListNewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList =new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			// CartNo holds the list from getCheckedCartNo or getAllCartNo, for example "101,205".
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			if( UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartListNewActivity.this)));
			}
			try{
				m_paramList.add(new BasicNameValuePair("versionName",Utils.getAppVersionName(CartListNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",String.valueOf(Utils.getAppVersionCode(CartListNewActivity.this))));
			}
			catch(Exception e){
				SMLog.e("DEBUG",e);
			}

			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this, GlobalConst.URL_CART_TO_ORDER,  m_paramList);
			}catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed =true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A request failure shows a toast and closes the dialog but keeps the screen open, so
			// the user can retry.
			if( m_bIsFailed)
			{
				Toast.makeText(CartListNewActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				if( m_dlgWait !=null){
					m_dlgWait.dismiss();
				}
				m_dlgWait =null;

				return;
			}

			try {
				JSONObject jsonObject  = new JSONObject(m_strRep);
				JSONObject jsonPset = jsonObject.getJSONObject("paramset");

				if( jsonPset.getString("rt").equals("success")) {
					String strOrderNo = jsonPset.getString("ordno");
					jsonPset.getLong("totalprice");

					// With no extras checked, the order goes straight to the delivery-info screen,
					// which also finishes this activity.
					if( prdIdxList.isEmpty()){
						if( m_dlgWait !=null){
							m_dlgWait.dismiss();
						}
						m_dlgWait =null;

						startInputCarryInfoActivity(strOrderNo);
					}else{
						// add the selected extra products to the order first
						TaskPlusToCart asyncTask = new TaskPlusToCart();
						// The order number must be set before execute, because onPreExecute reads
						// it when building the request.
						asyncTask.m_OrderNo = strOrderNo;
						asyncTask.execute();
					}
				}
				else {
					// A non-success reply shows the server message and leaves the cart as it is.
					final String strMsg = jsonPset.getString("rtmsg");
					Toast.makeText(CartListNewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					if( m_dlgWait !=null){
						m_dlgWait.dismiss();
					}
					m_dlgWait =null;
				}
			}
			catch(Exception e) {
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				if( m_dlgWait !=null){
					m_dlgWait.dismiss();
				}
				m_dlgWait =null;
				Toast.makeText(CartListNewActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				CartListNewActivity.this.finish();
				return;
			}
		}
	}

	/**
	 * Deletes the given cart numbers on the server under its own dialog. The server's rtmsg is
	 * shown whatever the result. On success the matching entries are removed from the local
	 * vectors and the list is rebuilt.
	 */
	private class TaskDeleteCart extends AsyncTask<Void,Void,Void> {

		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean		m_bIsFailed=false;
		String m_strCartNo;

		public TaskDeleteCart( String paramCartNo)
		{
			m_strCartNo = paramCartNo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( m_dlgWait !=null){
				m_dlgWait.dismiss();
			}
			m_dlgWait =new ProgressDialog(CartListNewActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList =new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			// Comma-joined cart numbers of the checked rows, built when the confirmation was
			// accepted.
			m_paramList.add(new BasicNameValuePair("CartNo", m_strCartNo));
			if( UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartListNewActivity.this)));
			}
			try{
				m_paramList.add(new BasicNameValuePair("versionName",Utils.getAppVersionName(CartListNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",String.valueOf(Utils.getAppVersionCode(CartListNewActivity.this))));
			}
			catch(Exception e){
				SMLog.e("DEBUG",e);
			}

			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this, GlobalConst.URL_CART_DEL,  m_paramList);
			}catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed =true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if( m_dlgWait !=null){
				m_dlgWait.dismiss();
			}
			m_dlgWait =null;

			if( m_bIsFailed)
			{
				Toast.makeText(getApplicationContext(),R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			try {
				JSONObject jsonObject  = new JSONObject(m_strRep);
				JSONObject jsonPset = jsonObject.getJSONObject("paramset");

				final String strMsg = jsonPset.getString("rtmsg");
				Toast.makeText(CartListNewActivity.this, strMsg, Toast.LENGTH_SHORT).show();

				// Only a success reply changes local state; otherwise the list stays as it was.
				if( jsonPset.getString("rt").equals("success")) {
					// drop the deleted items locally and subtract their prices
					String[] arrCartNo = m_strCartNo.split(",");
					for( int i = 0; i < arrCartNo.length; i++ ) {
						String strNo = arrCartNo[i];
						// Each category is searched for every number, because the same number
						// string could belong to any category.
						for( int j = 0; j < m_vtPrintCarts.size(); j++ ) {
							if( m_vtPrintCarts.get(j).m_nCartNumber.equals(strNo)) {
								m_lPrintCartCost -= m_vtPrintCarts.get(j).m_lPriceSum;
								m_vtPrintCarts.remove(j);
							}
						}
						for( int j = 0; j < m_vtFrameCarts.size(); j++ ) {
							if( m_vtFrameCarts.get(j).m_strCartno.equals(strNo)) {
								m_lFrameCartCost -= m_vtFrameCarts.get(j).m_lPriceSum;
								m_vtFrameCarts.remove(j);
							}
						}
						for( int j = 0; j < m_vtAccessoryCarts.size(); j++ ) {
							if( m_vtAccessoryCarts.get(j).m_strCartno.equals(strNo)) {
								m_lAccessoryCartCost -= m_vtAccessoryCarts.get(j).m_lPriceSum;
								m_vtAccessoryCarts.remove(j);
							}
						}
						for( int j = 0; j < m_vtSimpleBookCarts.size(); j++ ) {
							if( m_vtSimpleBookCarts.get(j).m_strCartno.equals(strNo)) {
								m_lBookCartCost -= m_vtSimpleBookCarts.get(j).m_lPriceSum;
								m_vtSimpleBookCarts.remove(j);
							}
						}
						for( int j = 0; j < m_vtCalendarCarts.size(); j++ ) {
							if( m_vtCalendarCarts.get(j).m_strCartno.equals(strNo)) {
								m_lCalenderCost -= m_vtCalendarCarts.get(j).m_lPriceSum;
								m_vtCalendarCarts.remove(j);
							}
						}
						for( int j = 0; j < m_vtCaseCarts.size(); j++ ) {
							if( m_vtCaseCarts.get(j).m_nCartNumber.equals(strNo)) {
								m_lCaseCost -= m_vtCaseCarts.get(j).m_lPriceSum;
								m_vtCaseCarts.remove(j);
							}
						}
						for( int j = 0; j < m_vtGoodsCarts.size(); j++ ) {
							if( m_vtGoodsCarts.get(j).m_nCartNumber.equals(strNo)) {
								m_lGoodsCost -= m_vtGoodsCarts.get(j).m_lPriceSum;
								m_vtGoodsCarts.remove(j);
							}
						}
					}
					// A rebuild is required: the vector positions stored in row tags changed when
					// entries were removed.
					showList();
				}
			}
			catch(Exception e) {
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
	}


	/**
	 * Opens the detail screen for the row recorded in curType and strCartNo. It passes the cart
	 * number as key_del_seq, a category code as key_type (calendars send none) and the cart list
	 * as the origin. It does nothing until a row has been tapped.
	 */
	private void startDetailShowActivity(){
		SMLog.e("DEBUG",String.format("startDetailShowActivity curType:%s strCartNo:%s", curType,strCartNo));
		if( curType==-1 || strCartNo.equals("")) return;

		// Print rows and pack rows go to different screens, both with key_type 0.
		if( curType== TYPE_PRINTCART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailPrintActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 0);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
		else if(curType== TYPE_PRINTPACKCART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailPackActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 0);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
		else if(curType== TYPE_FRAMECART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailOtherActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 3);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
		else if(curType== TYPE_ACCESSORYCART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailOtherActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 5);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
		else if(curType== TYPE_PHOTOBOOKCART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailAlbumActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 6);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
		else if(curType== TYPE_CALENDARCART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailCalendarActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
		else if(curType== TYPE_CASECART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailAlbumActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 8);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
		else if(curType== TYPE_GOODSCART){
			Intent intent = new Intent(CartListNewActivity.this, CartDetailOtherActivity.class);
			intent.putExtra("key_del_seq", strCartNo);
			intent.putExtra("key_type", 9);
			intent.putExtra("key_from_where", GlobalConst.WHERE_CART_LIST);
			overridePendingTransition(0,0);
			startActivity(intent);
		}
	}


	/**
	 * Passes the new order number on and finishes this screen, so back from delivery info does not
	 * return to the cart.
	 */
	private void startInputCarryInfoActivity(String strOrderNo){
		Intent intent = new Intent(CartListNewActivity.this, InputCarryInfoActivity.class);
		intent.putExtra("key_order_no", strOrderNo);
		overridePendingTransition(0,0);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs on the background thread of TaskGetNCCount and blocks on the network. It stores the
	 * server's cart count and notice count through UtilsMe. Unlike the other requests, it sends an
	 * empty UserId for login types other than 1. A non-success reply or any exception leaves the
	 * stored counts unchanged.
	 */
	public void doGetCartCount(){
		try{
			GlobalStat globalStat = (GlobalStat)getApplication();
			List<NameValuePair> paramList =new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			if( UtilsMe.getUserLoginType(this) == 1) {
				paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(this)));
			}
			else{
				paramList.add(new BasicNameValuePair("UserId", ""));
			}

			try{
				paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(this)));
				paramList.add(new BasicNameValuePair("versionCode",String.valueOf(Utils.getAppVersionCode(this))));
			}
			catch(Exception e){
				SMLog.e("DEBUG",e);
			}

			String strRep;

			strRep= Utils.postHttpSSL_euckr(this, GlobalConst.URL_CART_COUNT,  paramList);
			try{
				JSONObject jobj = new JSONObject(strRep);
				JSONObject jPset  = jobj.getJSONObject("paramset");
				// A non-success reply returns before either count is touched, so the two counts
				// are never updated separately.
				if( !jPset.getString("rt").equals("success")){
					return;
				}
				int newCartCnt= jPset.getInt("cartcnt");
				int NoticeCnt= jPset.getInt("noticecnt");
				UtilsMe.setNewCartCount(newCartCnt);
				UtilsMe.setNoticeCount(NoticeCnt);
			}catch(Exception e){
				e.printStackTrace();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Caches one grid cell's views so recycled cells skip repeated findViewById calls.
	 */
	private static class ViewHolder {
		public ImageView plusPrdImage;
		public TextView price_Text;
		public TextView discountprice_Text;
		public TextView name_Text;
		public CheckBox checkBox;
	}

	/**
	 * Joins the checked extra-product idx values with commas in the order they were checked:
	 * ["12", "40"] gives "12,40", and an empty list gives "".
	 */
	private String getCheckedPlusNo(){
		String strRet = "";
		for( int i = 0; i < prdIdxList.size(); i++ ) {
			if( i == 0 ){
				strRet = prdIdxList.get(i);
			}
			else{
				strRet += ( "," + prdIdxList.get(i));
			}
		}

		return strRet;
	}

	/**
	 * Joins the cart numbers of checked rows with commas, in category order: print, frame,
	 * accessory, photobook, calendar, case, goods. A checked print 101 and a checked frame 205
	 * give "101,205". An empty result means nothing is checked.
	 */
	private String getCheckedCartNo(){
		String strRet = "";
		if( m_vtPrintCarts != null && m_vtPrintCarts.size() > 0 ) {
			for( int i = 0; i < m_vtPrintCarts.size(); i++ ) {
				if( m_vtPrintCarts.get(i).isChecked ) {
					if( strRet.equals("") ) {
						strRet = m_vtPrintCarts.get(i).m_nCartNumber;
					}
					else {
						strRet = strRet + "," + m_vtPrintCarts.get(i).m_nCartNumber;
					}
				}
			}
		}
		if( m_vtFrameCarts != null && m_vtFrameCarts.size() > 0 ) {
			for( int i = 0; i < m_vtFrameCarts.size(); i++ ) {
				if( m_vtFrameCarts.get(i).isChecked ) {
					if( strRet.equals("") ) {
						strRet = m_vtFrameCarts.get(i).m_strCartno;
					}
					else {
						strRet = strRet + "," + m_vtFrameCarts.get(i).m_strCartno;
					}
				}
			}
		}
		if( m_vtAccessoryCarts != null && m_vtAccessoryCarts.size() > 0 ) {
			for( int i = 0; i < m_vtAccessoryCarts.size(); i++ ) {
				if( m_vtAccessoryCarts.get(i).isChecked ) {
					if( strRet.equals("") ) {
						strRet = m_vtAccessoryCarts.get(i).m_strCartno;
					}
					else {
						strRet = strRet + "," + m_vtAccessoryCarts.get(i).m_strCartno;
					}
				}
			}
		}
		if( m_vtSimpleBookCarts != null && m_vtSimpleBookCarts.size() > 0 ) {
			for( int i = 0; i < m_vtSimpleBookCarts.size(); i++ ) {
				if( m_vtSimpleBookCarts.get(i).isChecked ) {
					if( strRet.equals("") ) {
						strRet = m_vtSimpleBookCarts.get(i).m_strCartno;
					}
					else {
						strRet = strRet + "," + m_vtSimpleBookCarts.get(i).m_strCartno;
					}
				}
			}
		}
		if( m_vtCalendarCarts != null && m_vtCalendarCarts.size() > 0 ) {
			for( int i = 0; i < m_vtCalendarCarts.size(); i++ ) {
				if( m_vtCalendarCarts.get(i).isChecked ) {
					if( strRet.equals("") ) {
						strRet = m_vtCalendarCarts.get(i).m_strCartno;
					}
					else {
						strRet = strRet + "," + m_vtCalendarCarts.get(i).m_strCartno;
					}
				}
			}
		}
		if( m_vtCaseCarts != null && m_vtCaseCarts.size() > 0 ) {
			for( int i = 0; i < m_vtCaseCarts.size(); i++ ) {
				if( m_vtCaseCarts.get(i).isChecked ) {
					if( strRet.equals("") ) {
						strRet = m_vtCaseCarts.get(i).m_nCartNumber;
					}
					else {
						strRet = strRet + "," + m_vtCaseCarts.get(i).m_nCartNumber;
					}
				}
			}
		}
		if( m_vtGoodsCarts != null && m_vtGoodsCarts.size() > 0 ) {
			for( int i = 0; i < m_vtGoodsCarts.size(); i++ ) {
				if( m_vtGoodsCarts.get(i).isChecked ) {
					if( strRet.equals("") ) {
						strRet = m_vtGoodsCarts.get(i).m_nCartNumber;
					}
					else {
						strRet = strRet + "," + m_vtGoodsCarts.get(i).m_nCartNumber;
					}
				}
			}
		}
		return strRet;
	}

	/**
	 * Same join as getCheckedCartNo, but over every row regardless of its checkbox; callers use it
	 * for order-all.
	 */
	private String getAllCartNo(){
		String strRet = "";
		if( m_vtPrintCarts != null && m_vtPrintCarts.size() > 0 ) {
			for( int i = 0; i < m_vtPrintCarts.size(); i++ ) {
				if( strRet.equals("") ) {
					strRet = m_vtPrintCarts.get(i).m_nCartNumber;
				}
				else {
					strRet = strRet + "," + m_vtPrintCarts.get(i).m_nCartNumber;
				}
			}
		}
		if( m_vtFrameCarts != null && m_vtFrameCarts.size() > 0 ) {
			for( int i = 0; i < m_vtFrameCarts.size(); i++ ) {
				if( strRet.equals("") ) {
					strRet = m_vtFrameCarts.get(i).m_strCartno;
				}
				else {
					strRet = strRet + "," + m_vtFrameCarts.get(i).m_strCartno;
				}
			}
		}
		if( m_vtAccessoryCarts != null && m_vtAccessoryCarts.size() > 0 ) {
			for( int i = 0; i < m_vtAccessoryCarts.size(); i++ ) {
				if( strRet.equals("") ) {
					strRet = m_vtAccessoryCarts.get(i).m_strCartno;
				}
				else {
					strRet = strRet + "," + m_vtAccessoryCarts.get(i).m_strCartno;
				}
			}
		}
		if( m_vtSimpleBookCarts != null && m_vtSimpleBookCarts.size() > 0 ) {
			for( int i = 0; i < m_vtSimpleBookCarts.size(); i++ ) {
				if( strRet.equals("") ) {
					strRet = m_vtSimpleBookCarts.get(i).m_strCartno;
				}
				else {
					strRet = strRet + "," + m_vtSimpleBookCarts.get(i).m_strCartno;
				}
			}
		}
		if( m_vtCalendarCarts != null && m_vtCalendarCarts.size() > 0 ) {
			for( int i = 0; i < m_vtCalendarCarts.size(); i++ ) {
				if( strRet.equals("") ) {
					strRet = m_vtCalendarCarts.get(i).m_strCartno;
				}
				else {
					strRet = strRet + "," + m_vtCalendarCarts.get(i).m_strCartno;
				}
			}
		}
		if( m_vtCaseCarts != null && m_vtCaseCarts.size() > 0 ) {
			for( int i = 0; i < m_vtCaseCarts.size(); i++ ) {
				if( strRet.equals("") ) {
					strRet = m_vtCaseCarts.get(i).m_nCartNumber;
				}
				else {
					strRet = strRet + "," + m_vtCaseCarts.get(i).m_nCartNumber;
				}
			}
		}
		if( m_vtGoodsCarts != null && m_vtGoodsCarts.size() > 0 ) {
			for( int i = 0; i < m_vtGoodsCarts.size(); i++ ) {
				if( strRet.equals("") ) {
					strRet = m_vtGoodsCarts.get(i).m_nCartNumber;
				}
				else {
					strRet = strRet + "," + m_vtGoodsCarts.get(i).m_nCartNumber;
				}
			}
		}
		return strRet;
	}

	/**
	 * Binds one extra product per grid cell: original price struck through, discounted price,
	 * name, image and a checkbox. Checking a product adds its idx to prdIdxList and its discounted
	 * price to the accessory cost; unchecking reverses both.
	 */
	private class PlusPrdAdapter extends ArrayAdapter<InfoPlusPrd> {
		private Vector<InfoPlusPrd> mItemList;

		public PlusPrdAdapter(Context context, Vector<InfoPlusPrd> itemList) {
			super(context, 0, itemList);
			mItemList = itemList;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Check if an existing view is being reused, otherwise inflate the view
			ViewHolder viewHolder;
			// New cells are inflated once and their views cached in a ViewHolder stored as the
			// cell's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_accessory, null);
				viewHolder = new ViewHolder();
				viewHolder.price_Text = (TextView)convertView.findViewById(R.id.text_accessory_Price);
				viewHolder.discountprice_Text = (TextView)convertView.findViewById(R.id.text_accessory_DiscountPrice);
				viewHolder.name_Text = (TextView)convertView.findViewById(R.id.text_accessory_Name);
				viewHolder.plusPrdImage = (ImageView)convertView.findViewById(R.id.image_accessory);
				viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox_Prd);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final InfoPlusPrd infoPlus = mItemList.get(position);
			DecimalFormat df = new DecimalFormat("#,##0");

			viewHolder.price_Text.setText(df.format(infoPlus.m_price) + "원");
			// The original price is shown struck through, next to the discounted price.
			viewHolder.price_Text.setPaintFlags(viewHolder.price_Text.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

			viewHolder.discountprice_Text.setText(df.format(infoPlus.m_discountprice) + "원");
			viewHolder.name_Text.setText(infoPlus.m_strName);

			// The old listener is removed before setChecked, so binding a recycled cell does not
			// fire it and change the cost or the list.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// The checked state comes from prdIdxList, so it survives cell recycling.
			viewHolder.checkBox.setChecked(prdIdxList.contains(infoPlus.m_strNo));
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if( isChecked ){
						// Extras are counted under the accessory total: a product discounted to
						// 3000 adds 3000 to m_lAccessoryCartCost.
						prdIdxList.add(m_vtPlusPrds.get(position).m_strNo);
						m_lAccessoryCartCost += m_vtPlusPrds.get(position).m_discountprice;
					}
					else{
						// Removes one matching idx string from the list.
						prdIdxList.remove(m_vtPlusPrds.get(position).m_strNo);
						m_lAccessoryCartCost -= m_vtPlusPrds.get(position).m_discountprice;
					}

					refreshTotalPrice();
				}
			});

			imageLoader.displayImage(infoPlus.m_listImageUrl, viewHolder.plusPrdImage, options, animateFirstListener);

			return convertView;
		}

	}

	/**
	 * Fades each image in over 500 ms the first time its URL finishes loading. The URL list is
	 * static and synchronized, so a URL already shown, even on an earlier instance of this screen,
	 * appears without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if( loadedImage != null) {
				ImageView imageView = (ImageView)view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if( firstDisplay ){
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Adds the checked extra products to an existing order. It reads the order number and the
	 * joined idx list, posts them to the server, and on success opens InputCarryInfoActivity with
	 * the same order number. It closes the shared dialog left open by TaskCartToOrder.
	 */
	private class TaskPlusToCart extends AsyncTask<Void,Void,Void> {

		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean		m_bIsFailed=false;
		String m_OrderNo = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The idx list is read at this moment, so checks made after the order request started
			// are included.
			String strPrdIdx = getCheckedPlusNo();
			GlobalStat globalStat = (GlobalStat)getApplication();
			m_paramList =new ArrayList<NameValuePair>();
			m_paramList.add(new BasicNameValuePair("OrdNo", m_OrderNo));
			m_paramList.add(new BasicNameValuePair("PrivateKey", globalStat.getSessionKey()));
			m_paramList.add(new BasicNameValuePair("idx", strPrdIdx));
			if( UtilsMe.getUserLoginType(CartListNewActivity.this) == 1) {
				m_paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartListNewActivity.this)));
			}
			try{
				m_paramList.add(new BasicNameValuePair("versionName",Utils.getAppVersionName(CartListNewActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode",String.valueOf(Utils.getAppVersionCode(CartListNewActivity.this))));
			}
			catch(Exception e){
				SMLog.e("DEBUG",e);
			}

			m_bIsFailed =false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				m_strRep = Utils.postHttpSSL_euckr(CartListNewActivity.this, GlobalConst.URL_PLUS_TO_CART,  m_paramList);
			}catch(Exception e)
			{
				e.printStackTrace();
				m_bIsFailed =true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if( m_dlgWait !=null){
				m_dlgWait.dismiss();
			}
			m_dlgWait =null;

			// A request failure finishes the screen, although the order itself already exists on
			// the server.
			if( m_bIsFailed)
			{
				Toast.makeText(CartListNewActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				CartListNewActivity.this.finish();
				return;
			}

			try {
				JSONObject jsonObject  = new JSONObject(m_strRep);
				JSONObject jsonPset = jsonObject.getJSONObject("paramset");

				if( jsonPset.getString("rt").equals("success")) {
					startInputCarryInfoActivity(m_OrderNo);
				}
				else {
					final String strMsg = jsonPset.getString("rtmsg");
					Toast.makeText(CartListNewActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e) {
				SMLog.e("DEBUG",e);
				e.printStackTrace();
				Toast.makeText(CartListNewActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				CartListNewActivity.this.finish();
				return;
			}
		}
	}

	/**
	 * One extra product parsed from a prdinfo entry. A parse failure is only logged, so the object
	 * still exists with whatever fields were read before the error and the rest left at null or 0.
	 */
	private class InfoPlusPrd {
		public String m_strNo;
		public String m_strName;
		public int m_price;
		public int m_discountprice;
		public String m_listImageUrl;
		public String m_detailImageUrl;

		public InfoPlusPrd(JSONObject object) {
			try {
				// idx is stored as a string so it can be compared with the entries in prdIdxList.
				m_strNo = Integer.toString(object.getInt("idx"));
				m_strName = object.getString("prdname");
				m_price = object.getInt("price");
				m_discountprice = object.getInt("discount");
				m_listImageUrl = object.getString("listimg");
				m_detailImageUrl = object.getString("detailimg");
			}
			catch (Exception e) {
				e.printStackTrace();
				SMLog.e("DEBUG",e);
			}
		}
	}

	/**
	 * Parses a book row from server JSON. m_bOk becomes true only after every key has been read,
	 * so any missing key leaves it false. m_nPrintCountOld keeps the loaded count.
	 */
	private class InfoDesignBookCart {
		public String m_strPrdName, m_strBookTitle;
		public int m_nPrintCountOld = 0;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public long m_lPageAddPrice = 0;
		public String m_prdImageUrl = "";
		public String m_strCartno="";
		public boolean m_bOrdcntmdgb = false;
		public String m_strQtyTitle = "";
		public boolean isChecked= true;

		public boolean m_bOk = false;

		public InfoDesignBookCart(JSONObject object ){
			m_bOk =false;
			try{
				m_strPrdName =object.getString("prdname");
				m_strBookTitle = object.getString("booktitle");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");

				m_nPrintCountOld= m_nPrintCount;
				m_strCartno =Integer.toString(object.getInt("cartno"));

				m_lPageAddPrice = object.getLong("addprice");
				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y")?true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");

				m_bOk =true;
			}
			catch(Exception e){
				m_bOk =false;
			}
		}
	}

	/**
	 * Same parse pattern as InfoDesignBookCart; m_bOk is true only when every key is present.
	 */
	private class InfoFlipBookCart {
		public String m_strPrdName, m_strBookTitle;
		public long m_lPageAddPrice = 0;
		public int m_nPrintCountOld = 0;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public String m_strCartno= "";
		public String m_prdImageUrl = "";
		public boolean m_bOrdcntmdgb = false;
		public String m_strQtyTitle = "";
		public boolean isChecked= true;

		public boolean m_bOk = false;

		public InfoFlipBookCart(JSONObject object ){
			m_bOk =false;
			try{
				m_strPrdName =object.getString("prdname");
				m_strBookTitle = object.getString("booktitle");
				m_lPageAddPrice = object.getLong("addprice");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");

				m_nPrintCountOld= m_nPrintCount;
				m_strCartno =Integer.toString(object.getInt("cartno"));

				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y") ? true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");

				m_bOk =true;
			}
			catch(Exception e){
				e.printStackTrace();
				m_bOk =false;
			}
		}
	}

	/**
	 * Photobook row parsed from an albuminfo entry. m_nPrintCountOld keeps the loaded count, which
	 * the quantity dialog uses to cut the count off the title.
	 */
	private class InfoSimpleBookCart {
		public String m_strCalType;
		public String m_strBookTitle, m_strPrdName;
		public int m_nPrintCountOld = 0;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public long m_lPageAddPrice = 0;
		public String m_strCartno= "";
		public String m_prdImageUrl = "";
		public boolean m_bOrdcntmdgb = false;
		public String m_strQtyTitle = "";
		public boolean isChecked= true;

		public boolean m_bOk = false;

		/**
		 * m_bOk is set last, so a missing key such as pageaddprice leaves the row out of the cart.
		 */
		public InfoSimpleBookCart(JSONObject object ){
			m_bOk =false;
			try{
				m_strBookTitle =object.getString("bookname");
				m_strPrdName = object.getString("prdname");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");
				m_lPageAddPrice = object.getLong("pageaddprice");
				m_nPrintCountOld= m_nPrintCount;
				m_strCartno =Integer.toString(object.getInt("cartno"));

				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y") ? true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");

				m_bOk =true;
			}
			catch(Exception e){
				m_bOk =false;
			}
		}
	}

	//frame
	private class InfoFrameCart {
		// 액자
		public String m_strPrdName="", m_strOption="", m_strCartno="";
		/**
		 * Count as loaded, kept unchanged while m_nPrintCount follows quantity edits.
		 */
		public int m_nPrintCountOld = 0;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public String m_prdImageUrl= "";
		public boolean m_bOrdcntmdgb = false;
		public String m_strQtyTitle= "";
		public boolean isChecked= true;

		public boolean m_bOk = false;
		/**
		 * Frame row from a frameinfo entry; cartno is read as an int and kept as a string for
		 * comparisons and joins.
		 */
		public InfoFrameCart(JSONObject object ){
			m_bOk =false;
			try{
				m_strPrdName =object.getString("prdname");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");
				m_nPrintCountOld= m_nPrintCount;
				m_strOption = object.getString("option");
				m_strCartno =Integer.toString(object.getInt("cartno"));

				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y") ? true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");

				m_bOk =true;
			}
			catch(Exception e){
				e.printStackTrace();
				m_bOk =false;
			}
		}
	}

	//accessory
	private class InfoAccessoryCart {
		/**
		 * Accessory row from a shopinfo entry. m_nPrintCountOld keeps the loaded count, whose
		 * digit length the quantity dialog removes from the title.
		 */
		public String m_strPrdName="", m_strOption ="", m_strCartno="";
		public int m_nPrintCountOld = 0;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public String m_prdImageUrl= "";
		public boolean isChecked= true;
		public String m_strQtyTitle= "";
		public boolean m_bOrdcntmdgb = false;

		public boolean m_bOk = false;
		/**
		 * m_bOk is true only after qtytitle, the last key, is read.
		 */
		public InfoAccessoryCart(JSONObject object ){
			m_bOk =false;
			try{
				m_strPrdName =object.getString("prdname");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");
				m_strOption = object.getString("option");
				m_nPrintCountOld= m_nPrintCount;
				m_strCartno =Integer.toString(object.getInt("cartno"));

				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y") ? true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");

				m_bOk =true;
			}
			catch(Exception e){
				m_bOk =false;
			}
		}
	}

	/**
	 * Calendar row from a calendarinfo entry, using calnm as its display name.
	 */
	private class InfoCalendarCart {
		public String m_strCalNm, m_strCalType;
		public int m_nPrintCountOld = 0;
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public String m_strCartno= "";
		public boolean m_bOrdcntmdgb = false;
		public String m_prdImageUrl = "";
		public boolean isChecked= true;
		public String m_strQtyTitle = "";
		public boolean m_bOk = false;
		public InfoCalendarCart(JSONObject object ){

			try{
				// cartno is read first, so a row without a cart number fails before any other
				// field is set.
				m_strCartno =Integer.toString(object.getInt("cartno"));
				m_strCalNm = object.getString("calnm");
				m_strCalType = object.getString("caltype");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");
				m_nPrintCountOld= m_nPrintCount;
				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y")?true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");
				m_bOk =true;
			}
			catch(Exception e){
				m_bOk =false;
			}
		}
	}

	/**
	 * Case row from a phoneinfo entry. It keeps the cart number in m_nCartNumber as a string and
	 * has no stored original count.
	 */
	public class InfoCaseCart {
		public String m_strPrdName = "";
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public String m_nCartNumber = "";
		public String m_prdImageUrl = "";
		public boolean m_bOrdcntmdgb = false;
		public String m_strQtyTitle = "";
		public boolean m_bOk = false;
		public boolean isChecked= true;
		/**
		 * m_bOk starts false and becomes true only once every key has been read.
		 */
		public InfoCaseCart(JSONObject object ){
			m_bOk =false;
			try{
				m_strPrdName =object.getString("prdname");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");
				m_nCartNumber =Integer.toString(object.getInt("cartno"));

				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y") ? true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");

				m_bOk =true;
			}
			catch(Exception e){
				m_bOk =false;
			}
		}
	}

	/**
	 * Goods row from a goodsinfo entry, with the same fields and key set as InfoCaseCart.
	 */
	public class InfoGoodsCart {
		/*장바구니리스트를 위한 요소들*/
		public String m_strPrdName = "";
		public int m_nPrintCount = 0;
		public long m_lPriceUnit = 0, m_lPriceSum = 0;
		public String m_nCartNumber = "";
		public String m_prdImageUrl = "";
		public boolean m_bOrdcntmdgb = false;
		public String m_strQtyTitle = "";
		public boolean m_bOk = false;
		public boolean isChecked= true;

		/**
		 * The cart number is kept as a string so it can be compared with split delete lists and
		 * used as a cartListViews key.
		 */
		public InfoGoodsCart(JSONObject object ){
			m_bOk =false;
			try{
				m_strPrdName =object.getString("prdname");
				m_lPriceUnit = object.getLong("cost");
				m_nPrintCount = object.getInt("ordcnt");
				m_lPriceSum = object.getLong("price");
				m_nCartNumber = Integer.toString(object.getInt("cartno"));
				m_bOrdcntmdgb = object.getString("ordcntmdgb").equals("Y") ? true:false;
				m_prdImageUrl= object.getString("prdimg");
				m_strQtyTitle = object.getString("qtytitle");

				m_bOk =true;
			}
			catch(Exception e){
				m_bOk =false;
			}
		}
	}
}
