/*
 * Confirms and deletes SSO keys on the server through REST calls, using one RestHttpClientService
 * held by an eagerly created singleton. The public methods check their arguments and pack them
 * into a map keyed by RestAPIParameterEnum names. Private request methods take that map and build
 * the endpoint from a RestAPIEnum URI with {DAS_SERVER} replaced. They then send a GET or DELETE
 * request. Responses are maps carrying an RT code and RT_MSG text. Exceptions in the public
 * methods become RT_NOT_CONNECT maps instead of propagating. A confirm whose RT is "06001"
 * triggers deleteSso with the same values.
 */
package com.lg.das;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IntegrationService {
    
    
    // singleton pattern
    private static final IntegrationService instance = new IntegrationService();
    /**
     * This field is public and non-final, so it can be replaced after construction, and every
     * caller of the singleton shares it.
     */
    public RestHttpClientService restHttpClientService;

    /**
     * Returns the single instance built at class initialization, which already holds its HTTP
     * client.
     */
    public static IntegrationService getInstance() {
        return instance;
    }

	private IntegrationService () {
        restHttpClientService = new RestHttpClientService();
    }
    
    /**************
     * Private API - Rest 호출
     **************/
    private Map requestSsoConfirm(Context context, Map serviceMap) throws Exception {
        //Request api(rest)
        String serviceUrl = RestAPIEnum.SsoConfirm_rest.uri().replace(RestAPIParameterEnum.DAS_SERVER.replaceStr(), IntegrationConstants.DAS_SERVER);
        // Copies only the three SSO fields from serviceMap, so any other entries the caller added
        // are not sent.
        Map sendMap = new HashMap();

        sendMap.put(RestAPIParameterEnum.SERVICE_CD.name(), serviceMap.get(RestAPIParameterEnum.SERVICE_CD.name()));
        sendMap.put(RestAPIParameterEnum.USER_ID.name(), serviceMap.get(RestAPIParameterEnum.USER_ID.name()));
        sendMap.put(RestAPIParameterEnum.SSO_KEY.name(), serviceMap.get(RestAPIParameterEnum.SSO_KEY.name()));
        
        //Send Message and Response Data
        Map receiveMap = restHttpClientService.httpGetSend(serviceUrl, sendMap);

	    // RT is compared with equals, so a missing RT or any other code returns the response
	    // untouched.
	    if (receiveMap != null){

	        if (receiveMap.get("RT") !=null && "06001".equals(receiveMap.get("RT"))){

	            //SSO키 삭제
                String serviceCDKey = (String)serviceMap.get(RestAPIParameterEnum.SERVICE_CD.name());
                String userIDKey = (String)serviceMap.get(RestAPIParameterEnum.USER_ID.name());
                String ssoKey = (String)serviceMap.get(RestAPIParameterEnum.SSO_KEY.name());

                // Sends the delete before the confirm response is returned. deleteSso catches its
                // own exceptions, so a failed delete does not change what this method returns.
                deleteSso(context, serviceCDKey, userIDKey, ssoKey);
            }
        }
        
        return receiveMap;
    }
    
    /**
     * Builds the SsoDelete endpoint the same way as requestSsoConfirm and sends the same three
     * fields with httpDeleteSend.
     */
    private Map requestSsoDelete(Map serviceMap) throws Exception {
        //Request api(rest)
        String serviceUrl = RestAPIEnum.SsoDelete_rest.uri().replace(RestAPIParameterEnum.DAS_SERVER.replaceStr(), IntegrationConstants.DAS_SERVER);

        Map sendMap = new HashMap();

        sendMap.put(RestAPIParameterEnum.SERVICE_CD.name(), serviceMap.get(RestAPIParameterEnum.SERVICE_CD.name()));
        sendMap.put(RestAPIParameterEnum.USER_ID.name(), serviceMap.get(RestAPIParameterEnum.USER_ID.name()));
        sendMap.put(RestAPIParameterEnum.SSO_KEY.name(), serviceMap.get(RestAPIParameterEnum.SSO_KEY.name()));
        
        //Send Message and Response Data
        Map receiveMap = restHttpClientService.httpDeleteSend(serviceUrl, sendMap);
        
        return receiveMap;
    }
    
    
    /**
     * Puts the CTN into the URI by replacing the {CTN} token and sends only the service code as a
     * parameter. A missing CTN entry makes String.replace throw NullPointerException, which
     * reaches the caller.
     */
    private Map requestCtnConfirm(Map serviceMap) throws Exception {
        //Request api(rest)
        String serviceUrl = RestAPIEnum.CtnConfirm_rest.uri().replace(RestAPIParameterEnum.DAS_SERVER.replaceStr(), IntegrationConstants.DAS_SERVER);
        serviceUrl = serviceUrl.replace(RestAPIParameterEnum.CTN.replaceStr(), (String)serviceMap.get(RestAPIParameterEnum.CTN.name()));
        Map sendMap = new HashMap();


        sendMap.put(RestAPIParameterEnum.SERVICE_CD.name(), serviceMap.get(RestAPIParameterEnum.SERVICE_CD.name()));
        
        //Send Message and Response Data
        Map receiveMap = restHttpClientService.httpGetSend(serviceUrl, sendMap);

        return receiveMap;
    }

    //자동로그인 API Function
    public Map autoLogin(Context context, String serviceCD, String userIDKey, String ssoKey) {

        Map serviceMap = new HashMap();
        Map errorMap = new HashMap();

        // A null or empty user ID or SSO key returns RT_NOT_ONEID at once with no network call.
        // serviceCD is not checked and may be null.
        if(userIDKey == null || "".equals(userIDKey) || ssoKey == null || "".equals(ssoKey)){

              errorMap.put("RT", IntegrationConstants.RT_NOT_ONEID);
              errorMap.put("RT_MSG", IntegrationConstants.RT_MSG_NOT_CONNECT);

              return errorMap;

        }else{

            try
            {
                serviceMap.put(RestAPIParameterEnum.SERVICE_CD.name(), serviceCD);
                serviceMap.put(RestAPIParameterEnum.USER_ID.name(), userIDKey);
                serviceMap.put(RestAPIParameterEnum.SSO_KEY.name(), ssoKey);

                Map resultMap = requestSsoConfirm(context, serviceMap);

                // A null response becomes an RT_NOT_CONNECT map. Together with the error and catch
                // branches, this means autoLogin never returns null.
                if(resultMap == null)
                {
                    resultMap = new HashMap();
                    resultMap.put("RT", IntegrationConstants.RT_NOT_CONNECT);
                    resultMap.put("RT_MSG", IntegrationConstants.RT_MSG_NOT_CONNECT);
                }

                return resultMap;
            }
            catch( Exception e)
            {
                // Exceptions thrown by requestSsoConfirm are printed and reported as
                // RT_NOT_CONNECT.
                e.printStackTrace();
                Map resultMap = new HashMap();
                resultMap.put("RT", IntegrationConstants.RT_NOT_CONNECT);
                resultMap.put("RT_MSG", IntegrationConstants.RT_MSG_NOT_CONNECT);
                return resultMap;
            }
        }
    }

    public Map deleteSso(Context context, String SERVICE_CD, String USER_ID, String SSO_KEY) {

        Map serviceMap = new HashMap();
        Map errorMap = new HashMap();

        // Unlike autoLogin, this rejects only null, so empty strings reach the server; SERVICE_CD
        // is never checked.
        if(USER_ID == null || SSO_KEY == null)
        {

            errorMap.put("RT", IntegrationConstants.RT_NOT_ONEID);
            errorMap.put("RT_MSG", IntegrationConstants.RT_MSG_NOT_CONNECT);

            return errorMap;


        }
        else
        {

            try
            {
                serviceMap.put(RestAPIParameterEnum.SERVICE_CD.name(), SERVICE_CD);
                serviceMap.put(RestAPIParameterEnum.USER_ID.name(), USER_ID);
                serviceMap.put(RestAPIParameterEnum.SSO_KEY.name(), SSO_KEY);

                // The response goes to RestUtil.drawMapData and is then returned without the null
                // fallback that autoLogin applies.
                Map resultMap = requestSsoDelete(serviceMap);
                RestUtil.drawMapData(resultMap);
                return resultMap;
            }
            catch( Exception e)
            {
                e.printStackTrace();
                Map resultMap = new HashMap();
                resultMap.put("RT", IntegrationConstants.RT_NOT_CONNECT);
                resultMap.put("RT_MSG", IntegrationConstants.RT_MSG_NOT_CONNECT);
                return resultMap;
            }
        }
    }
    
}
