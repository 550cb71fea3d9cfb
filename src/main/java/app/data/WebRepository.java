package app.data;

import app.print.ConnectionInfoHolder;

/** 쇼핑 웹의 주소: 홈, 장바구니, 그리고 뒤로 갈 수 없는 결제(PG) 페이지. */
public class WebRepository {
	public String getHomeUrl() {
		return ConnectionInfoHolder.getmConnectionInfo().getHomeUrl();
	}

	public String getCartUrl() {
		return ConnectionInfoHolder.getmConnectionInfo().getCartUrl();
	}

	public boolean isBackBlockedUrl(String url) {
		return url != null && url.contains("inicis");
	}
}
