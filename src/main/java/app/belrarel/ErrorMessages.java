/*
 * Turns numeric error codes into Korean message text, and formats server response errors. The
 * single-argument getErrorMassage maps each known negative code to a fixed text and falls back to
 * printing the code itself. The two-argument overload appends extra detail to that text.
 * getResErrorMsg builds its text from a ServerResponse's code and CDATA without consulting the
 * code table.
 */
package app.belrarel;

import app.config.ServerResponse;

public class ErrorMessages {

    /**
     * Codes -4 and -1 return one shared network message at once. Every other code goes through the
     * chain below, where each branch tests a different value, so the order of the branches does
     * not change the result.
     */
    public static String getErrorMassage(int errorCd){

        /**
         * 서버 통신 관련 에러
         */
        if(errorCd == -4
                || errorCd == -1){
            return "서버에 접속할 수 없습니다. 네트워크를 사용할 수 없거나, 잘못된 접근입니다.";
        }

        else {
            // Every branch below assigns msg, so this starting value is always replaced before the
            // return.
            String msg = "";

            if(errorCd == -5){
                msg = "리소스 다운로드를 실패하였습니다. 네트워크를 사용할 수 없거나, 리소스의 경로(URL)가 잘못되었습니다.";
            }
            else if(errorCd == -6){
                msg = "미리보기 파일 생성에 실패하였습니다. ";
            }

            /**
             * 서버 내부 통신 관련 에러
             */
            else if(errorCd == -500 || errorCd == -501){
                // The outer test guarantees that one of these two branches runs. Both texts end in
                // " : " so a detail can follow, as in getErrorMassage(-500, "timeout") giving "[서버
                // 응답 오류 ] : timeout".
                if(errorCd == -500){
                    msg = "[서버 응답 오류 ] : ";
                }else if(errorCd == -501){
                    msg = "[서버 내부 처리 오류] : ";
                }
            }

            else if( errorCd == -202 ){
                msg = "[BELRAREL 포맷 오류] 사용하고자 하는 테마 포맷이 Belrarel 포맷이 아닙니다. 관리자에게 문의해 주세요.";
            }

            else if( errorCd == -246 ){
                msg = "[오류] 그룹이름이 정의되지 않는 사진틀이 있습니다.  ";
            }

            else if(errorCd == -244){ /* 편집데이터(Exml)  파싱 실패 */
                msg = "[오류] 편집데이터(exml) 파싱 실패. ";
            }
            else if( errorCd == -247 ){
                msg = "[오류] 지원되지 않는 POD Element가 존재합니다. (지원되지 않는 element : polyline, line, ellipse, path, svg) ";
            }
            else if(errorCd == -2003){
                msg = "[오류] 가격정보연동 응답(getPrice) 메세지 파싱 오류.";
            }

            else if(errorCd == -248){
                msg = "[오류] 템플릿내 사진틀이나 글상자에 기본 모양을 구성하는 요소가 존재하지 않습니다.";
            }

            else if( errorCd == -2001 ){
                // -2001 yields a cancellation notice rather than an error text.
                msg = "취소되었습니다.";
            }

            else if(errorCd == -212){/* uploadCartImage 응답 메세지 파싱 함수 實行 Error */
                msg = "[오류] uploadcartimage 응답 메세지 파싱 오류.";
            }
            else if( errorCd == -213 ){/* saveCartUpdate 응답 메세지 파싱 함수 實行 Error */
                msg = "[오류] saveCartUpdate 응답 메세지 파싱 오류.";
            }
            else if( errorCd == -214 ){/* saveCartStartUp 응답 메세지 파싱 함수 實行 Error */
                msg = "[오류] saveCartStartUp 응답 메세지 파싱 오류.";
            }
            else if( errorCd == -215 ){/* saveCartComplete 응답 메세지 파싱 함수 實行 Error */
                msg = "[오류] saveCartComplete 응답 메세지 파싱 오류.";
            }
            else if( errorCd == -216 ){/* saveCartOk 응답 메세지 파싱 함수 實行 Error */
                msg = "[오류] saveCartOk 응답 메세지 파싱 오류.";
            }
            else if( errorCd == -217 ){ /* mobileVersionXML 응답 메세지 파싱 함수 實行 Error */
                msg = "[오류] mobileVersionXML 응답 메세지 파싱 오류.";
            }
            else if( errorCd == -700){//version.xml 메세지 파싱 에러
                msg = "[오류] version.xml 파싱 오류";
            }
            else if( errorCd == -701){
                msg = "[오류] mobileVersion.xml에 App 정보가 존재하지 않습니다.";
            }
            else if( errorCd == -250 ){
                msg = "[오류] config.xml is null.";
            }
            else if( errorCd == -600 ){
                msg = "[오류] theme.xml 파싱 오류";
            }
            else if( errorCd == -601 ){
                msg = "[오류] config.xml 파싱 오류";
            }
            else if( errorCd == -203){
                msg = "[오류] 업로드한 파일의 HASH가 일치하지 않음.";
            }
            else if( errorCd == -230){
                msg = "[오류] 서버가 업로드한 파일의 Hash를 생성하지 못했습니다. ";
            }
            else if( errorCd == -201 ){
                msg = "[오류] 업로드한 파일과 LOCAL 파일의 파일 사이즈가 일치하지 않습니다.";
            }
            else if( errorCd == -219){
                msg = "[오류] 파일 업로드 리스트에 파일이 존재하지 않습니다. ";
            }

            else if( errorCd == -218){
                msg = "[오류] 파일 업로드를 실패하였습니다. ";
            }

            else if( errorCd == -3001 ){
                msg = "[오류] Config JSON 파싱 오류. ";
            }
            else if( errorCd == -8){

                msg = "[오류] 편집 이미지 다운로드 실패. ";
            }

            else if (errorCd == -3000){
                msg = "[오류] URLScheme와 Config에 설정한 편집기 번호가 일치 하지 않습니다. Config 혹은 URLScheme를 확인해 주세요.";
            }

            else if (errorCd == -209) {
                msg = "[오류] UploadCartImage URL이 Config에 설정되어 있지 않습니다.";
            }else{
                // 정의되지 않은 코드는 코드값을 그대로 표시
                msg = "[오류코드] : " + errorCd;
            }

            // Any unlisted value, including zero and positive codes, reaches here through the
            // final else, e.g. -999 gives "[오류코드] : -999".
            return msg;
        }

    }

    /**
     * A null appendMsg is treated as empty, so the base message is returned alone. Otherwise the
     * detail is joined with no separator, e.g. (-6, "x") gives the -6 text, whose trailing space
     * sets off "x".
     */
    public static String getErrorMassage(int errorCd, String appendMsg){
        String returnMsg = appendMsg == null ? "" : appendMsg;
        return getErrorMassage(errorCd) + returnMsg;
    }

    /**
     * Produces "ResponseCode : <code>, <cdata>". A null response throws NullPointerException, and
     * a null CDATA prints as "null" through string concatenation.
     */
    public static String getResErrorMsg(ServerResponse response) {
        return "ResponseCode : " + response.getResCode() + ", " + response.getCdata();
    }
}
