/*
 * Checks the sign-in screen's JavaScript bridge, registered as "HybridApp". The test calls its
 * getAcceptTermsUrl through reflection, as a page's script would, and reads which activities the
 * screen started.
 */
package com.lg.das;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-in web view's bridge: a page's terms address opens in the browser. */
@RunWith(RobolectricTestRunner.class)
public class HybridWebViewTest {

    @Test
    public void termsAddressOpensOnlyWebPages() throws Exception {
        HybridWebView view = Robolectric.buildActivity(HybridWebView.class, new Intent()).setup().get();
        Object bridge = shadowOf(view.mWebView).getJavascriptInterface("HybridApp");
        Method terms = bridge.getClass().getMethod("getAcceptTermsUrl", String.class);
        // Lets the reflective call through even when the bridge's class is not public.
        terms.setAccessible(true);

        terms.invoke(bridge, "https://auth.example/das/signup/termsView.do");
        // Taking the started intent also removes it from the queue, so the later null check sees
        // only what the second call started.
        Intent open = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://auth.example/das/signup/termsView.do", open.getDataString());

        // an address that is no web page opens nothing
        terms.invoke(bridge, "market://details?id=" + view.getPackageName());
        assertNull(shadowOf(view).getNextStartedActivity());
    }
}
