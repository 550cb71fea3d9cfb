/*
 * Maps a string key to a heartbeat code; each enum constant carries an int from 0 to 3.
 */
package app.network2;

public interface HeartBeatCodeProvider {
  public enum HeartBeatCode {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    private HeartBeatCode(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  HeartBeatCode getHeartBeatCode(String key);
}
