package app.belrarel;

/** 파일 소스가 로컬인지 웹앨범인지 */
public enum FileSource {
    /**
     * Only two sources exist, so a switch on this enum must handle both.
     */
    LOCAL, WEB_ALBUM
}
