/*
 * Lists the pages of a photobook item from the cart or from an order. onCreate reads the intent
 * extras, attaches ItemAdapter to m_vtPhotoBookInfos and starts TaskCartDetail. The task shows a
 * wait dialog and builds POST parameters. It posts to the cart-detail or order-detail URL
 * according to m_nFromWhere, then turns paramset.prdinfo into InfoPhotoBook entries and refreshes
 * the list. Row labels come from InfoPhotoBook.getTitle, with getPageText as the fallback when the
 * title is empty.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

// 장바구니 상세정보(포토북)
public class CartDetailAlbumActivity extends BaseActivity {


	/**
	 * Parses one prdinfo element of one of two shapes. One has covergb, prologuegb and epiloguegb
	 * flags; the other has typenm and imgnum. m_bOk is true only if every read succeeds, and the
	 * task drops entries where it is false.
	 */
	public class InfoPhotoBook {
		public int m_pageNumber;
		public String m_strSize;
		public String m_imageUrl;
		public String m_imageOriUrl;
		public int m_imageNumber;
		public String m_typeName;
		public String m_strCoverGB;
		public String m_strPrologueGB;
		public String m_strEpilogueGB;
		public boolean m_bOk;

		public InfoPhotoBook(JSONObject jobj) {
			m_pageNumber = 0;
			m_strSize = "";
			m_imageUrl = "";
			m_imageOriUrl = "";
			m_imageNumber = 0;
			m_typeName = "";
			m_strCoverGB = null;
			m_strPrologueGB = null;
			m_strEpilogueGB = null;

			m_bOk = false;
			try {
				m_pageNumber = jobj.getInt("pagenum");
				// timg is preferred over pic, and both image fields get the same value.
				if (jobj.has("timg")) {
					m_imageUrl = jobj.getString("timg");
					m_imageOriUrl = jobj.getString("timg");
				} else {
					m_imageUrl = jobj.getString("pic");
					m_imageOriUrl = jobj.getString("pic");
				}
				m_strSize = jobj.getString("size");

				// The presence of covergb picks the shape. If covergb is there but prologuegb or
				// epiloguegb is missing, getString throws and the entry is dropped, so kept
				// entries have all three flags set together.
				if (jobj.has("covergb")) {
					m_strCoverGB = jobj.getString("covergb");
					m_strPrologueGB = jobj.getString("prologuegb");
					m_strEpilogueGB = jobj.getString("epiloguegb");
				} else {
					m_typeName = jobj.getString("typenm");
					m_imageNumber = jobj.getInt("imgnum");
				}

				m_bOk = true;
			} catch (Exception er) {
				m_bOk = false;
				er.printStackTrace();
			}
		}

		/**
		 * In the flag shape, cover, prologue and epilogue win in that order; otherwise the title
		 * is pagenum minus 2, so pagenum 5 gives "3". In the typenm shape, "내지" becomes an empty
		 * title, which makes the adapter fall back to getPageText.
		 */
		public String getTitle() {

			String strTitle = "";

			if (m_strCoverGB != null) {
				if (m_strCoverGB.equals("Y")) {
					strTitle = "커버";
				} else if (m_strPrologueGB.equals("Y")) {
					strTitle = "프롤로그";
				} else if (m_strEpilogueGB.equals("Y")) {
					strTitle = "에필로그";
				} else {
					strTitle = String.valueOf(m_pageNumber - 2);
				}
			} else {
				strTitle = m_typeName;
				if (strTitle.equals("내지")) {
					strTitle = "";
				}
			}

			return strTitle;
		}
	}

	/**
	 * Keeps a row's child views in its tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public TextView txtPage;
		public TextView txtSize;
		public ImageView imgPhoto;
		public ImageView imgLine;
	}

	class ItemAdapter extends ArrayAdapter<InfoPhotoBook> {

		private ArrayList<InfoPhotoBook> mItemList;
		/**
		 * One listener per adapter, but the set of shown URIs is static, so each image fades in
		 * only once per process.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		public ItemAdapter(Context context, ArrayList<InfoPhotoBook> objArr) {
			super(context, 0, objArr);

			mItemList = objArr;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View item = convertView;
			ViewHolder holder = null;

			if (item == null) {
				item = LayoutInflater.from(getContext()).inflate(R.layout.item_cart_detailshow_album, null);

				holder = new ViewHolder();
				holder.txtPage = (TextView)item.findViewById(R.id.txtPage);
				holder.txtSize = (TextView)item.findViewById(R.id.txtSize);
				holder.imgPhoto = (ImageView)item.findViewById(R.id.imgPhoto);
				holder.imgLine = (ImageView)item.findViewById(R.id.imgLine);

				item.setTag(holder);
			} else {
				holder = (ViewHolder)item.getTag();
			}

			// On an exception the error is printed and the row is returned with its views as they
			// were.
			try {
				InfoPhotoBook objItem = mItemList.get(position);

				// An empty title means an ordinary inner page, which is labelled by its position
				// through getPageText.
				if (objItem.getTitle().equals("")) {
					holder.txtPage.setText(getPageText(position));
				} else {
					holder.txtPage.setText(objItem.getTitle());
				}
				holder.txtSize.setText(objItem.m_strSize);

				imageLoader.displayImage(objItem.m_imageUrl, holder.imgPhoto, options, animateFirstListener);
				holder.imgLine.setVisibility(View.VISIBLE);
			} catch (Exception er) {
				er.printStackTrace();
			}

			return item;
		}
	}

	/**
	 * Shared with TaskCartDetail: onPreExecute dismisses any open dialog before making a new one,
	 * and onPostExecute dismisses it and sets it to null.
	 */
	ProgressDialog m_dlgWait = null;
	String m_strSeqNo = null;
	String m_strOrderId;
	ItemAdapter m_adapterItem;
	ArrayList<InfoPhotoBook> m_vtPhotoBookInfos;

	/**
	 * m_nFromWhere picks both the parameters and the URL. If the extra is missing it defaults to
	 * -1, so no request is posted, m_strRep stays "", parsing fails and the activity shows the
	 * response error and finishes.
	 */
	int m_nFromWhere;
	int m_nKeyType;
	int m_nIdx;

	DisplayImageOptions options;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_designbook_cart_detail);

		SMLog.e("DEBUG", "CartDetailAlbumActivity");
		m_strSeqNo = getIntent().getStringExtra("key_del_seq");
		m_strOrderId = getIntent().getStringExtra("key_order_id");
		m_nFromWhere = getIntent().getIntExtra("key_from_where", -1);
		m_nKeyType = getIntent().getIntExtra("key_type", -1);
		m_nIdx = getIntent().getIntExtra("key_idx", -1);

		// Memory and disk caching for the displayImage calls in ItemAdapter.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		m_vtPhotoBookInfos = new ArrayList<InfoPhotoBook>();

		m_adapterItem = new ItemAdapter(this, m_vtPhotoBookInfos);
		ListView lstAlbum = (ListView)findViewById(R.id.list_album_detail);
		lstAlbum.setAdapter(m_adapterItem);
		lstAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// Started after the adapter is attached, so notifyDataSetChanged in onPostExecute updates
		// the visible list.
		new TaskCartDetail().execute();

		setGoogleAnalytics("장바구니 상세정보(포토북)");
	}

	/**
	 * The first and last entries always show the plain page number. A middle entry whose page
	 * number matches a neighbour gets "-n", where n is 1 plus the earlier entries with the same
	 * number and an empty title. For page numbers [1,4,4,4,9] with empty titles, indexes 1 to 3
	 * read "4-1", "4-2" and "4-3". The early return keeps nIdx-1 and nIdx+1 in range.
	 */
	private String getPageText(int nIdx) {

		InfoPhotoBook objItem = m_vtPhotoBookInfos.get(nIdx);

		String strPageText = String.valueOf(objItem.m_pageNumber);

		if (nIdx == 0 || nIdx == m_vtPhotoBookInfos.size() - 1) {
			return strPageText;
		}

		if (objItem.m_pageNumber == m_vtPhotoBookInfos.get(nIdx + 1).m_pageNumber ||
			objItem.m_pageNumber == m_vtPhotoBookInfos.get(nIdx - 1).m_pageNumber) {

			strPageText += "-";

			int nCount = 1;
			for (int i=0; i<nIdx; i++) {
				if (m_vtPhotoBookInfos.get(i).m_pageNumber == objItem.m_pageNumber &&
						m_vtPhotoBookInfos.get(i).getTitle().equals("")) {
					nCount ++;
				}
			}

			strPageText += String.valueOf(nCount);
		}

		return strPageText;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Records the URI after the first fade, so later loads of the same URI show
				// without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private class TaskCartDetail extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts empty, so if no request is sent, the later JSON parse fails.
		 */
		String m_strRep = "";
		boolean m_bIsFailProc = false;

		List<NameValuePair> paramList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			m_dlgWait = new ProgressDialog(CartDetailAlbumActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			GlobalStat stat = (GlobalStat)getApplication();

			paramList = new ArrayList<NameValuePair>();
			paramList.add(new BasicNameValuePair("PrivateKey", stat.getSessionKey()));
			// Cart requests send CartNo and order requests send OrderId and Idx; in both cases,
			// login type 1 also adds UserId and UserKey.
			if (m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
				paramList.add(new BasicNameValuePair("CartNo", m_strSeqNo));
				if (UtilsMe.getUserLoginType(CartDetailAlbumActivity.this) == 1) {
					paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailAlbumActivity.this)));
					paramList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(CartDetailAlbumActivity.this)));
				}
			} else if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
				paramList.add(new BasicNameValuePair("OrderId", m_strOrderId));
				paramList.add(new BasicNameValuePair("Idx", String.valueOf(m_nIdx)));
				if (UtilsMe.getUserLoginType(CartDetailAlbumActivity.this) == 1) {
					paramList.add(new BasicNameValuePair("UserId", UtilsMe.getUserID(CartDetailAlbumActivity.this)));
					paramList.add(new BasicNameValuePair("UserKey", UtilsMe.getUserKey(CartDetailAlbumActivity.this)));
				}
			}

			// If the version lookup fails, the request is still sent without those parameters, or
			// with only the ones added before the failure.
			try {
				paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(CartDetailAlbumActivity.this)));
				paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(CartDetailAlbumActivity.this))));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}

			m_bIsFailProc = false;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Only the network call runs off the main thread; the dialog, toasts and list
				// changes are left to onPostExecute.
				if (m_nFromWhere == GlobalConst.WHERE_CART_LIST) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailAlbumActivity.this,
							GlobalConst.URL_CART_DETAIL, paramList);
				} else if (m_nFromWhere == GlobalConst.WHERE_ORDER_DETAIL) {
					m_strRep = Utils.postHttpSSL_euckr(CartDetailAlbumActivity.this,
							GlobalConst.URL_ORDER_DETAIL_MORE, paramList);
				}
			} catch (Exception e) {
				// getLocalizedMessage can be null, so it is wrapped with String.valueOf before
				// logging.
				Log.e("error", String.valueOf(e.getLocalizedMessage()));
				m_bIsFailProc = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			// Cleared so that the next onPreExecute does not dismiss this dialog again.
			m_dlgWait = null;

			if (m_bIsFailProc) {
				Toast.makeText(CartDetailAlbumActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Expects {"paramset":{"rt":...}}; "success" comes with a prdinfo array, and
					// any other rt comes with the message shown in rtmsg.
					JSONObject jobjRep = new JSONObject(m_strRep);
					JSONObject jobjParam = jobjRep.getJSONObject("paramset");
					String strRt = jobjParam.getString("rt");
					if (strRt.equals("success")) {

						// The list is cleared before the loop. If prdinfo is missing or an element
						// fails to load, the entries added so far stay and the adapter is still
						// notified.
						try {
							JSONArray jarrayOption = jobjParam.getJSONArray("prdinfo");

							m_vtPhotoBookInfos.clear();

							for (int i=0; i<jarrayOption.length(); i++) {
								JSONObject jobj = jarrayOption.getJSONObject(i);

								InfoPhotoBook objItem = new InfoPhotoBook(jobj);

								if (objItem.m_bOk) {
									m_vtPhotoBookInfos.add(objItem);
								}
							}
						} catch (Exception exx) {
							exx.printStackTrace();
						}

						m_adapterItem.notifyDataSetChanged();
					} else {
						String strMsg = jobjParam.getString("rtmsg");
						Toast.makeText(CartDetailAlbumActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception er) {
					er.printStackTrace();
					Toast.makeText(CartDetailAlbumActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
}
