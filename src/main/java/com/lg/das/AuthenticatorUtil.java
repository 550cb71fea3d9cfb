/*
 * Reads device identity from Android system services: the phone number and SIM serial from
 * TelephonyManager, the network operator name, and account names from AccountManager. Every method
 * is static, keeps no state and needs only a Context. getAllAccount builds an ordered array of
 * email-style names, with Google accounts first and a fixed '직접입력' entry last.
 */
package com.lg.das;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AuthenticatorUtil
{

    /**
     * 단말 전화번호(CTN) 조회. 번호가 없거나 3자리 이하이면 null
     */

    public static String getCTN(Context context)
    {

        String ctn = null;
        TelephonyManager m_telephonyManager;
        m_telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (m_telephonyManager != null)
        {
          if (m_telephonyManager.getLine1Number() != null)
        {
            // Swaps the +82 country prefix for 0, so +821012345678 becomes 01012345678.
            String number = m_telephonyManager.getLine1Number().replace("+82", "0");
            if (number.length() > 3)
            {
                // Inserts a 0 after the first three characters, so 01012345678 becomes 010 + 0 +
                // 12345678 = 010012345678. A number of three characters or fewer leaves ctn null.
                ctn = number.substring(0, 3) + "0" + number.substring(3);
            }
        }
       }
        return ctn;
    }

    /**
  *
  * 통신사명
  *
  */
  public static String getNetworkOperatorName(Context context) 
  {

    TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    return mTelephonyMgr.getNetworkOperatorName();

  }

  /**
   * Appends ';;' after each Google-type account name, so two accounts give 'a@x;;b@y;;' and no
   * accounts give an empty string.
   */
  public static String getGmail(Context context)
  {

      String deviceGamil = "";
      AccountManager om = AccountManager.get(context);
      Account[] accounts = om.getAccountsByType("com.google");
      for(Account acc : accounts)
      {
        deviceGamil += acc.name+";;";
      }

      return deviceGamil;

  }

  //이메일 형식 확인하는 정규표현식  
  private static final String EMAIL_PATTERN = "^(?:\\w+\\.?)*\\w+@(?:\\w+\\.)+\\w+$";

  public static String[] getAllAccount(Context context)
  {

      AccountManager om= AccountManager.get(context);
      Account[] accounts = om.getAccounts();

      int cnt = accounts.length;
      Map<String,String> list = new LinkedHashMap<String,String>();

      Pattern emailPattern = Pattern.compile(EMAIL_PATTERN);

      // Makes two passes over the same array: i = 0 collects Google accounts and i = 1 collects
      // the rest. LinkedHashMap keeps insertion order, so Google names come ahead of all others.
      for(int i=0;i <= 1; i++){
        for(int z=0;z<cnt;z++)
        {
          Account a = accounts[z];

          //google 계정 우선표시
          if(i == 0){

            // The null lookup drops a repeated name, so each name appears once.
            if("com.google".equals(a.type) && list.get(a.name) == null)
            {
              //gmail만 표시한다
              list.put(a.name, a.name);
            }

          }else{

            // Google accounts were handled in the first pass. The library's own account type
            // (IntegrationConstants.ACCOUNT_TYPE) and lg.uplusbox are left out entirely.
            if("com.google".equals(a.type) || "lg.uplusbox".equals(a.type) || "lg.das.account".equals(a.type)){
              continue;
            }

            String tempEmailValue = a.name;

            if("com.nhn.android.naveraccount".equals(a.type)){//naver 계정 예외처리
                tempEmailValue = tempEmailValue + "@naver.com";

            }else if("net.daum.android.account".equals(a.type)){ //daum 계정 예외처리
                tempEmailValue = tempEmailValue + "@daum.net";

            }

            if((emailPattern.matcher(tempEmailValue)).matches()) {
              if(list.get(tempEmailValue) == null){

                list.put(tempEmailValue, tempEmailValue);
              }

            }
          }
        } //end of for z

      }//end of for i

      // This is added after both passes, so the fixed entry is always last; with no qualifying
      // accounts the result is a one-element array.
      list.put("직접입력", "직접입력");

      // Keys and values are equal, so copying values in key order gives the names in insertion
      // order.
      String[] strResult = new String[list.size()];

      try
      {
        Set set = list.keySet();
        Iterator<String> iterator = set.iterator();
        int idx = 0;

        while( iterator.hasNext())
        {

          try
          {

            String key = iterator.next();
            strResult[idx] = list.get(key);


          }
          catch(Exception e)
          {
            continue;
          }

          idx++;

        }


      }catch(Exception e)
      {
        e.printStackTrace();
      }

      return strResult;

  }
  
  /**
   * USIM 일련번호 조회. 없으면 빈 문자열
   */
  public static String getUSIMSerialNo(Context context)
  {
    // Stays empty when either the service or the serial is missing, so callers get an empty string
    // instead of null.
    String usimSerialNo = "";
    TelephonyManager m_telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

    if (m_telephonyManager != null){
      if(m_telephonyManager != null && m_telephonyManager.getSimSerialNumber() != null){
        usimSerialNo = m_telephonyManager.getSimSerialNumber();
      }
    }

    return usimSerialNo;
  }
}
