/*
 * Loads the native library named effect when the class initialises and exposes its presetVariable
 * function.
 */
package com.zentalin.ndk;

public class EffectFilter {
    static {
        System.loadLibrary("effect");
    }

    public static native int presetVariable(int[] input, int alpha, int beta, int[] output);
}
