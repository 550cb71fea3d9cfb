/*
 * Handler subclass offering a Looper-bound constructor, one with a Handler.Callback, and a default
 * one.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

public class CallbackHandler extends Handler {

  public CallbackHandler(Looper looper) {
    super(looper);
  }

  public CallbackHandler(Looper looper, Handler.Callback callback) {
    super(looper, callback);
  }

  public CallbackHandler() {
  }
}
