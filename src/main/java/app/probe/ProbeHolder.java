/*
 * Factory that builds a new CheckProbe on each create call; check only delegates to the
 * performCheck it inherits from ProbeBase.
 */
package app.probe;

import app.checks.ProbeBase;

public class ProbeHolder {
    public static final String TAG = "a";

    public static CheckProbe create() {
        return new CheckProbe();
    }

    public static class CheckProbe extends ProbeBase {
        public void check() {
            performCheck();
        }
    }
}
