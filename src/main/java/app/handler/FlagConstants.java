package app.handler;

import android.app.PendingIntent;

/**
 * Abstract and holding only a constant, so it is not instantiated directly.
 */
public abstract class FlagConstants {

  // PendingIntent.FLAG_IMMUTABLE 값
  public static final int IMMUTABLE_FLAG = PendingIntent.FLAG_IMMUTABLE;
}
