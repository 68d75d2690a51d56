/*
 * Picks a page title and URL from the intent extras, sets the toolbar title and loads the URL into
 * a JavaScript-enabled WebView. Back walks the WebView's history before leaving the screen, while
 * the toolbar's up arrow closes it at once.
 */
package chat.see.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import chat.see.android.R;

/**
 * Opens a web page inside the app. The String extra "menu_action" picks it: "type_visitor" (live
 * chat between "contact_email" and "business_email"), "agent_login" ("contact_email") or
 * "type_deal" (the deal's drawable id in the int extra "deal_item").
 */
public class WebBrowserActivity extends ToolbarActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);

        // Both start empty, so an unknown action or deal id leaves an empty title and an empty
        // URL.
        String title = "";
        String url = "";
        String action = getIntent().getStringExtra("menu_action");
        String contactEmail = getIntent().getStringExtra("contact_email");
        if ("type_visitor".equals(action)) {
            title = getResources().getString(R.string.web_live_chat_title);
            url = getResources().getString(R.string.web_live_chat_url, Uri.encode(contactEmail),
                    Uri.encode(getIntent().getStringExtra("business_email")));
        } else if ("agent_login".equals(action)) {
            title = getResources().getString(R.string.web_agent_login_title);
            url = getResources().getString(R.string.web_agent_login_url, Uri.encode(contactEmail));
        } else if ("type_deal".equals(action)) {
            // The extra holds a drawable id compared with the two deal drawables; 0, the default
            // when the extra is missing, matches neither.
            int dealItem = getIntent().getIntExtra("deal_item", 0);
            if (dealItem == R.drawable.mydala) {
                title = getResources().getString(R.string.deal_text_mydala);
                url = getResources().getString(R.string.web_deal_mydala_url);
            } else if (dealItem == R.drawable.streetdeal) {
                title = getResources().getString(R.string.deal_text_streetdeal);
                url = getResources().getString(R.string.web_deal_streetdeal_url);
            }
        }

        setUpActionBar(title);

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes directly instead of using the inherited onBackPressed path, so the up arrow
            // leaves even when the WebView has history.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
