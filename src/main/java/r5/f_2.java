package r5;

import h4.l_2;

import s5.a_2;
import s5.b_2;

public interface f_2 {
    /**
     * Implementations decide what forceRefresh changes; this interface only passes the flag
     * through.
     */
    l_2 getId();

    l_2 getToken(boolean forceRefresh);

    l_2 delete();

    b_2 registerFidListener(a_2 idListener);
}
