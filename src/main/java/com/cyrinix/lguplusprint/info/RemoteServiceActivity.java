/*
 * Shows a remote-support screen built around a helper app whose package is picked from
 * Build.MANUFACTURER. initView checks whether that package is installed and shows either the
 * install panel or the request panel. It runs again in onResume, so coming back from the store
 * after installing flips the panels. The install button opens the store listing, the request
 * button launches the app and closes the screen, and another button opens the dialer with a fixed
 * number.
 */
package com.cyrinix.lguplusprint.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.R;

public class RemoteServiceActivity extends BaseActivity implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_service);
		
		SMLog.e("DEBUG", "QuestionWriteActivity");
		
	
		initView();
	}
	
	private void initView()
	{
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);
		findViewById(R.id.btnInstall).setOnClickListener(this);
		
		
		if(chkAppInstalled(getEzHelpPacakageName()) == true)
		{
			findViewById(R.id.lvInstall).setVisibility(View.GONE);
			findViewById(R.id.lvRequest).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.lvInstall).setVisibility(View.VISIBLE);
			findViewById(R.id.lvRequest).setVisibility(View.GONE);
		}
		
		SMLog.e("DEBUG", String.format("Build.BRAND:%s", Build.BRAND));
		SMLog.e("DEBUG", String.format("Build.MANUFACTURER:%s", Build.MANUFACTURER));
	}
	
	@Override
	protected void onResume() 
	{	
		super.onResume();
		initView();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			/**전화 연결*/		
			case R.id.btnCancel:
				// ACTION_DIAL only fills in the dialer; the user still has to place the call.
				startActivity(new Intent(Intent.ACTION_DIAL,Uri.parse("tel:15550100")));
				break;
														
			/**설치*/
			case R.id.btnInstall:
				// The market: scheme needs a store app to handle it; without one startActivity
				// throws ActivityNotFoundException and the web listing for the same package opens
				// instead.
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", getEzHelpPacakageName()))));
				}catch(ActivityNotFoundException e){
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse(String.format("http://play.google.com/store/apps/details?id=%s", getEzHelpPacakageName()))));
				}
				break;
			
				
			/**신청*/
			case R.id.btnSend:
				// The screen finishes whether or not the launch worked; on failure a long toast
				// says the remote-support program cannot be run.
				if(openApp(getEzHelpPacakageName()) == false){
					Toast.makeText(this, "원격지원 프로그램을 실행할 수 없습니다.", Toast.LENGTH_LONG).show();
				}
			
				finish();
				break;
		
			/**뒤로*/
			case R.id.imgBtnBack:
				finish();
				break;		
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}
	
	/**
	 * 원격지원 App 패키지 Name
	 * 
	 * @return String
	 */
	private String getEzHelpPacakageName(){
		String result = "com.midassoft.ezmobile";
		
		try{
			
			// Upper-casing makes the match case-insensitive, so "lge" or "LG" give the LG variant
			// and "Sony" the Sony variant. SAMSUNG or any other maker ends at the default. A null
			// manufacturer throws inside the try and also ends at the default.
			switch(Build.MANUFACTURER.toUpperCase()){
				case "LGE":
				case "LG":
					return "com.midassoft.ezmobilelg";
				
				case "SAMSUNG":
					return result;
				
				case "SONY":
					return "com.midassoft.ezmobilesony";
			}
			
		}catch(Exception e){
			SMLog.e("DEBUG", e);
		}
		
		
		return result;
	}
	
	/**
	 *  특정 패키지명의 애플리케이션 존재 확인
	 */
	private boolean chkAppInstalled(String PackageName) {
	    boolean bRet = false;
	 
	    try {
	        // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
	        // the next line means it is installed.
	        getPackageManager().getPackageInfo(PackageName, PackageManager.GET_ACTIVITIES); 
	        bRet = true;
	 
	    } catch(PackageManager.NameNotFoundException e) {
	        bRet = false;
	    } 
	    
	    return bRet;
	}
	
	public boolean openApp(String packageName) {
	    PackageManager manager = getPackageManager();
	    try {	    	
	        Intent i = manager.getLaunchIntentForPackage(packageName);
	        // A null launch intent, for an absent package or one with no launcher activity, is
	        // turned into NameNotFoundException so it shares the false return; any other
	        // exception, such as from startActivity, also returns false.
	        if (i == null) {
	            throw new PackageManager.NameNotFoundException();
	        }
	        i.addCategory(Intent.CATEGORY_LAUNCHER);
	        startActivity(i);
	        return true;
	    
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	        return false;
	    
	    } catch (Exception e) {
	    	e.printStackTrace();
	        return false;
	    } 
	    
	}
	
}
