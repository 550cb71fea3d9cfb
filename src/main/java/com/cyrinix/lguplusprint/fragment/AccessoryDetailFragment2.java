/*
 * Shows the reviews of one product. m_nPidx and m_category must be set before the view is created.
 * onCreateView binds a ReviewAdapter to the empty m_vtReview list and starts TaskGetFeedback,
 * which posts the product, category, session key and user ID to the review list URL off the main
 * thread. When the reply's paramset reports success, each review entry becomes a ReviewItem with
 * its user ID masked, entries that fail to parse are dropped, and the adapter is told to redraw.
 * Request and reply errors are reported with a toast.
 */
package com.cyrinix.lguplusprint.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;
import com.cyrinix.lguplusprint.info.QuestionWriteActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccessoryDetailFragment2 extends Fragment {

	public ReviewAdapter adapter;
	
	public int m_nPidx;
	public int m_category;
	
	public ArrayList<ReviewItem> m_vtReview;
	/**
	 * One review parsed from a reply entry; m_bOk stays false when any field is missing or of the
	 * wrong type, and such items are not added to the list.
	 */
	private class ReviewItem
	{
		public int m_rIdx		= 0;
		public String m_strTitle = "";
		public String m_userId	= "";
		public String m_regDay	= "";
		public String m_strContent	= "";
		public boolean m_bOk		= false;
		
		public ReviewItem( JSONObject obj )
		{
			try
			{
				this.m_rIdx		= obj.getInt( "ridx" );
				this.m_strTitle	= obj.getString( "catenm" );
				String userId	= obj.getString( "userid" );
				String userId1 = "";
				// pos marks where masking stops: the index of '@', or the full length when there
				// is none.
				int pos = userId.indexOf("@");
				if( pos < 0 )
					pos = userId.length();
				// mask the part of the user id before '@' (the whole id when it has none)
				if( pos <= 3 )
				{
					for(int i = 0;i < pos;i ++ )
						userId1 += "x";
				}
				else
				{
					for( int i = 3;i < pos;i ++ )
						userId1 += "x";
				}
				
				this.m_userId = userId.substring( 0, pos <= 3 ? 0 : 3 ) + userId1 + userId.substring( pos );
				this.m_regDay	= obj.getString( "regday" );
				this.m_strContent	= obj.getString( "content" );
				this.m_bOk = true;
			}
			catch( Exception ex )
			{
				this.m_bOk = false;
				ex.printStackTrace();
			}
		}
	}
	
	Activity parentActivity;

	LinearLayout dividerLayout;
	TextView textDescription;
	
	/**
	 * Fetches the review list. onPreExecute and onPostExecute run on the main thread, while
	 * doInBackground only performs the request and records failure in m_bIsFailed.
	 */
	private class TaskGetFeedback extends AsyncTask< Void, Void, Void >
	{
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		boolean m_bIsFailed = false;
		String m_strRep;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Any dialog from a previous run is dismissed before a new one is shown; the new one
			// cannot be cancelled, so it stays until onPostExecute.
			if( m_dlgWait != null )
				m_dlgWait.dismiss();
			m_dlgWait = new ProgressDialog( parentActivity, 3 );
			m_dlgWait.setTitle( "" );
			m_dlgWait.setMessage( "잠시만 기다려주세요.." );
			m_dlgWait.setCancelable( false );
			m_dlgWait.show();
			
			GlobalStat app = ( GlobalStat )parentActivity.getApplication();
			m_paramList = new ArrayList< NameValuePair >();
			m_paramList.add( new BasicNameValuePair( "PIdx", String.valueOf( AccessoryDetailFragment2.this.m_nPidx ) ) );
			// The request carries the session key from GlobalStat and the stored user ID alongside
			// the product index and category.
			m_paramList.add( new BasicNameValuePair( "PrivateKey", app.getSessionKey() ) );
			m_paramList.add( new BasicNameValuePair( "UserId", UtilsMe.getUserID( parentActivity ) ) );
			m_paramList.add( new BasicNameValuePair( "Category", String.valueOf( AccessoryDetailFragment2.this.m_category ) ) );
			
			m_bIsFailed = false;
		}
		@Override
		protected Void doInBackground( Void... params )
		{
			try
			{
				// Any exception leaves m_strRep unset and sets m_bIsFailed, which onPostExecute
				// turns into msg_err_request.
				m_strRep = Utils.postHttpSSL_euckr( parentActivity, com.cyrinix.lguplusprint.GlobalConst.URL_REVIEW_LIST, m_paramList );
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}
		@Override
		protected void onPostExecute( Void result )
		{
			super.onPostExecute( result );
			
			if( m_dlgWait != null )
				m_dlgWait.dismiss();
			m_dlgWait = null;
			
			if( m_bIsFailed )
			{
				Toast.makeText( parentActivity, R.string.msg_err_request, Toast.LENGTH_SHORT ).show();
				return;
			}
			
			try
			{
				JSONObject jret = new JSONObject( m_strRep );
				JSONObject jparam = jret.getJSONObject( "paramset" );
				String rt = jparam.getString( "rt" );
				// Any rt other than success ends here silently, leaving the list as it was.
				if( rt.equals( "success" ) )
				{
					int reviewcnt = jparam.getInt( "reviewcnt" );	// 리뷰개수
					if( reviewcnt != 0 )
					{
						JSONArray jrev = jparam.getJSONArray( "reviewinfo" );
						
						// The loop runs reviewcnt times rather than over the array's length; if
						// reviewinfo holds fewer entries, getJSONObject throws and the catch below
						// shows msg_err_response.
						for( int i = 0;i < reviewcnt;i ++ )
						{
							ReviewItem itemReview = new ReviewItem( jrev.getJSONObject( i ) );
							if( itemReview.m_bOk )
								AccessoryDetailFragment2.this.m_vtReview.add( itemReview );
						}
						
						// Called once after all items are added, so the list redraws with the
						// whole batch.
						adapter.notifyDataSetChanged();
					}
				}
			}
			catch( Exception ex )
			{
				ex.printStackTrace();
				Toast.makeText( parentActivity, R.string.msg_err_response, Toast.LENGTH_SHORT ).show();
				return;
			}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View prdReview =  inflater.inflate(R.layout.fragment_accessory_detail2, container, false);
		
		parentActivity = getActivity(); 
		
		ListView reviewList = (ListView)prdReview.findViewById( R.id.reviewList );
		
		this.textDescription = (TextView)prdReview.findViewById(R.id.text_description);
		this.dividerLayout = (LinearLayout)prdReview.findViewById(R.id.dividerlayout);

		reviewList.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the parent from intercepting touches so the list scrolls by itself;
				// returning false lets the ListView process the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}});
		
		textDescription.setVisibility(View.GONE);
		dividerLayout.setVisibility(View.GONE);		// 없는걸로
		
		// The adapter keeps this same list object, so items added to m_vtReview later appear after
		// notifyDataSetChanged.
		m_vtReview = new ArrayList< ReviewItem >();
		adapter = new ReviewAdapter( parentActivity, m_vtReview );
		reviewList.setAdapter( adapter );
		// Each call of onCreateView starts a new request on a fresh list.
		new TaskGetFeedback().execute();
		
		return prdReview;
	}
	
	
	
	private void startQuestionWriteActivity()
	{
	    Intent intent = new Intent(parentActivity, QuestionWriteActivity.class);
	    parentActivity.overridePendingTransition(0, 0);
	    startActivity(intent);
	}

	
	private class ReviewAdapter extends ArrayAdapter<ReviewItem> {

		private ArrayList<ReviewItem> mItemList;

		public ReviewAdapter( Context context, ArrayList<ReviewItem> objects) {
			super(context, 0, objects);
			mItemList = objects;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent ) {
			ViewHolder holder;

			// Rows are inflated only when no recycled view is given; a recycled view carries its
			// ViewHolder in the tag, which avoids repeated findViewById lookups.
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_review_list, null);

				holder = new ViewHolder();
				holder.title_Text = ((TextView)view.findViewById( R.id.text_review_title ));
				holder.content_Text = ((TextView)view.findViewById( R.id.text_review_content ));
				
				view.setTag( holder );
			} else {
				holder = (ViewHolder)view.getTag();
			}
			
			ReviewItem item = mItemList.get( position );
			holder.title_Text.setText( item.m_strTitle );
			String strDesc = item.m_regDay + " | " + item.m_userId;
			if( item.m_strContent.length() > 0 )
				strDesc += "\n" + item.m_strContent;
			holder.content_Text.setText( strDesc );
			
			return view;
		}
	}

	/**
	 * Static, so it holds no reference to the fragment; each inflated row view keeps one in its
	 * tag.
	 */
	private static class ViewHolder {
		public TextView title_Text;
		public TextView content_Text;
	}

	
}
