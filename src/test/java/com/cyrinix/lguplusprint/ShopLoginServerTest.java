/*
 * Posts form requests through Utils.postHttpSSL_euckr to GlobalConst URLs and reads the "paramset"
 * object of each JSON answer. The session key fetched first is passed as PrivateKey to every later
 * call. A wrong password returns a non-success rt with its message and leaves the session's userid
 * empty in Server's sessions table. The right password returns the member id, binds it to that
 * session, and a member-info request for the id then returns the member's name.
 */
package com.cyrinix.lguplusprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Server;

/** Email login through the app's request code (Utils, GlobalConst URLs) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStat.class)
public class ShopLoginServerTest {
	/**
	 * kv alternates names and values; an odd count throws ArrayIndexOutOfBoundsException at kv[i +
	 * 1].
	 */
	private static JSONObject post(String url, String... kv) throws Exception {
		List<NameValuePair> params = new ArrayList<>();
		for (int i = 0; i < kv.length; i += 2) params.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new JSONObject(Utils.postHttpSSL_euckr(RuntimeEnvironment.getApplication(), url, params)).getJSONObject("paramset");
	}

	@Test
	public void loginRefusesAWrongPasswordAndGivesTheSessionToTheMember() throws Exception {
		// Every later request uses this key, so all three calls act on one session.
		String key = post(GlobalConst.URL_SESSION_KEY, "DeviceId", "test-device").getString("privatekey");

		JSONObject wrong = post(GlobalConst.URL_LOGIN, "PrivateKey", key, "Email", "hong@example.com", "Pwd", "hong4321");
		assertNotEquals("success", wrong.getString("rt"));
		assertEquals("비밀번호가 일치하지 않습니다.", wrong.getString("rtmsg"));
		// The userid must be an empty string, not null or the member's id, after the refused
		// login.
		assertEquals("", Server.find("sessions", "privatekey", key).get("userid"));

		JSONObject right = post(GlobalConst.URL_LOGIN, "PrivateKey", key, "Email", "hong@example.com", "Pwd", "hong1234");
		assertEquals("success", right.getString("rt"));
		assertEquals("m0001", right.getString("userid"));
		// The same key now maps to the member, so login changes the stored session rather than
		// issuing a new one.
		assertEquals("m0001", Server.find("sessions", "privatekey", key).get("userid"));
		assertEquals("홍길동", post(GlobalConst.URL_MEMBERINFO, "PrivateKey", key, "UserId", right.getString("userid")).getString("usernm"));
	}
}
