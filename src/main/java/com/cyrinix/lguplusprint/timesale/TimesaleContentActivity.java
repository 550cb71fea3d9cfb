/*
 * Shows a time-sale item's web page and, when the top-right button is pressed, opens the product
 * screen that matches the sale's group code and category. onCreate looks up the sale once from the
 * "key_tidx" extra and keeps it in mTimeSaleInfo, which every click branch reads. For simple
 * albums, the template list in m_lstTemplatesSimple comes either from today's copy in GlobalStat
 * or from TaskLoadSimpleTemplates, which fetches it over HTTPS, stores it in GlobalStat and
 * appends it to that same list. saveBookInfoAndGo first fills the shared selected-book info
 * through setSelectBookInfo, then lays out every photo slot of the book in AlbumContents before
 * opening the album gallery.
 */
package com.cyrinix.lguplusprint.timesale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.google.gson.Gson;
import com.cyrinix.lguplusprint.GlobalConst;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.GlobalStat.BunhalPhotobookTemplate;
import com.cyrinix.lguplusprint.GlobalStat.SelectPhotoBookInfo;
import com.cyrinix.lguplusprint.GlobalStat.SimpleBookInfo;
import com.cyrinix.lguplusprint.GlobalStat.TimeSaleInfo;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.album.AlbumBunHalSizeSettingActivity;
import com.cyrinix.lguplusprint.album.AlbumContents;
import com.cyrinix.lguplusprint.album.AlbumContents.BookPageImageInfo;
import com.cyrinix.lguplusprint.album.AlbumGalleryActivity;
import com.cyrinix.lguplusprint.contents.FolderGalleryWithUboxActivity;
import com.cyrinix.lguplusprint.dialog.AlbumRenameDlg;
import com.cyrinix.lguplusprint.flipbook.album.FlipbookGalleryAllActivity;
import com.cyrinix.lguplusprint.frame.FrameDetailActivity;
import com.cyrinix.lguplusprint.print.collage.CollageActivity;
import com.cyrinix.lguplusprint.print.identification.IdentificationListActivity;
import com.cyrinix.lguplusprint.print.sticker.StickerFrameListActivity;
import com.cyrinix.lguplusprint.utils.SMWebChromeClient;
import com.cyrinix.lguplusprint.utils.SMWebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TimesaleContentActivity extends Activity {

	GlobalStat globalStat;
	WebView mWeb;
	/**
	 * Time-sale index from the launching intent, 0 when the extra is absent; it is the lookup key
	 * for mTimeSaleInfo and the "key_tidx" extra that saveBookInfoAndGo passes on.
	 */
	int m_nTidx;
	

	Toast toast = null;
	String m_strUrl = "";
	TimeSaleInfo mTimeSaleInfo = null;
	/**
	 * Simple-album templates, indexed by album id in setSelectBookInfo; recreated empty on each
	 * confirmed rename dialog, then filled from GlobalStat or by
	 * TaskLoadSimpleTemplates.onPostExecute.
	 */
	List<SimpleBookInfo> m_lstTemplatesSimple;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timesale_content);
		SMLog.e("DEBUG", "TimesaleContentActivity");		
		globalStat = (GlobalStat) getApplication();
		
		m_nTidx = getIntent().getIntExtra("key_tidx", 0);
		// The WebView URL and every click branch read this one record, and nothing in this class
		// assigns it again after creation.
		mTimeSaleInfo = globalStat.getTimeSaleByTidx(m_nTidx);
		
		mWeb = (WebView) findViewById(R.id.webSettle);
		mWeb.setWebViewClient(new SMWebViewClient());
		mWeb.setWebChromeClient(new SMWebChromeClient());
	    WebSettings webSettings = mWeb.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    mWeb.getSettings().setDomStorageEnabled(true);
	    // Mixed-content mode exists only from API 21, so older devices keep the WebView default.
	    if(Build.VERSION.SDK_INT >= 21){
	    	mWeb.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	    }
	    mWeb.loadUrl(mTimeSaleInfo.getContenturl());

		findViewById(R.id.imgBtnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((TextView)findViewById(R.id.txtTopTitle)).setText(R.string.title_timesale);
		((TextView)findViewById(R.id.btnTopRight)).setText(R.string.btn_next);
		
		findViewById(R.id.btnTopRight).setVisibility(View.VISIBLE);
		findViewById(R.id.btnTopRight).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routing has two levels: the group code picks a product family and the category
				// picks the screen inside it; a pair not matched below leaves the button with no
				// effect.
				int nGroupCode = mTimeSaleInfo.getGroupcode();
				
				switch(nGroupCode){
				case 100:
				{
					// Category 100 passes the sale's own count as the selection limit with
					// limit_type 3, while the pack categories 300 and 400 use fixed counts of 20
					// and 30 with limit_type 2.
					if(mTimeSaleInfo.getCategory() == 100) {
						Intent intent = new Intent(TimesaleContentActivity.this, FolderGalleryWithUboxActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_size_id", mTimeSaleInfo.getSizeid());
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						intent.putExtra("key_count", mTimeSaleInfo.getSalecount());
						intent.putExtra("limit_type", 3);
						intent.putExtra("key_from_where", GlobalConst.WHERE_PRINT_SIZE);
						
						startActivity(intent);
					} else if(mTimeSaleInfo.getCategory() == 200) { // 증명사진
						Intent intent = new Intent(TimesaleContentActivity.this, IdentificationListActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						startActivity(intent);
					} else if(mTimeSaleInfo.getCategory() == 300) {
						Intent intent = new Intent(TimesaleContentActivity.this, FolderGalleryWithUboxActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_size_id", mTimeSaleInfo.getSizeid());
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						intent.putExtra("key_count", 20);
						intent.putExtra("limit_type", 2);
						intent.putExtra("key_from_where", GlobalConst.WHERE_SQUARE_PACK);
						
						startActivity(intent);
					} else if(mTimeSaleInfo.getCategory() == 400) {
						Intent intent = new Intent(TimesaleContentActivity.this, FolderGalleryWithUboxActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_size_id", mTimeSaleInfo.getSizeid());
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						intent.putExtra("key_count", 30);
						intent.putExtra("limit_type", 2);
						intent.putExtra("key_from_where", GlobalConst.WHERE_POLARIOD_PACK);
						
						startActivity(intent);
					} else if(mTimeSaleInfo.getCategory() == 500) { // 스티커 액자
						Intent intent = new Intent(TimesaleContentActivity.this, StickerFrameListActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						startActivity(intent);
					} else if(mTimeSaleInfo.getCategory() == 600) { // 콜라쥬
						Intent intent = new Intent(TimesaleContentActivity.this, CollageActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						startActivity(intent);
					}
					break;
				}
				
				case 200:
				{
					if(mTimeSaleInfo.getCategory() == 100) { // 심플앨범
						// The album must be named first; only a dismissal with m_bResult set goes
						// on, and dlg.m_strNewName carries the chosen name.
						final AlbumRenameDlg dlg = new AlbumRenameDlg(TimesaleContentActivity.this, null);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(((AlbumRenameDlg)dialog).m_bResult){
									// A new list is made on each confirmation so repeated
									// confirmations don't stack templates; it is filled from
									// GlobalStat only when the "SIMPLE_ALBUM_UPDATE" mark says the
									// list was already loaded today.
									m_lstTemplatesSimple = new ArrayList<SimpleBookInfo>();
									if(Utils.isTodayUpdateInMainPage(TimesaleContentActivity.this, "SIMPLE_ALBUM_UPDATE")){
										m_lstTemplatesSimple.addAll(globalStat.getSimpleBookInfo());
									}

									// An empty list means there is no usable copy, so the
									// templates are fetched in the foreground, and the task
									// carries the name, product index and sale index on to
									// makeSimpleBookTemplate.
									if(m_lstTemplatesSimple == null || m_lstTemplatesSimple.size() == 0){
										new TaskLoadSimpleTemplates(true, mTimeSaleInfo.getPidx(), dlg.m_strNewName, mTimeSaleInfo.getTidx()).execute();
									} else {
										makeSimpleBookTemplate(dlg.m_strNewName, mTimeSaleInfo.getPidx(), mTimeSaleInfo.getTidx());
									}
								}
							}
						});
						dlg.show();
						
					} else if(mTimeSaleInfo.getCategory() == 200) { // 번알 
						final AlbumRenameDlg dlg = new AlbumRenameDlg(TimesaleContentActivity.this, null);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if(((AlbumRenameDlg)dialog).m_bResult){
									// Like the simple album, this branch needs a confirmed name;
									// the name travels as "key_album_name" next to the product
									// title.
									Intent intent = new Intent(TimesaleContentActivity.this, AlbumBunHalSizeSettingActivity.class);
									overridePendingTransition(0, 0);
									intent.putExtra("key_pidx", mTimeSaleInfo.getPidx());
									intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
									intent.putExtra("key_title", mTimeSaleInfo.getPrdnm());
									intent.putExtra("key_album_name", dlg.m_strNewName);
									
									startActivity(intent);
								}
							}
						});
						dlg.show();
					} else if(mTimeSaleInfo.getCategory() == 300) { // 포토플립북
						// The flipbook has no naming dialog and opens the gallery directly with a
						// limit of 100 photos, starting at position 0.
						Intent intent = new Intent(TimesaleContentActivity.this, FlipbookGalleryAllActivity.class);
						intent.putExtra("key_count", 100);
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						intent.putExtra("key_selposition", 0);
						intent.putExtra("nextmethod", 0);
						
						startActivity(intent);
					}
					break;
				}
				
				case 300:
				{
					if(mTimeSaleInfo.getCategory() == 100) {
						// Groups 300 and 400 both open the frame detail screen with the same
						// extras; only the key_from_where origin differs.
						Intent intent = new Intent(TimesaleContentActivity.this, FrameDetailActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_pidx", mTimeSaleInfo.getPidx());
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						intent.putExtra("key_category", mTimeSaleInfo.getCategory());
						intent.putExtra("key_from_where", GlobalConst.WHERE_FRAME);
						startActivity(intent);
						
					}
					break;
				}
				
				case 400:
				{
					if(mTimeSaleInfo.getCategory() == 100) { // 액자
						Intent intent = new Intent(TimesaleContentActivity.this, FrameDetailActivity.class);
						TimesaleContentActivity.this.overridePendingTransition(0, 0);
						intent.putExtra("key_pidx", mTimeSaleInfo.getPidx());
						intent.putExtra("key_tidx", mTimeSaleInfo.getTidx());
						intent.putExtra("key_category", mTimeSaleInfo.getCategory());
						intent.putExtra("key_from_where", GlobalConst.WHERE_ACCESSORY_MAIN);
						startActivity(intent);
					}
					break;
				}
				
				}
				
			}
		});
		
	}
	/**
	 * Runs only if setSelectBookInfo accepts the template at index album_id. It then rebuilds
	 * AlbumContents.arrBunHalFiles in book order (cover, optional prologue, minimum content pages,
	 * optional epilogue), derives the photo-count limits and opens AlbumGalleryActivity.
	 */
	private void saveBookInfoAndGo(String album_name, int album_id, int width){
		if(setSelectBookInfo(album_name, album_id)){
			int nPageGap = Utils.convertDipToPixels(this, 3); //기본적인 페이지 간격 3dp
			int nPageW = Utils.convertDipToPixels(this, 65); //페이지 폭 65dp
			// Running horizontal position in pixels; each slot's m_nPos is read after its own gaps
			// and page width are added, so it holds the position up to and including that slot.
			int nZeroPos = 0; //누적 위치값
			// Grows by one for each slot across all sections, so slots are numbered 0, 1, 2, ...
			// in book order and the final value is the slot count.
			int nUniqueNum = 0; //페이지들의 고유한 번호
	
			// This static list is shared with the album screens; clearing it keeps a previous
			// book's slots out of the new layout.
			AlbumContents.arrBunHalFiles.clear();
			ArrayList<BunhalPhotobookTemplate> arrPageTemplates = globalStat.getBunhalTemplatePageList(); //번들의 기본페이지들의 일람
			int nTotalTemplateCount = arrPageTemplates.size(); //번들의 기본페이지렬의 개수
			// Example: 5 templates become 4, so the content loop cycles through indexes 0 to 3 and
			// the fifth template is never used.
			if(nTotalTemplateCount % 2 == 1) nTotalTemplateCount--; //좌우 한쌍 단위로 쓰기 위해 짝수로 맞춘다.
			
			// This check also protects the modulo by nTotalTemplateCount in the maximum-count loop
			// below, which would otherwise divide by zero.
			if(nTotalTemplateCount < 1){ //이 경우란 해당 번들프로에 기본페이지가 1개도 존재하지 않는 경우로 이 경우 해당 기능은 사용할수 없다.
				Toast.makeText(this, "잘못된 템플릿입니다.", Toast.LENGTH_SHORT).show();  
				return;
			}
			
			int nImageSizeType;
			int nImageNum = 0; //페이지들의 번호(커버=1000, 프롤로그=1100, 본페이지=페이지의 순번, 에필로그=1200)
			
			int nTemplateIndex; //페이지구성에 쓰이는 기본페이지렬의 순번
	
			//*****************Cover Page******************
			BunhalPhotobookTemplate Template = globalStat.getBunhalTemplateInfo("cover"); //커버정보
			int nPageCount = Template.getPagePosList().size(); //커버판형의 배경이미지윈도우 개수
			for(int i = 0; i < nPageCount; i++){
				BookPageImageInfo NewImageObj = new BookPageImageInfo();
				NewImageObj.setHaveImage(false);
				NewImageObj.setPageType(1);
				nImageNum = 1000;
				NewImageObj.setPageNum(nImageNum);
				// Example with 2 px per dp (gap 6, width 130): a one-window cover advances
				// (12+6)*2+130 = 166; a two-window cover advances 21+130 = 151 for the first
				// window and 21+130 = 151 for the last, ending at 302.
				if(nPageCount == 1){ //커버판형이 1개의 window로 되있다면 즉 커버페이지가 한페이지라면
					NewImageObj.setPosType(0); //모든것을 한장의 화폭에 그리자.
					nZeroPos += ((nPageGap * 2 + nPageGap) * 2 + nPageW);
				}else{ //커버판형이 2개이상의 window로 되있다면
					if(i == 0){ //첫페이지
						NewImageObj.setPosType(1);
						nZeroPos += (nPageGap * 2 + nPageGap + (nPageGap / 2));
					}else if((i != 0) && ((i == (nPageCount - 1)))){ //마감페이지
						NewImageObj.setPosType(3);
						nZeroPos += (nPageGap * 2 + (nPageGap / 2) + nPageGap);
					}else { //그중간의 페이지들
						NewImageObj.setPosType(2);
						// Middle windows only get half a gap on each side: with gap 6 this adds
						// 3*2 = 6 before the page width, and with an odd gap of 5 the integer
						// division gives 2*2 = 4.
						nZeroPos += ((nPageGap / 2) * 2);
					}
					nZeroPos += nPageW;
				}
				NewImageObj.setImageUniqueNum(nUniqueNum);
				NewImageObj.setNumInPage(i);
				
				NewImageObj.setPosInfo(Template.getPagePosList().get(i));
				NewImageObj.m_nPos = nZeroPos;
				AlbumContents.arrBunHalFiles.add(NewImageObj);
				
				nUniqueNum++;
			}  	
			//*********************************************
			
			//Prologue Page
			{
				// Prologue and epilogue slots are added only when the design template has them,
				// and they use the same spacing rules as the cover.
				if(globalStat.getDesignTemplateHaveP_Epilog()){ 
					Template = globalStat.getBunhalTemplateInfo("prol"); //프롤로그 페이지 정보
					nPageCount = Template.getPagePosList().size();
					for(int i = 0; i < nPageCount; i++){
						BookPageImageInfo NewImageObj = new BookPageImageInfo();
						NewImageObj.setHaveImage(false);
						NewImageObj.setPageType(2);
						nImageNum = 1100;
						NewImageObj.setPageNum(nImageNum);
						if(nPageCount == 1){
							NewImageObj.setPosType(0);
							nZeroPos += ((nPageGap * 2 + nPageGap) * 2 + nPageW);
						}else{
							if(i == 0){
								NewImageObj.setPosType(1);
								nZeroPos += (nPageGap * 2 + nPageGap + (nPageGap / 2));
							}else if((i != 0) && ((i == (nPageCount - 1)))){
								NewImageObj.setPosType(3);
								
								nZeroPos += (nPageGap * 2 + (nPageGap / 2) + nPageGap);
							}else {
								NewImageObj.setPosType(2);
								
								nZeroPos += ((nPageGap / 2) * 2);
							}
							nZeroPos += nPageW;
						}
						NewImageObj.setImageUniqueNum(nUniqueNum);
						NewImageObj.setNumInPage(i);
						
						NewImageObj.setPosInfo(Template.getPagePosList().get(i));
						NewImageObj.m_nPos = nZeroPos;
						AlbumContents.arrBunHalFiles.add(NewImageObj);
						
						nUniqueNum++;
					}
				}
			}
			
			SelectPhotoBookInfo pi = globalStat.getBunhalSelectBookInfo();
			
			//Content Pages
			{
				int nLoopCount = pi.getMinPage(); //최소 본페이지들의 개수
							
				nTemplateIndex = 0; //pageTemplate의 순번
				for(int i = 0; i < nLoopCount; i++){ // 본페이지들의 번호를 순회한다.
					// Templates are reused in order once the even count is reached; with 4
					// templates and 10 minimum pages, pages 4 to 7 reuse templates 0 to 3 and
					// pages 8 and 9 use 0 and 1.
					if(nTemplateIndex == nTotalTemplateCount) //템플릿 목록 끝에 도달하면 처음부터 반복
						nTemplateIndex = 0;
						
					Template = arrPageTemplates.get(nTemplateIndex); //기본페이지
					nPageCount = Template.getPagePosList().size(); //기본페이지(대상)의 소사진들의 개수
					for(int j = 0; j < nPageCount; j++){ //기본페이지의 순번 
						int nPosType = -1;
						// Even template indexes start a pair, so their first slot gets type 1; odd
						// indexes end it, so their last slot gets type 3; every other slot is type
						// 2. A one-slot even page gets type 1 and a one-slot odd page gets type 3.
						if(nTemplateIndex % 2 == 0){ //even페이지
							if(j == 0){
								nPosType = 1;
							}else{
								nPosType = 2;
							}
						}else{ //odd페이지
							if(j == Template.getPagePosList().size() - 1){
								nPosType = 3;
							}else{
								nPosType = 2;
							}		
						}
								
						BookPageImageInfo NewImageObj = new BookPageImageInfo();
						NewImageObj.setHaveImage(false);
						NewImageObj.setPageType(3);
						// Content slots take the loop's page index as page number, counting from
						// 0, while cover, prologue and epilogue use the fixed 1000, 1100 and 1200.
						nImageNum = i; 
						NewImageObj.setPageNum(nImageNum);
						NewImageObj.setPosType(nPosType);
						NewImageObj.setImageUniqueNum(nUniqueNum);
						NewImageObj.setNumInPage(j);
						NewImageObj.setTemplateNum(nTemplateIndex);
						NewImageObj.setPosInfo(Template.getPagePosList().get(j));
						if(nPosType == 1){
							nZeroPos += (nPageGap * 2 + nPageGap + nPageGap / 2);
							nZeroPos += nPageW;
							NewImageObj.m_nPos = nZeroPos;
						}else if(nPosType == 3){
							nZeroPos += (nPageGap * 2 + nPageGap / 2 + nPageGap);
							nZeroPos += nPageW;
							
							NewImageObj.m_nPos = nZeroPos;
						}else if(nPosType == 2){
							nZeroPos += (nPageGap / 2 * 2);
							nZeroPos += nPageW;
							
							NewImageObj.m_nPos = nZeroPos;
						}
						AlbumContents.arrBunHalFiles.add(NewImageObj);
						
						nUniqueNum++;
					}
					nTemplateIndex++;
				}
			}
			
			//Epilogue Page
			{
				if(globalStat.getDesignTemplateHaveP_Epilog()){
					Template = globalStat.getBunhalTemplateInfo("epil"); //에필로그 페이지 정보
					nPageCount = Template.getPagePosList().size();
					for(int i = 0; i < nPageCount; i++){
						BookPageImageInfo NewImageObj = new BookPageImageInfo();
						NewImageObj.setHaveImage(false);
						NewImageObj.setPageType(4);
						nImageNum = 1200;
						NewImageObj.setPageNum(nImageNum);
						if(nPageCount == 1){ 
							// Here the position type goes through nImageSizeType, but the values 0
							// to 3 mean the same as in the other sections.
							nImageSizeType = 0;
							nZeroPos += ((nPageGap * 2 + nPageGap) * 2 + nPageW);
						}else{
							if(i == 0){
								nImageSizeType = 1;
								nZeroPos += (nPageGap * 2 + nPageGap + (nPageGap / 2));
								nZeroPos += nPageW;
							}else if((i != 0) && ((i == (nPageCount - 1)))){
								nImageSizeType = 3;
								nZeroPos += (nPageGap * 2 + (nPageGap / 2) + nPageGap);
								nZeroPos += nPageW;
							}else {
								nImageSizeType = 2;
								nZeroPos += ((nPageGap / 2) * 2);
								nZeroPos += nPageW;
							}
						}
						NewImageObj.setPosType(nImageSizeType);
						NewImageObj.setImageUniqueNum(nUniqueNum);
						NewImageObj.setNumInPage(i);
						
						NewImageObj.setPosInfo(Template.getPagePosList().get(i));
						NewImageObj.m_nPos = nZeroPos;
						AlbumContents.arrBunHalFiles.add(NewImageObj);
						
						nUniqueNum++;
					}
				}
			}
			
			//최소/최대 이미지 개수 계산
			int i = pi.getMaxPage() - pi.getMinPage(); //추가 가능한 페이지 수
			// Both counts start from the slot total built above; only the maximum grows, by the
			// slots of the template that each extra page would use.
			int maxImageCount = nUniqueNum;
			int minImageCount = nUniqueNum;
			int minPage = pi.getMinPage();
			int addPage = 0;

			// Example: minimum 18 and maximum 29 give 11 extra pages, which take templates 0, 1,
			// 2, 3, 0, ... by j modulo the even template count.
			for(int j = 0; j < i; j++){
				int Temp2 = j % nTotalTemplateCount;
				Template = arrPageTemplates.get(Temp2);
				maxImageCount += Template.getPagePosList().size();
			}

			// The stored limits are one below the slot counts; for example, 40 slots give a stored
			// minimum of 39.
			int maxImage = maxImageCount - 1;
			int minImage = minImageCount - 1;
			AlbumContents.m_nMaxImageCount_bunhal = maxImage;
			AlbumContents.m_nMinImageCount_bunhal = minImage;
			AlbumContents.m_nMinPages_bunhal = minPage;
			AlbumContents.m_nAddPages_bunhal = addPage;
			// The remaining photo count starts at the maximum, before any photo is placed.
			AlbumContents.m_nRemainPhotoCnt = AlbumContents.m_nMaxImageCount_bunhal;
	
			Intent intent = new Intent(TimesaleContentActivity.this, AlbumGalleryActivity.class);
			intent.putExtra("key_tidx", m_nTidx);
			intent.putExtra("key_which_type", 200);
			intent.putExtra("key_from_where", GlobalConst.WHERE_SIMPLE_BOOK);
			intent.putExtra("ALBUM_TEMPLATE_INDEX", album_id);
			intent.putExtra("ALBUM_ID", pi.getAlbumId());
			intent.putExtra("ALBUM_NAME", album_name);
			intent.putExtra("ALBUM_CODE", pi.getCode());
			intent.putExtra("key_design_min_page", pi.getMinPage());
			overridePendingTransition(0, 0);
			
			startActivity(intent);
		}
		else{
			Toast.makeText(this, "잘못된 포토북입니다.", Toast.LENGTH_SHORT).show();  
		}
	}
	/**
	 * Fills GlobalStat's shared selectPhotoInfo from the simple-album template at index album_id
	 * and returns the result of setBunhalSelectBookInfo. Any exception, such as an out-of-range
	 * index, a null list or a non-numeric price, minimum page or pidx, makes it return false so
	 * the caller shows its error toast.
	 */
	private boolean setSelectBookInfo(String album_name, int album_id){
		SelectPhotoBookInfo pi = globalStat.selectPhotoInfo;

		try{

			SimpleBookInfo info = m_lstTemplatesSimple.get(album_id);
			pi.setSize("6x6");
			pi.setPrice(Integer.valueOf(info.getPrice()));
			pi.setAddPrice(0);
			pi.setCode("A6x6");
			pi.setAlbumName(album_name);
			// The current time in milliseconds is cast to int, which keeps only the low 32 bits,
			// so this id can be negative.
			pi.setAlbumId((int) System.currentTimeMillis());
			pi.setWidth(348);
			pi.setHeight(348);
			// Example: a template minimum of 21 gives 19, which is odd and becomes 18; a minimum
			// of 20 gives 18 directly.
			pi.setMinPage(Integer.valueOf(info.getMinpage()) - 2);
			if(pi.getMinPage() % 2 == 1)
				pi.setMinPage(pi.getMinPage() - 1); //최소페이지는 짝수로 맞춘다.
			pi.setMaxPage(info.getMaxpage() - 1);
			pi.setAddPage(0);
			pi.setPidx(Integer.valueOf(info.getPidx()));
			pi.setGlossary(true);
			pi.setCategory(0);

			return globalStat.setBunhalSelectBookInfo(pi);
		}catch(Exception e){
			return false;
		}
	}
	
	private void makeSimpleBookTemplate(String strAlbumName, int nProductIndex, int nTemplateIndex){
	}
	/**
	 * Fetches the simple-album template list in the background, stores it in GlobalStat and
	 * appends it to m_lstTemplatesSimple on the UI thread. The constructor's flag decides whether
	 * the progress dialog, the error toasts and the follow-up call to makeSimpleBookTemplate
	 * happen.
	 */
	private class TaskLoadSimpleTemplates extends AsyncTask<Void, Void, Void> {

		List<NameValuePair> m_paramList;
		ProgressDialog m_dlgWait;
		String m_strRep;
		boolean m_bIsFailed = false;
		boolean isForeground = true;

		int pidx;
		String albumName;
		int tidx;
		
		public TaskLoadSimpleTemplates(boolean b, int pidx, String albumName, int tidx) {
			isForeground = b;
			this.pidx = pidx;
			this.albumName = albumName;
			this.tidx = tidx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismisses any dialog this task instance still holds before a new one is created.
			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}

			if (isForeground) {
				m_dlgWait = new ProgressDialog(TimesaleContentActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
				m_dlgWait.setTitle("");
				m_dlgWait.setMessage("잠시만 기다려주세요..");
				m_dlgWait.setCancelable(false);
				m_dlgWait.show();
			}

			// The request parameters are built on the UI thread; if one of them throws, the error
			// is logged and the request goes out with the pairs added so far.
			m_paramList = new ArrayList<NameValuePair>();
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(TimesaleContentActivity.this)));
				m_paramList.add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(TimesaleContentActivity.this))));
				m_paramList.add(new BasicNameValuePair("PrivateKey", ((GlobalStat) getApplication()).getSessionKey()));
			} catch (Exception e) {
				SMLog.e("DEBUG", e);
			}
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The response body is parsed as a JSON object whose "paramset" object carries the
				// "rt" result code and the "prdinfo" array.
				m_strRep = Utils.postHttpSSL_euckr(TimesaleContentActivity.this, com.cyrinix.lguplusprint.GlobalConst.URL_SIMPLE_BOOK_LIST, m_paramList);
				
				JSONObject profSet = new JSONObject(m_strRep);
				JSONObject profSet2 = profSet.getJSONObject("paramset");

				// An "rt" value other than success sets m_bIsFailed, the same as an exception.
				if (profSet2.getString("rt").equals("success")) {
					JSONArray ja = profSet2.getJSONArray("prdinfo");
					// The array is stored as its JSON text, then read back as objects and written
					// again through Gson, so GlobalStat ends up holding Gson's serialization of
					// the list.
					globalStat.setSimpleBookInfo(ja.toString());
					
					ArrayList<SimpleBookInfo> obj = globalStat.getSimpleBookInfo();

					for (int i = 0; i < obj.size(); i++) {
					}
					
					globalStat.setSimpleBookInfo(new Gson().toJson(obj));
				} else {
					m_bIsFailed = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				m_bIsFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (m_dlgWait != null) {
				m_dlgWait.dismiss();
			}
			m_dlgWait = null;

			// Only foreground runs stop here on failure; a background run goes on to mark today's
			// update and append whatever GlobalStat holds.
			if (m_bIsFailed && isForeground) {
				Toast.makeText(TimesaleContentActivity.this, R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {

				// Marks the list as loaded today, so the next confirmed rename dialog in onCreate
				// uses the GlobalStat copy instead of fetching again.
				Utils.setTodayUpdateInMainPage(TimesaleContentActivity.this, "SIMPLE_ALBUM_UPDATE");
				// Appends to the list the dismiss listener created before starting this task; any
				// exception in this block, including one from the update mark, shows the
				// response-error toast in foreground runs.
				m_lstTemplatesSimple.addAll(globalStat.getSimpleBookInfo());

				if (isForeground) {
					makeSimpleBookTemplate(albumName, pidx, tidx);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (isForeground) {
					Toast.makeText(TimesaleContentActivity.this, R.string.msg_err_response, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
