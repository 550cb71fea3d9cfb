package app.belrarel;

/**
 * Mirrors PageSectionType except for the spelling EPLIOG, so converting by name fails there.
 */
public enum PageSectionKind {
	//pod요소를 포함 하는 pod내의 섹션
	COVER , PROLOG ,EPLIOG ,PAGE
}
