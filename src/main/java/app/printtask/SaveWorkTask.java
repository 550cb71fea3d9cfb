/*
 * Saves the current editing session to the cart server on a background thread and reports the
 * outcome in a dialog. runSave builds a PrintOrderParams from GlobalConfig, the app configuration
 * and the CartConfig session. It posts that object to up to two optional custom URLs, then to the
 * save-cart-ok URL, with saveCarkOk retrying each request, and parses the XML reply. onPreExecute
 * shows a progress dialog. showResult dismisses it and stores the status in resultCode, then shows
 * either the save-complete message or an error dialog whose button calls nextRunner.runNextTask.
 * Status codes are 0 for success, -204 for no editor number, -251 for no product, -4 for a failed
 * request, -216 for an unparseable reply and -500 for a server error code.
 */
package app.printtask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zentalin.ilark.common.editor.GlobalConfig;
import com.zentalin.ilark.presentation.activities.printseditor.PrintsUploadActivity;

import app.model3.CartConfig;
import app.model3.PrintOrderParams;

import app.print.FileDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.xml.ResponseXmlParser;

import app.config.AppConfig;
import app.config.Book;
import app.config.ServerResponse;
import app.config.UserAccount;

import app.resources.Strings;

import app.belrarel.ErrorMessages;
import app.belrarel.ResourceStorage;

import app.book.PrintEditor;

import app.cartsave.SaveCartCompleteTask;

import app.network.ApiClient;

import app.dialog.AlertDialogs;

/**
 * 현재 처리상황을 세션 저장한다
 *
 */
public class SaveWorkTask extends AsyncTask<Void, Void, Integer> {


    private ProgressDialog progressDialog;


    private GlobalConfig config;
    private SaveCartCompleteTask nextRunner;
    private AlertDialog.Builder dialogBuilder;

    private HashMap params;


    private ApiClient cartClient;

    private Context context;

    private FileDownloader util;

    private ResourceStorage dirHelper;

    private ResponseXmlParser parser = new ResponseXmlParser();
    /**
     * Read by the OK button listener; it stays -1 until showResult assigns it, so the button moves
     * to the next activity only after a successful save.
     */
    private int resultCode = -1;
    /**
     * Holds a newline followed by the raw reply when parsing fails; it is appended to the error
     * message shown to the user.
     */
    private String errorDetail = "";

    private CartConfig sessionInfo;
    public static final int fileNameStartNum = 1001;
    public static final String fileName="_preview.jpg";


    /**
     * Keeps the parsed reply so the -500 branch of showResult can pass it to resErrorDialog.
     */
    private ServerResponse saveResponse;




