/*
 * Holds the constants shared across the library: page URLs and their query templates, result and
 * response codes, request function names, account settings and a timeout value. Query templates
 * carry {NAME} tokens that match RestAPIParameterEnum.replaceStr values, so callers can fill them
 * with String.replace. IntegrationService does the same with DAS_SERVER in REST URIs. The class
 * holds only static final fields and no methods.
 */
package com.lg.das;

/**
 * DAS Library Constants
 *
 */
public class IntegrationConstants {

	
	//Version
	public static final String VERSION = "1.3.5";
	
	//URL
	public static final String URL_ENCODE = "UTF-8";
    /**
     * Most URL_ constants have a PARAM_ template with the same suffix. URL_PAGE_LOAD_DELAY_ERR has
     * no template, and PARAM_NORMAL_LOGIN has no matching URL constant.
     */
    public static final String URL_IDPW_LOGIN = "https://auth.portal.example/das/login/loginView.do";
	public static final String URL_ACCOUNT_IDPW_LOGIN = "https://auth.portal.example/das/login/accountLoginView.do";
	public static final String URL_USER_SIGNUP = "https://auth.portal.example/das/signup/acceptTerms.do";
	public static final String URL_USER_MANUAL_SIGNUP = "https://auth.portal.example/das/signup/m2mSignUpView.do";
	public static final String URL_AUTH_MOBILE = "https://auth.portal.example/das/member/authMobileView.do";
	public static final String URL_CONVERSION_REQUEST = "https://auth.portal.example/das/switch/oldIdView.do";
	public static final String URL_ID_SEARCH = "https://auth.portal.example/das/idPasswordSearch/idSearchView.do";
	public static final String URL_PASSWORD_RESET = "https://auth.portal.example/das/idPasswordSearch/passwordSearchView.do";
	public static final String URL_TEST_USER_SIGNUP = "https://auth.portal.example/das/signup/acceptTest.do";
    public static final String URL_TOS_REQUEST = "https://auth.portal.example/das/login/autoLoginSwitchOneid.do";
	public static final String URL_EASY_LOGIN = "https://auth.portal.example/das/login/setEasyLoginView.do";
    public static final String URL_UFLIX_INFO = "https://auth.portal.example/das/member/uflixInfoView.do";
    public static final String URL_ONEID_CONFIG = "https://auth.portal.example/das/member/loginManagerView.do";
    public static final String URL_PAGE_LOAD_DELAY_ERR = "https://auth.portal.example/das/common/pageLoadDelayErr.do";

	//URL PARAMETER
    public static final String PARAM_IDPW_LOGIN = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&serviceLoginType={SERVICE_LOGIN_TYPE}";
	/**
	 * Same text as PARAM_IDPW_LOGIN and PARAM_NORMAL_LOGIN: each fills {SERVICE_CD}, {USER_ID} and
	 * {SERVICE_LOGIN_TYPE}.
	 */
	public static final String PARAM_ACCOUNT_IDPW_LOGIN = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&serviceLoginType={SERVICE_LOGIN_TYPE}";
	/**
	 * Uses the same five tokens as PARAM_UFLIX_INFO. PARAM_USER_MANUAL_SIGNUP is the same set
	 * without {USIM}.
	 */
	public static final String PARAM_USER_SIGNUP = "serviceCd={SERVICE_CD}&ctn={CTN}&usim={USIM}&lgtType={LGT_TYPE}&serviceLoginType={SERVICE_LOGIN_TYPE}";
	public static final String PARAM_NORMAL_LOGIN = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&serviceLoginType={SERVICE_LOGIN_TYPE}";
	public static final String PARAM_USER_MANUAL_SIGNUP = "serviceCd={SERVICE_CD}&ctn={CTN}&lgtType={LGT_TYPE}&serviceLoginType={SERVICE_LOGIN_TYPE}";
	/**
	 * Same text as PARAM_ONEID_CONFIG, keyed by {USER_ID} and {ONEID_KEY}.
	 */
	public static final String PARAM_AUTH_MOBILE = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&oneidMbrNo={ONEID_KEY}";
	/**
	 * Carries seven tokens, more than any other template, including {CI}, {ENTR_NO} and
	 * {SERVICE_USER_ID}.
	 */
	public static final String PARAM_CONVERSION_REQUEST = "serviceCd={SERVICE_CD}&serviceKey={SERVICE_KEY}&ci={CI}&ctn={CTN}&entrNo={ENTR_NO}&serviceUserId={SERVICE_USER_ID}&serviceLoginType={SERVICE_LOGIN_TYPE}";
	public static final String PARAM_ID_SEARCH = "serviceCd={SERVICE_CD}&serviceLoginType={SERVICE_LOGIN_TYPE}";
	public static final String PARAM_PASSWORD_RESET = "serviceCd={SERVICE_CD}&serviceLoginType={SERVICE_LOGIN_TYPE}";	
	public static final String PARAM_TEST_USER_SIGNUP = "serviceCd={SERVICE_CD}";
    public static final String PARAM_EASY_LOGIN = "serviceCd={SERVICE_CD}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    /**
     * This is the only template with {USER_PASSWORD} and {SSO_KEY}, so filling it puts the
     * password value into the query string.
     */
    public static final String PARAM_TOS_REQUEST = "serviceCd={SERVICE_CD}&loginType={LOGIN_TYPE}&authType={AUTH_TYPE}&oneidEmailAddr={USER_ID}&pswd={USER_PASSWORD}&ssoKey={SSO_KEY}";
    public static final String PARAM_UFLIX_INFO = "serviceCd={SERVICE_CD}&ctn={CTN}&usim={USIM}&lgtType={LGT_TYPE}&serviceLoginType={SERVICE_LOGIN_TYPE}";
    public static final String PARAM_ONEID_CONFIG = "serviceCd={SERVICE_CD}&oneidEmailAddr={USER_ID}&oneidMbrNo={ONEID_KEY}";

