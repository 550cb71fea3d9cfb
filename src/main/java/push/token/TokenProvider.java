package push.token;

/**
 * Newly issued push tokens are handed over through the listener given to setTokenListener.
 */
public interface TokenProvider {
    /**
     * 새로운 토큰 리스너 설정
     */
    void setTokenListener(TokenListener listener);

    /**
     * 새로 발급받은 토큰을 전달하기 위한 리스너
     */
    interface TokenListener {
        void onNewToken(String newToken);
    }
}