    public SaveWorkTask(SaveCartCompleteTask nextRunner, GlobalConfig config, Context context, HashMap<String,String[]> params, CartConfig sessionInfo) {
        this.config = config;
        this.nextRunner = nextRunner;
        this.params = params;
        this.sessionInfo = sessionInfo;

        cartClient = new ApiClient();
        util = new FileDownloader();

        dirHelper = ResourceStorage.getInstance(context);

        this.context = context;

        progressDialog = new ProgressDialog(context);

        progressDialog.setCancelable(false);


        dialogBuilder = new AlertDialog.Builder(context);

        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful save on a PrintsUploadActivity context moves on to the next
                // activity.
                if(resultCode == 0){

                    if(context instanceof PrintsUploadActivity){
                        ((PrintsUploadActivity)context).nextActivity();
                    }

                }
            }
        });

    }



    /**
     * Gathers the request data, sends it, and maps the outcome to a status code; it stops early
     * with a negative code as soon as a required value or a request fails.
     */
    protected Integer runSave(Void... params) {
        int result=-1;

        PrintEditor mPrintEditor = config.getPrintEditorControl();
        AppConfig appConfig = config.getConfigXMLObj();

        String editor = config.getEditorNum();

        if(editor ==null ){
            return -204;
        }

        UserAccount account = appConfig.getUser();
        String sessionParam ;
        // Without a user account no session parameter is sent, because the setter is called only
        // for a non-null value.
        if(account != null){
            sessionParam= account.getSessionparam();
        }else{
            sessionParam=null;
        }

        Book book = appConfig.getProduct();
        if(book==null){
            return -251;
        }
        String productId = book.getId();

        String mode2;

        // Existing work is sent as mode2 "update" with openwork "open", new work as mode2 "open"
        // with no openwork value.
        if(config.isNewwork() == false){
            mode2="update";
        }else{
            mode2="open";
        }

        PrintOrderParams printOrderParams = new PrintOrderParams();


        if(config.isNewwork() == false){
            printOrderParams.setOpenwork("open");
        }
        printOrderParams.setSid(sessionInfo.getSid());
        // rsid is filled with the same session id as sid.
        printOrderParams.setRsid(sessionInfo.getSid());
        printOrderParams.setEditor(editor);
        if(sessionParam !=null) {
            printOrderParams.setSessionParam(sessionParam);
        }
        printOrderParams.setMode2(mode2);
        printOrderParams.setMode("mobile");
        printOrderParams.setUserKey(sessionInfo.getUserKey());
        printOrderParams.setUserId(sessionInfo.getUserId());
        printOrderParams.setUserNum(sessionInfo.getUserNum());

        // Site id and user id are each sent under two field names.
        printOrderParams.setSiteId(sessionInfo.getSiteId());
        printOrderParams.setSite_id(sessionInfo.getSiteId());
        printOrderParams.setUser_id(sessionInfo.getUserId());

        if(productId!=null) {
            printOrderParams.setPid(productId);
        }
        printOrderParams.setComplete("30");
        printOrderParams.setTotalcount(""+mPrintEditor.getTotalCount());



        ArrayList<String> customUrls = new ArrayList<String>();

        String customUrl1 = sessionInfo.getSaveCartCustom1();
        String customUrl2 = sessionInfo.getSaveCartCustom2();

        // Only non-empty custom URLs are used, custom1 before custom2, so the list holds zero to
        // two entries.
        if(customUrl1 !=null && customUrl1.length() > 0   ){
            customUrls.add(customUrl1);
        }
        if(customUrl2 !=null && customUrl2.length() > 0   ){
            customUrls.add(customUrl2);
        }



        // Each custom URL is posted before the main URL. Any null reply aborts with -4 before the
        // main save is attempted; non-null replies are not inspected.
        for(String tmp: customUrls){
            if(tmp != null){
                String customResponse = saveCarkOk(tmp, printOrderParams);
                if(customResponse == null) return -4;
            }
        }

        String xmlResponse = saveCarkOk(sessionInfo.getSaveCartOkUrl(), printOrderParams);
        if(xmlResponse == null) return -4;


        // A null parse result yields -216; otherwise a non-zero server code yields -500 and zero
        // yields 0.
        ServerResponse serverResponse = parser.parse(xmlResponse);
        saveResponse = serverResponse;
        if(serverResponse == null){
            result = -216;
            errorDetail ="\n"+xmlResponse;
        }else {

            if(serverResponse.getResCode() !=0){
                result = -500;
            }else {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Dismisses the progress dialog first, then picks a dialog by status. Success shows the
     * save-complete message, whose OK button reads resultCode; -500 shows the server's own error;
     * every other negative code shows a message with retry and cancel buttons.
     */
    protected void showResult(Integer result) {



        super.onPostExecute(result);

        progressDialog.dismiss();
        // Assigned before any dialog is shown, so the OK listener sees the final status.
        resultCode = result;
        if (result.intValue() > -1) {       //처리 성공
            dialogBuilder.setMessage(context.getString(Strings.save_complete));
            dialogBuilder.show();

        } else {
            //에러가 있을때...
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 작업을 다시한다.
                    if (nextRunner != null) nextRunner.runNextTask();

                }
            };


            if(result == -500 ){
                AlertDialog.Builder builder = AlertDialogs.resErrorDialog(context,saveResponse, onClickListener);
                builder.show();
            }else{
                String msg = ErrorMessages.getErrorMassage(result,errorDetail);
                AlertDialog.Builder builder = AlertDialogs.taskRetryDialog_addCancelBtn(context, msg, onClickListener);
                builder.show();
            }
        }
    }
    /**
     * 백그라운드 스래드를 실행한다
     */
    @Override
    protected Integer doInBackground(Void... params) {
        return runSave(params);
    }


    /**
     * 쓰레드 실행전에 처리...
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Sets the message and shows the dialog here. showResult dismisses the dialog.
        progressDialog.setMessage(context.getString(Strings.saveing));
        progressDialog.show();



    }

    /**
     * 쓰레드 실행 마무리에 처리....
     */
    @Override
    protected void onPostExecute(Integer result) {


        showResult(result);
    }

    /**
     * Makes up to three attempts, while count goes 0, 1 and 2, and returns the first non-null
     * reply. Example: two IOExceptions then a reply returns that reply after two 300 ms pauses;
     * three failures return null. A null reply without an exception is retried without a pause.
     */
    public String saveCarkOk(String url , PrintOrderParams param){

        String result=null;
        boolean isNext = false;
        int count = 0;
        // 3번에 걸쳐서 가져온다.
        while ( isNext==false && count <=2 ){
            try {
                result = cartClient.saveCartOk(url, param);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(300);
                }catch (InterruptedException e2){
                    e2.printStackTrace();
                }
                result = null;
            }

            if(result==null){
                count++;
            }else{
                isNext = true;
            }
        }

        return  result;
    }



}
