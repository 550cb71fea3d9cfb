package com.cyrinix.lguplusprint.util.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyStore;

/**
 * TLS socket factory over the given trust store (Utils.getNewHttpClient).
 */
public class SSLSocketFactoryEx extends SSLSocketFactory {
	public SSLSocketFactoryEx(KeyStore truststore) throws Exception {
		super(truststore);
	}
}
