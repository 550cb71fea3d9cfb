package com.lg.das;

/**
 * REST API 사전: the DAS server's REST URIs. {DAS_SERVER} and {CTN} are RestAPIParameterEnum's tokens, which
 * IntegrationService replaces before the call.
 */
public enum RestAPIEnum {

	SsoConfirm_rest("https://{DAS_SERVER}/das/rest/sso/confirm"),
	SsoDelete_rest("https://{DAS_SERVER}/das/rest/sso/delete"),
	CtnConfirm_rest("https://{DAS_SERVER}/das/rest/ctn/{CTN}/confirm");

	private final String uri;

	private RestAPIEnum(String uri) {
		this.uri = uri;
	}

	public String uri() {
		return this.uri;
	}
}