	//Result
	public static final String returnCode_success = "";
	/**
	 * These three values are overall result statuses, kept separate from the numeric RT codes
	 * below.
	 */
	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String RESULT_CANCEL = "CANCEL";
	public static final String RESULT_FAIL = "FAIL";
	
	
	//RESPONSE CODE
	public static final String RC_LOGIN_RESPONSE = "LOGIN_RESPONSE";
	public static final String RC_CLOSE = "CLOSE";
	/**
	 * Several RC_ strings equal FUNCTION_ strings, such as USER_SIGNUP, AUTO_LOGIN, EASY_LOGIN and
	 * the five account operations. A bare value therefore does not show which group it came from.
	 */
	public static final String RC_USER_SIGNUP = "USER_SIGNUP";
	public static final String RC_CONVERSION_RESPONSE = "CONVERSION_RESPONSE";
	public static final String RC_LOGOUT = "LOGOUT";
	public static final String RC_AUTO_LOGIN = "AUTO_LOGIN";
	public static final String RC_EASY_LOGIN = "EASY_LOGIN";
	public static final String RC_CALL_OLD_LOGIN = "CALL_OLD_LOGIN";
	/**
	 * Unlike the other RC_ values, this string keeps the RC_ prefix of its constant name.
	 */
	public static final String RC_SEARCH_OLD_IDPW = "RC_SEARCH_OLD_IDPW";

	//RETURN CODE
	public static final String RT_SUCCESS = "00000";
	/**
	 * IntegrationService returns this text under RT_MSG together with both RT_NOT_CONNECT and
	 * RT_NOT_ONEID.
	 */
	public static final String RT_MSG_NOT_CONNECT = "서비스 연동 시 오류가 발생하였습니다.";
	/**
	 * IntegrationService.autoLogin returns this RT code when the server gives no response map.
	 * Both public service methods also return it when a request throws.
	 */
	public static final String RT_NOT_CONNECT = "02003";

	public static final String RT_NOT_TOS = "00009";

    public static final String RC_SERVICE_ID_SEARCH = "SERVICE_ID_SEARCH";
    public static final String RC_SERVICE_PASSWORD_RESET = "SERVICE_PASSWORD_RESET";
	
