package app.scheme;

import android.net.Uri;
import android.text.TextUtils;

import app.model3.EditorConfig;
import app.model3.ParamPair;

/**
 * 앱 실행 URL scheme 을 해석한다. 명령은 host(newwork / openwork / gopage, 또는 "command" 값), 나머지는
 * EditorConfig 의 이름과 같은 query 값: editorType, storageId, counter, url, startupUrl, configUrl,
 * startWithSelectTheme, frameCount, pageCount, version.
 */
public class EditorLauncherSchemeFactory {

	public static EditorConfig createEditorLauncherSchemeVO(Uri uri) {
		EditorConfig vo = new EditorConfig();
		if (uri == null) return vo;
		String command = uri.getQueryParameter("command");
		vo.setCommand(!TextUtils.isEmpty(command) ? command : uri.getHost() != null ? uri.getHost() : "");
		vo.setEditorType(uri.getQueryParameter("editorType"));
		vo.setStorageId(uri.getQueryParameter("storageId"));
		vo.setCounter(uri.getQueryParameter("counter"));
		vo.setUrl(uri.getQueryParameter("url"));
		vo.setStartupUrl(uri.getQueryParameter("startupUrl"));
		vo.setConfigUrl(uri.getQueryParameter("configUrl"));
		vo.setVersion(uri.getQueryParameter("version"));
		String selectTheme = uri.getQueryParameter("startWithSelectTheme");
		if (selectTheme != null) vo.setStartWithSelectTheme(Boolean.parseBoolean(selectTheme));
		vo.setFrameCount(toInt(uri.getQueryParameter("frameCount")));
		vo.setPageCount(toInt(uri.getQueryParameter("pageCount")));
		return vo;
	}

	/** 앱 시작 URL 의 "url" 값(홈 뒤에 붙일 경로)을 돌려준다. 없으면 null. */
	public static ParamPair createRunAppUrlSchemeVO(Uri uri) {
		String path = uri.getQueryParameter("url");
		if (TextUtils.isEmpty(path)) return null;
		return new ParamPair(null, path.startsWith("/") ? path.substring(1) : path);
	}

	private static int toInt(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
