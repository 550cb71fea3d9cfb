package app.handler;

/**
 * Abstract and holding only a constant, so it is not instantiated directly. 67108864 is 1 << 26.
 */
public abstract class FlagConstants {

  // PendingIntent.FLAG_IMMUTABLE 값
  public static final int IMMUTABLE_FLAG = 67108864;
}
