package app.editor;

// 테마 변경 작업 결과 확인 리스너
public interface ThemeChangeListener {

    void themeChangeTaskListener(int type, Object obj);
}