	//계정연동 기능 COMMON
	//FUNCTION_NAME
	public static final String FUNCTION_DEFAULT_LOGIN = "DEFAULT_LOGIN";                 //로그인 요청
	public static final String FUNCTION_AUTO_LOGIN = "AUTO_LOGIN";                       //자동로그인 요쳥
	public static final String FUNCTION_TOS_REQUEST = "TOS_REQUEST";                     //통합회원 SSO KEY 발급 요청
	public static final String FUNCTION_USER_SIGNUP = "USER_SIGNUP";                     //회원가입 요청
	public static final String FUNCTION_EASY_LOGIN = "EASY_LOGIN";                       //간편로그인 설정 요청
	public static final String FUNCTION_CONVERSION_REQUEST = "CONVERSION_REQUEST";       //전환연동 요청
    public static final String FUNCTION_IDPW_LOGIN = "IDPW_LOGIN";                       //아이디/비밀번호 로그인
    public static final String FUNCTION_ACCOUNT_IDPW_LOGIN = "ACCOUNT_IDPW_LOGIN";       //계정 연동 아이디/비밀번호 로그인
    public static final String FUNCTION_AUTH_MOBILE = "AUTH_MOBILE";                     //전화번호 인증 요청
    public static final String FUNCTION_USER_MANUAL_SIGNUP = "USER_MANUAL_SIGNUP";       //m2m 본인인증 가입 요청
    public static final String FUNCTION_ID_SEARCH = "ID_SEARCH";                         //ID 찾기 요청
    public static final String FUNCTION_PASSWORD_RESET = "PASSWORD_RESET";               //비밀번호 찾기 요청
    public static final String FUNCTION_TEST_USER_SIGNUP = "TEST_USER_SIGNUP";           //testbed 회원가입 요청
    public static final String FUNCTION_UTIL = "UTIL";                                   //기타 기능
    public static final String FUNCTION_UFLIX_INFO = "UFLIX_INFO";                       //U+플릭스 상품 조회
    public static final String FUNCTION_ONEID_CONFIG = "ONEID_CONFIG";                   //OneID(통합회원) 설정
    public static final String FUNCTION_COUNT_ACCOUNT = "COUNT_ACCOUNT";                 //DAS 골뱅이 아이디 개수 조회 요청
    public static final String FUNCTION_LIST_ACCOUNT = "LIST_ACCOUNT";                   //DAS 계정 목록 조회 요청
    public static final String FUNCTION_ADD_ACCOUNT = "ADD_ACCOUNT";                     //DAS 계정 등록 요청
    public static final String FUNCTION_GET_ACCOUNT = "GET_ACCOUNT";                     //DAS 계정 정보 조회 요청
    public static final String FUNCTION_DELETE_ACCOUNT = "DELETE_ACCOUNT";               //DAS 계정 삭제 요청
    
	//RE_CODE
	public static final String RC_COUNT_ACCOUNT = "COUNT_ACCOUNT";                        //DAS 골뱅이 아이디 개수 조회 결과
	public static final String RC_LIST_ACCOUNT = "LIST_ACCOUNT";                          //DAS 계정 목록 조회 결과
	public static final String RC_ADD_ACCOUNT = "ADD_ACCOUNT";                            //DAS 계정 등록 요청
	public static final String RC_DELETE_ACCOUNT = "DELETE_ACCOUNT";                      //DAS 계정 삭제 요청 결과
	public static final String RC_GET_ACCOUNT = "GET_ACCOUNT";                            //DAS 계정 정보 요청 결과
	public static final String RC_ACCOUNT_ADD = "ACCOUNT_ADD";                            //DAS 계정 등록함

    /**
     * Host name that IntegrationService puts in place of the {DAS_SERVER} token in RestAPIEnum
     * URIs.
     */
    public static final String DAS_SERVER = "auth.portal.example";

	/**
	 * Standard MIME type for JSON bodies.
	 */
	public static final String CONTENT_TYPE = "application/json";

	//RETURN CODE
	public static final String RT_NOT_ONEID = "06002";
	public static final String RT_MSG_NOT_ONEID = "등록된 계정및 동기화 없음";

	/**
	 * This is the account type that AuthenticatorUtil.getAllAccount leaves out of its list.
	 */
	public static final String ACCOUNT_TYPE = "lg.das.account";
	public static final String ACCOUNT_FILE = "acount.dat";

    public static final String ACCOUNT_SIGN_INFO = "ACCOUNT_SIGN_INFO";

	public static final long PAGE_LOADING_ERR_TIME = 180000;

}
