/*
 * Fetches the items of one cart entry or one order line from the server and lists each with
 * thumbnail, count, unit price and total. onCreate reads the intent extras into fields, then
 * starts TaskGetPrintOrderDetail, whose onPreExecute builds the request on the UI thread,
 * doInBackground posts it, and onPostExecute parses the "paramset" reply into InfoPrint objects
 * that fill m_vtPrintInfos. ItemAdapter renders that list through the shared ImageLoader with the
 * options built in onCreate, and AnimateFirstDisplayListener fades each image in the first time
 * its URL is shown. m_nFromWhere picks the request parameters and endpoint, while m_nKeyType picks
 * which JSON keys each item is read from.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartDetailPrintActivity extends BaseActivity
{
	/**
	 * Filled only in onPostExecute, and only with items whose m_bOk is true; the adapter shows
	 * this same list object.
	 */
	ArrayList<InfoPrint> m_vtPrintInfos;
	ItemAdapter m_adapterItem;
	DisplayImageOptions options;
	String m_strCartSeq, m_strOrderId;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both default to -1 when the extra is missing; when m_nFromWhere matches neither cart list
	 * nor order detail, no request is posted.
	 */
	int m_nKeyType, m_nFromWhere;
	/**
	 * Sent as "Idx" only for order-detail requests.
	 */
	int m_nIdx;
    public int m_prdCount = 0;
    /**
     * Set from the reply's "prdcnt", "groupcode" and "category" when "rt" is "success".
     */
    public String m_GroupCode = "", m_Category = "";

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_print_cart_detail );
		SMLog.e("DEBUG", "CartDetailPrintActivity");

		// key_del_seq is sent as CartNo for cart-list requests, key_order_id as OrderId for
		// order-detail ones.
		m_strCartSeq = getIntent().getStringExtra( "key_del_seq" );
		m_strOrderId = getIntent().getStringExtra( "key_order_id" );
		m_nFromWhere = getIntent().getIntExtra( "key_from_where", -1 );
		m_nKeyType = getIntent().getIntExtra( "key_type", -1 );
		m_nIdx = getIntent().getIntExtra( "key_idx", -1 );

		findViewById( R.id.imgBtnBack ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v )
			{
				finish();
			}
		} );
		if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL)
            ((TextView) findViewById( R.id.txtPrice )).setText( "주문내역 자세히보기" );

        // Created before the task starts so onPostExecute always has a list to add to.
        m_vtPrintInfos = new ArrayList<InfoPrint>();

		// Async Get Detail Infos
		(new TaskGetPrintOrderDetail()).execute();

		// Although built after execute(), options is set before any row is drawn, because
		// onPostExecute, which creates the adapter, runs on the UI thread only after onCreate
		// returns.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
	}

	/**
	 * One parsed element of "prdinfo"; the constructor reads the enclosing activity's m_nKeyType,
	 * so every item on one screen is parsed by the same scheme.
	 */
	public class InfoPrint
	{
		public InfoPrint( JSONObject objInfo )
		{
            // A missing key before m_bOk is set throws into the catch and leaves it false, so the
            // item is dropped; key types other than 0, 3, 4 and 5 also leave it false.
            m_bOk = false;
            try
            {
                if (m_nKeyType == 0) {
                    m_strPrdName = objInfo.getString( "prdname" );
                    m_nPrintCount = objInfo.getInt( "ordcnt" );
                    m_lPriceSum = objInfo.getInt( "ordprice" );
                    m_strImgUrl = objInfo.getString( "pic" );
                    m_strOriImgUrl = objInfo.getString( "pic" );
                    m_SizeInfo = objInfo.getString( "opt" );
                    m_bOk = true;

                    // m_bOk is already true here, so a missing "gloss", "option", "border" or
                    // "retouch" key still keeps the item, with the unread fields left at their
                    // empty defaults.
                    m_Gloss = objInfo.getString( "gloss" );
                    // m_printGB is not assigned in this constructor, so it still holds its initial
                    // empty string here and the else branch runs.
                    if (m_printGB.equals( "I" ) || m_printGB.equals( "S" ) || m_printGB.equals( "P" ) || m_printGB.equals( "C" )) {
                        m_bOk = true;
                    } else {
                        m_Option = objInfo.getString( "option" );
                        m_Border = objInfo.getString( "border" );
                        m_Retouch = objInfo.getString( "retouch" );
                        m_bOk = true;
                    }
                }
                else if( m_nKeyType == 5 || m_nKeyType == 3)
                {
                    m_Option = objInfo.getString( "opt" );
                    m_nPrintCount = objInfo.getInt( "ordcnt" );
                    m_strPrdName = objInfo.getString( "prdname" );
                    m_lPriceSum = objInfo.getInt( "ordprice" );
                    m_strImgUrl = objInfo.getString( "pic" );
                    m_strOriImgUrl = objInfo.getString( "pic" );

                    m_bOk = true;
                }
                else if(m_nKeyType == 4)
                {
					
					// Key type 4 items carry no option or price; each counts as a single print
					// named by "monthnm".
					m_Option = "";
					m_nPrintCount = 1;
					m_strPrdName = objInfo.getString("monthnm");
					m_lPriceSum = 0;
					m_strImgUrl = objInfo.getString("pic");
					m_strOriImgUrl = objInfo.getString("pic");

					m_bOk = true;
                }

				
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

		}

		/**
		 * For key type 0 the label is the kind from m_printGB, a suffix for gloss "Y" or "N", then
		 * the size in brackets: with empty m_printGB, gloss "Y" and size "4x6" it yields "
		 * 유광[4x6]"; key types 3 and 5 give the product name and any other type an empty string.
		 */
		public String getTitle()
		{
			String strRet = "";
			if( m_nKeyType == 0 )
			{
				if (m_printGB.equals("G"))
					strRet += "일반인화";
				else if (m_printGB.equals("I"))
					strRet += "증명사진인화";
				else if (m_printGB.equals("S"))
					strRet += "스퀘어";
				else if (m_printGB.equals("P"))
					strRet += "폴라로이드";
				else if (m_printGB.equals("T"))
					strRet += "스티커";
				else if (m_printGB.equals("C"))
					strRet += "콜라주";
				else if (m_printGB.equals("F"))
					strRet += "기프트팩";
				else if (m_printGB.equals("D"))
					strRet += "달력";


				if( m_Gloss.equals( "Y" ) )
					strRet += "  유광";
				else
				{
					// The matte suffix depends on the gloss value being "N".
					if( m_Gloss.equals( "N" ) )
						strRet += "  무광";
				}

				if( !m_SizeInfo.equals( "" ) )
				{
					strRet += "[" + m_SizeInfo + "]";
				}


			}
            else if( m_nKeyType == 5 || m_nKeyType == 3 )
            {
                strRet = m_strPrdName;
            }
			return strRet;
		}

		/**
		 * Reset to false at the start of the constructor and set only after the required keys for
		 * the key type have been read.
		 */
		public boolean m_bOk;

		public boolean isChecked = true;

		// 일   반
		public String m_printGB = "";
		public String m_SizeInfo = "";

		public String m_Option = "";	// 옵션
		public String m_Gloss  = "";	// 유광
		public String m_Border = "";	// 테두리
		public String m_Retouch = "";   // 리터치

		public int m_nPrintCount = 0;
		/**
		 * Declared long but filled from getInt, so the reply's "ordprice" has to fit an int.
		 */
		public long m_lPriceSum = 0;
		public String m_strImgUrl = "", m_strOriImgUrl = "";

		public String m_strPrdName = "";
	}

	private class TaskGetPrintOrderDetail extends AsyncTask< Void, Void, Void >
	{
		List< NameValuePair > m_paramList;
		ProgressDialog m_dlgWait;
		String m_strRep;
		/**
		 * Set only when the post throws; a server-side error reply leaves it false and is handled
		 * through "rt".
		 */
		boolean m_bIsFailed = false;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if( m_dlgWait != null )
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = new ProgressDialog( CartDetailPrintActivity.this, ProgressDialog.THEME_HOLO_LIGHT);	// THEME_HOLO_LIGHT==3
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			// Not cancelable, so the wait state lasts until onPostExecute dismisses it.
			m_dlgWait.setCancelable( false );
			m_dlgWait.show();

			GlobalStat app = ((GlobalStat)getApplication());

			m_paramList = new ArrayList<NameValuePair>();
			// The session key goes on every request; UserId is added only when the login type is
			// 1.
			m_paramList.add( new BasicNameValuePair( "PrivateKey", app.getSessionKey() ) );
			if( m_nFromWhere == GlobalConst.WHERE_CART_LIST )
			{
				m_paramList.add( new BasicNameValuePair( "CartNo", m_strCartSeq ) );
				if( UtilsMe.getUserLoginType( CartDetailPrintActivity.this ) == 1 )
					m_paramList.add( new BasicNameValuePair( "UserId", UtilsMe.getUserID( CartDetailPrintActivity.this ) ) );
			}
			else if( m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL )
			{
				if( UtilsMe.getUserLoginType( CartDetailPrintActivity.this ) == 1 )
					m_paramList.add( new BasicNameValuePair( "UserId", UtilsMe.getUserID( CartDetailPrintActivity.this ) ) );

				m_paramList.add( new BasicNameValuePair( "OrderId", m_strOrderId ) );
				m_paramList.add( new BasicNameValuePair( "Idx", String.valueOf( m_nIdx ) ) );
			}

			// 앱버전 표시
			try {
				m_paramList.add( new BasicNameValuePair( "versionName", Utils.getAppVersionName(CartDetailPrintActivity.this)) );
                m_paramList.add( new BasicNameValuePair( "versionCode", String.valueOf(Utils.getAppVersionCode(CartDetailPrintActivity.this))) );
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

            m_bIsFailed = false;

		}

		@Override
		protected Void doInBackground( Void... params )
		{
			try
			{
				if( m_nFromWhere == GlobalConst.WHERE_CART_LIST )
				{
					// Both branches send the same m_paramList to different URLs; the raw text is
					// parsed later in onPostExecute.
					m_strRep = Utils.postHttpSSL_euckr( CartDetailPrintActivity.this, GlobalConst.URL_CART_DETAIL, m_paramList );
				}
				else if( m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL )
				{
					m_strRep = Utils.postHttpSSL_euckr( CartDetailPrintActivity.this, GlobalConst.URL_ORDER_DETAIL_MORE, m_paramList );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute( Void aVoid )
		{
			super.onPostExecute( aVoid );
			// Dismissed before any result handling, so the dialog is gone on every exit path,
			// including the finish() calls below.
			if( m_dlgWait != null )
			{
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

            if( m_bIsFailed == true )
            {
                // A network failure closes the screen after the toast rather than leaving an empty
                // list.
                Toast.makeText( getApplicationContext(), R.string.msg_err_request, Toast.LENGTH_SHORT ).show();
                finish();
                return;
            }
            try
			{
				Log.d("DDD", m_strRep);
				// Expected shape is {"paramset": {"rt", "prdcnt", "groupcode", "category",
				// "prdinfo": [...]}}, with "rtmsg" on failure; any parse error jumps to the catch,
				// which closes the screen.
				JSONObject object = new JSONObject( m_strRep );
				object = object.getJSONObject( "paramset" );
                String rt = object.getString( "rt" );

                if ( rt.equals( "success" ))
                {
                    m_prdCount = object.getInt("prdcnt");
                    m_GroupCode = object.getString("groupcode");
                    m_Category = object.getString("category");

                    JSONArray jsonObject = object.getJSONArray("prdinfo");
                    int nLen = jsonObject.length();


                    for (int i = 0; i < nLen; i++) {
                        JSONObject infoprint_ = jsonObject.getJSONObject(i);
                        InfoPrint infoPrint_ = new InfoPrint(infoprint_);

                        // Items whose parse failed are skipped, so the list can be shorter than
                        // "prdinfo".
                        if (infoPrint_.m_bOk)
                            m_vtPrintInfos.add(infoPrint_);
                    }

                    m_adapterItem = new ItemAdapter(CartDetailPrintActivity.this, m_vtPrintInfos);

                    ListView lv_ = (ListView) findViewById(R.id.listPrintShow);
                    lv_.setAdapter(m_adapterItem);
                    // Row taps do nothing.
                    lv_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
                        }
                    });
                    m_adapterItem.notifyDataSetChanged();
                }
                else
                {
                    // A server-reported failure shows its message but, unlike the error paths,
                    // keeps the screen open with an empty list.
                    String rtmsg = object.getString( "rtmsg" );
                    Toast.makeText(CartDetailPrintActivity.this, rtmsg, Toast.LENGTH_SHORT).show();
                }
			}
			catch( Exception e )
			{
				e.printStackTrace();
				Toast.makeText( getApplicationContext(), R.string.msg_err_response, Toast.LENGTH_SHORT ).show();
				finish();
				return;
			}

		}
	}

	/**
	 * Holds a row's views in its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder
	{
		public TextView txtCount;
        public TextView txtCost;
        public TextView txtPrice;
		public TextView txtSize;
		public ImageView imgPhoto;
		public ImageView imgLine;
	}

	/**
	 * Passes resource id 0 to super because getView inflates its own row layout.
	 */
	class ItemAdapter extends ArrayAdapter< InfoPrint >
	{
		private ArrayList< InfoPrint > mItemList;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ItemAdapter( Context context, ArrayList< InfoPrint > objects )
		{
			super( context, 0, objects );
			// Same list object the activity passed in, m_vtPrintInfos.
			mItemList = objects;
		}

		@Override
		public View getView( final int position, View view, final ViewGroup parent )
		{
			final ViewHolder holder;
			if( view == null )
			{
				view = getLayoutInflater().inflate( R.layout.item_cart_detailshow_print, parent, false );
				holder = new ViewHolder();
				holder.txtSize = (TextView) view.findViewById(R.id.txtSize);
				holder.txtCount = (TextView) view.findViewById(R.id.txtCount);
                holder.txtCost = (TextView) view.findViewById(R.id.txtCost);
                holder.txtPrice = (TextView) view.findViewById(R.id.txtPrice);
                holder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
                holder.imgLine = (ImageView) view.findViewById(R.id.imgLine);

				view.setTag( holder );
			}
			else
				holder = (ViewHolder) view.getTag();

			try
			{
				final InfoPrint infoPrint = mItemList.get( position );
				holder.txtSize.setText(infoPrint.m_strPrdName.replace("_", " "));
				holder.txtCount.setText(String.valueOf(infoPrint.m_nPrintCount));
                holder.txtCost.setText(String.valueOf(infoPrint.m_lPriceSum));
                // Total is unit price times count, computed as long: ordprice 300 with ordcnt 4
                // shows 300 and 1200.
                holder.txtPrice.setText(String.valueOf(infoPrint.m_lPriceSum * infoPrint.m_nPrintCount));
                imageLoader.displayImage( infoPrint.m_strImgUrl, holder.imgPhoto, options, animateFirstListener );

                // The separator is hidden on the last row only; the else branch restores it
                // because a recycled view may have been the last row before.
                if(position == mItemList.size() - 1){
                    holder.imgLine.setVisibility(View.INVISIBLE);
                }else{
                    holder.imgLine.setVisibility(View.VISIBLE);
                }

			}
			catch( Exception e )
			{
				// A row that throws is still returned, possibly partly filled, so one bad item
				// does not stop the list.
				e.printStackTrace();
			}

			return view;
		}

	}

	/**
	 * Fades an image in over 500 ms the first time its URL finishes loading.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Static, so the URLs already shown are shared by every listener in the process and never
		 * removed; contains scans the whole list.
		 */
		static final List< String > displayedImages = Collections.synchronizedList( new LinkedList< String >() );

		@Override
		public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
		{
			if( loadedImage != null )
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains( imageUri );
				if( firstDisplay )
				{
					FadeInBitmapDisplayer.animate( imageView, 500 );
					displayedImages.add( imageUri );
				}
			}
		}
	}

}
