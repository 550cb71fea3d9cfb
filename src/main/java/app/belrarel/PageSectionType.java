package app.belrarel;

/**
 * Mirrors PageSectionKind, but EPILOG here does not match its EPLIOG by name.
 */
public enum PageSectionType {
	//pod 요소를 포함 하는 pod내의 섹션
	COVER , PROLOG , EPILOG , PAGE
}
