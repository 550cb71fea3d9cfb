/*
 * Collects a support question made of a contact number, a title, a body and an optional JPEG
 * attachment, and posts it to the server. When a user id is stored, the phone fields are prefilled
 * from the stored mobile number. onClick validates the input and starts TaskSendQuestion, and the
 * attach button opens a chooser whose result onActivityResult stores in fileUri. The background
 * task copies the picked content into the app's files directory, sends that path as the FileData
 * field and, if the server reports success, closes the activity.
 */
package com.cyrinix.lguplusprint.info;

import com.cyrinix.lguplusprint.GlobalConst;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.motu.tool.SMLog;
import com.cyrinix.lguplusprint.BaseActivity;
import com.cyrinix.lguplusprint.GlobalStat;
import com.cyrinix.lguplusprint.R;
import com.cyrinix.lguplusprint.Utils;
import com.cyrinix.lguplusprint.UtilsMe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class QuestionWriteActivity extends BaseActivity implements
		View.OnClickListener {
	EditText mEditPhone1;
	EditText mEditPhone2;
	EditText mEditPhone3;

	/**
	 * Holds the stored number at startup, then the number rebuilt from the three fields once Send
	 * passes validation.
	 */
	String m_strPhoneNumber;

	String m_strTitle = "";
	String m_strContent = "";

	/**
	 * Content URI of the picked attachment; it is null when nothing was picked or the last pick
	 * did not return RESULT_OK.
	 */
	Uri fileUri = null;
	
	final static public int ADDFILE_REQUEST = 1000;
	Button btnAddFile;
	TextView tvAddFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_write);
		SMLog.e("DEBUG", "QuestionWriteActivity");

		initView();
	}

	private void initView() {
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);
		findViewById(R.id.imgBtnBack).setOnClickListener(this);

		mEditPhone1 = (EditText) findViewById(R.id.editPhone1);
		mEditPhone2 = (EditText) findViewById(R.id.editPhone2);
		mEditPhone3 = (EditText) findViewById(R.id.editPhone3);

		// The prefill runs only when a user id is stored; the number is split on dashes, so a-b-c
		// fills all three fields, fewer parts fill only the leading fields, and empty parts are
		// skipped.
		if (!UtilsMe.getUserID(this).equals("")) {
			m_strPhoneNumber = UtilsMe.getUserMobile(this);

			String[] phoneNums = m_strPhoneNumber.split("-");
			if (phoneNums.length > 0 && phoneNums[0].length() > 0)
				mEditPhone1.setText(phoneNums[0]);
			if (phoneNums.length > 1 && phoneNums[1].length() > 0)
				mEditPhone2.setText(phoneNums[1]);
			if (phoneNums.length > 2 && phoneNums[2].length() > 0)
				mEditPhone3.setText(phoneNums[2]);
		}
		
		btnAddFile = (Button)findViewById(R.id.btnAddFile);
		btnAddFile.setOnClickListener(this);
		tvAddFile = (TextView)findViewById(R.id.tvAddFile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnBack:
		case R.id.btnCancel:
			finish();
			break;
		case R.id.btnSend:

			// The checks run in order (phone, then title, then content), and the first one that
			// fails shows a toast and returns without sending.
			if (mEditPhone1.getText().toString().length() != 0
					&& mEditPhone2.getText().toString().length() != 0
					&& mEditPhone3.getText().toString().length() != 0) {

				m_strPhoneNumber = mEditPhone1.getText().toString() + "-"
						+ mEditPhone2.getText().toString() + "-"
						+ mEditPhone3.getText().toString();

			} else {
				Toast.makeText(this, "연락처를 입력하세요.", Toast.LENGTH_SHORT).show();
				return;
			}

			m_strTitle = ((EditText) findViewById(R.id.editTitle)).getText()
					.toString().trim();
			if (m_strTitle.length() == 0) {
				Toast.makeText(this, R.string.hint_input_title,
						Toast.LENGTH_SHORT).show();
				return;
			}
			m_strContent = ((EditText) findViewById(R.id.editContent)).getText()
					.toString().trim();
			if (m_strContent.length() == 0) {
				Toast.makeText(this, R.string.hint_input_content,
						Toast.LENGTH_SHORT).show();
				return;
			}

			new TaskSendQuestion().execute();
			break;
			
		case R.id.btnAddFile:
			// Asks any app that serves JPEG content to return an item; the chooser is titled with
			// the button's label, and the pick comes back to onActivityResult under
			// ADDFILE_REQUEST.
			Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
			picture.setType("image/jpeg");
			startActivityForResult(Intent.createChooser(picture, btnAddFile.getText()), ADDFILE_REQUEST);
			break;
			
		default:break;
		}
	}

	/**
	 * The form is built on the main thread from the values onClick stored, the attachment is
	 * copied and uploaded on the worker thread, and the reply is handled back on the main thread.
	 */
	private class TaskSendQuestion extends AsyncTask<Void, Void, Void> {
		ProgressDialog m_dlgWait;
		List<NameValuePair> m_paramList;
		String m_strRep;
		boolean m_bIsFailed = false;
		GlobalStat m_globalStat;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != m_dlgWait)
				m_dlgWait.dismiss();
			
			m_dlgWait = new ProgressDialog(QuestionWriteActivity.this, 3);
			m_dlgWait.setTitle("");
			m_dlgWait.setMessage("잠시만 기다려주세요..");
			m_dlgWait.setCancelable(false);
			m_dlgWait.show();

			m_paramList = new ArrayList<NameValuePair>();
			m_globalStat = (GlobalStat) getApplication();
			m_paramList.add(new BasicNameValuePair("PrivateKey", m_globalStat
					.getSessionKey()));
			
			if (1 == UtilsMe.getUserLoginType(QuestionWriteActivity.this))
				m_paramList.add(new BasicNameValuePair("UserId",
						UtilsMe.getUserID(getApplicationContext())));
			
			// Title, content and phone were validated and stored by onClick before execute, so
			// they are read from fields here rather than from the views.
			m_paramList.add(new BasicNameValuePair("Title", m_strTitle));
			m_paramList.add(new BasicNameValuePair("Content", m_strContent));
			// Evaluation is sent as the fixed value A on every request.
			m_paramList.add(new BasicNameValuePair("Evaluation", "A"));
			m_paramList.add(new BasicNameValuePair("Mobile", m_strPhoneNumber));
			
			try {
				m_paramList.add(new BasicNameValuePair("versionName", Utils.getAppVersionName(QuestionWriteActivity.this)));
				m_paramList .add(new BasicNameValuePair("versionCode", String.valueOf(Utils.getAppVersionCode(QuestionWriteActivity.this))));
			} catch (Exception e1) {				
				SMLog.e("DEBUG", e1);
			}	 
			
			m_bIsFailed = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String fileName = "";
				// With no attachment an empty file name is passed; otherwise the picked content is
				// first copied to a local file, which is why this step runs in the background.
				if (fileUri == null)
					fileName = "";
				else
					fileName = getFilePathFromURI(fileUri);
				m_strRep = Utils
						.postHttpImg_euckr(
								GlobalConst.URL_QUESTION_WRITE,
								m_paramList, "FileData", fileName);
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is only flagged here, and the request-error toast follows in
				// onPostExecute.
				m_bIsFailed = true;
				SMLog.e("DEBUG", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (null != m_dlgWait)
				m_dlgWait.dismiss();
			m_dlgWait = null;

			if (m_bIsFailed) {
				Toast.makeText(QuestionWriteActivity.this,
						R.string.msg_err_request, Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				JSONObject resJson = new JSONObject(m_strRep)
						.getJSONObject("paramset");
				String resultCode = resJson.getString("rt");
				// On success the server message is shown and the activity closes; on any other rt
				// the message is shown and the form stays open so the user can try again.
				if (resultCode.equals("success")) {

					String strMsg = resJson.getString("rtmsg");
					Toast.makeText(QuestionWriteActivity.this, strMsg,
							Toast.LENGTH_SHORT).show();
					finish();

				} else {
					String strMsg = resJson.getString("rtmsg");
					Toast.makeText(QuestionWriteActivity.this, strMsg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(QuestionWriteActivity.this,
						R.string.msg_err_response, Toast.LENGTH_SHORT).show();
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The outer switch is on the result code: RESULT_OK stores the picked URI and shows its
        // display name, and any other code clears an earlier pick for ADDFILE_REQUEST.
        switch (resultCode)
        {
        case RESULT_OK:

            switch (requestCode)
            {
            case ADDFILE_REQUEST:
	    		try {
		        	// fileUri is assigned before the name lookup, so if getFileName throws, the
		        	// URI stays set while the label keeps its previous text; the error is only
		        	// logged.
		        	fileUri = data.getData();
		        	String fileName = "";
		        	SMLog.e("DEBUG", String.format("fileUri:%s", fileUri));
		        	fileName = getFileName(fileUri);	     	
		        	tvAddFile.setText(fileName);
		    	} catch (Exception e) {
		    		SMLog.e("DEBUG", e);
		    	}
	            break;
	        }
            break;
        default:
        	switch (requestCode){
        	case ADDFILE_REQUEST:
        		fileUri = null;
        		tvAddFile.setText("");
        		break;
    		}
    	        
            break;
        }
    }    
    
    /**
     * Copies the content behind the URI into getFilesDir under its display name and returns the
     * copy's absolute path, or null when no usable name is found; picking a file with the same
     * name as an earlier copy overwrites that copy.
     */
    public String getFilePathFromURI(Uri contentUri) {
        //copy file and send new file path
        String fileName = getFileName(contentUri);
        if (fileName != null) {
            // File.getName keeps only the last path segment, so a name like x/y/photo.jpg becomes
            // photo.jpg and the copy lands directly in the files directory; the . and .. names are
            // rejected below for the same reason.
            fileName = new File(fileName).getName();
        }
        if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
            File copyFile = new File(getFilesDir() + File.separator + fileName);
            SMLog.e("DEBUG", String.format("copyFile:%s", getFilesDir() + File.separator + fileName));
            copy(this, contentUri, copyFile);
            return copyFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * For content URIs, the provider's DISPLAY_NAME from the first row is used; otherwise, or when
     * that gives null, the name is the text after the last slash of the URI path, so
     * /sdcard/pic.jpg gives pic.jpg and a path with no slash is returned whole.
     */
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    
    /**
     * Streams the source into dstFile, creating or truncating it; a null stream returns before the
     * file is opened, and an IOException is printed rather than rethrown, so the caller carries on
     * either way.
     */
    private void copy(Context context, Uri srcUri, File dstFile) {
    	try {
    		InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
    		if (inputStream == null) return;
    		OutputStream outputStream = new FileOutputStream(dstFile);
    		IOUtils.copy(inputStream, outputStream);
    		inputStream.close();
    		outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	}

	/**
	 * Reads the MediaStore DATA column from the first row that the query returns for the URI.
	 */
	@Deprecated
	public String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        return path;
    }
    
}
