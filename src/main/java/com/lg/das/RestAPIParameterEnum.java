/*
 * Names the request parameters of the REST layer. Each constant's name() serves as a map key in
 * IntegrationService, and replaceStr() gives the {NAME} token used with String.replace in URI and
 * query templates. For all 17 constants the token is the name wrapped in braces.
 */
package com.lg.das;

/**
 * Service Rest Parameter name 사전  
 *
 */
public enum RestAPIParameterEnum {

	//Common
	USER_ID("{USER_ID}"),
	USER_PASSWORD("{USER_PASSWORD}"),
	SSO_KEY("{SSO_KEY}"),
	CTN("{CTN}"),
	USIM("{USIM}"),
	DAS_SERVER("{DAS_SERVER}"),
	SERVICE_CD("{SERVICE_CD}"),
	LGT_TYPE("{LGT_TYPE}"),
	CI("{CI}"), 	
	ENTR_NO("{ENTR_NO}"),
    ONEID_KEY("{ONEID_KEY}"),
	SERVICE_KEY("{SERVICE_KEY}"),
	
	//Core Param
	LOGIN_TYPE("{LOGIN_TYPE}"),
	AUTH_TYPE("{AUTH_TYPE}"),
	TOS_SERVICE_CD("{TOS_SERVICE_CD}"),
	
	//DAS Param
	SERVICE_LOGIN_TYPE("{SERVICE_LOGIN_TYPE}"),
	SERVICE_USER_ID("{SERVICE_USER_ID}");
	
	private String replaceStr;
	private RestAPIParameterEnum(String replaceStr) {
		this.replaceStr = replaceStr;
	}
	
	public String replaceStr(){
		return this.replaceStr;
	}
}
