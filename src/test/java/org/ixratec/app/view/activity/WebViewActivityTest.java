/*
 * Checks that WebViewActivity loads the page named by its "link" extra and shows its progress view
 * until the page has finished. The site's address comes from the "site.url" system property, so
 * the test needs it set.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.ixratec.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsThePageNamedByItsLink() {
        String link = System.getProperty("site.url") + "/?p=1001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("link", link);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(webView);
        // The shadow records the URL given to loadUrl without fetching it.
        assertEquals(link, shadow.getLastLoadedUrl());

        View progress = activity.findViewById(R.id.progress_web_view);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The shadow never finishes a page on its own, so onPageFinished is called by hand on the
        // activity's client.
        shadow.getWebViewClient().onPageFinished(webView, link);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
