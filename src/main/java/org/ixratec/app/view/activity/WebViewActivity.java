/*
 * Loads the URL from the "link" extra into a WebView on a primary-colored background and hides the
 * progress bar once a page finishes loading.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import org.ixratec.app.R;

public class WebViewActivity extends AppCompatActivity
{

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings();
        webView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        progressBar = findViewById(R.id.progress_web_view);

        // onPageFinished can fire more than once, for redirects or later pages; setting GONE again
        // has no further effect.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Loading starts only after the client is attached, so the first page's finish event
        // reaches it.
        webView.loadUrl(intent.getStringExtra("link"));

    }
}
