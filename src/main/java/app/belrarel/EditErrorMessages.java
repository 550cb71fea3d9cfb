/*
 * Turns a negative numeric error code from theme, skin, edit-data, valid-pixel or cover, prologue
 * and epilogue lookup into a Korean message; a code with no branch here falls through to the
 * parent's message table.
 */
package app.belrarel;

public class EditErrorMessages extends ErrorMessages {
	//==============================================
	// 에러 메시지 작성
	//==============================================
	public static String getErrorMassage(int codeNo)
	{
		String errorMessage;	
			
		 if(codeNo == -20001)
		{
			errorMessage = "Theme.xml에서 내지 스킨을 찾을 수 없음";
		}
		else if(codeNo == -20000)
		{
			errorMessage = "로드된 편집데이터(PODLITEXML)가 존재하지 않습니다/";
		}
		else if(codeNo == -20002)
		{
			errorMessage = "편집용 데이터를 생성하지 못하였습니다.";
		}
		else if(codeNo == -22000)	
		{
			errorMessage = "유효 화소수 설정에 실패하였습니다. config파일의 product 태그의 validpixels정보를 확인바랍니다.";
		}
		else if(codeNo == -23000)		
		{
			errorMessage = "테마를 찾을 수 없습니다. theme.xml을 확인해 주세요. ";
		}
		else if(codeNo == -23003)
		{
			errorMessage = "테마를 다운로드 받을 수 없습니다.";
		}
		else if(codeNo == -23004)
		{
			errorMessage = "테마 다운로드 리스트 작성 실패.";
		}
		else if(codeNo == -23000)
		{
			errorMessage = "테마셋을 찾을 수 없음.";
		}
		else if(codeNo == -23001)
		{
			errorMessage = "커버를 찾을 수 없습니다. mapset 지정 여부를 확인해 주세요.";
		}
		else if(codeNo == -23002)
		{
			errorMessage = "프롤로그를 찾을 수 없습니다. mapset 지정 여부를 확인해 주세요.";
		}
		else if(codeNo == -23003)
		{
			errorMessage = "에필로그를 찾을 수 없습니다. mapset 지정 여부를 확인해 주세요.";
		}
		else
		{
			// Codes not matched above go to the parent's static getErrorMassage; because both
			// methods are static, callers must name EditErrorMessages to get these edit-specific
			// messages.
			errorMessage = ErrorMessages.getErrorMassage(codeNo);
		}
		
		return errorMessage;
	}
}
