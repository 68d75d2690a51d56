/*
 * Robolectric tests that reach the help and deals screens from the signed-in user's side drawer
 * and build the web browser screen directly, checking screen titles, the intents that taps fire
 * and the address each page loads. The help test expects a tap on the link text to produce a view
 * intent that carries the help link. The deals test expects two rows in a fixed order, each
 * opening the browser with its own title and address. The live-chat test expects the emails passed
 * as extras to appear encoded in the query string.
 */
package chat.see.android.screens;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import chat.see.android.R;
import chat.see.android.activities.DealsActivity;
import chat.see.android.activities.HelpActivity;
import chat.see.android.activities.WebBrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HelpDealsWebTest extends SignedUpBase {

    @Test
    public void helpOpensTheHelpLink() {
        HelpActivity help = fromDrawer(R.id.side_nav_user_help_link, HelpActivity.class);
        assertEquals(help.getString(R.string.action_help), title(help));
        Intent link = click(help, R.id.help_link_text);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(help.getString(R.string.help_link), link.getDataString());
    }

    @Test
    public void dealsListBothDealsAndATapOpensTheDealPage() {
        DealsActivity deals = fromDrawer(R.id.side_nav_deals, DealsActivity.class);
        assertEquals(deals.getString(R.string.deals_title), title(deals));
        RecyclerView list = (RecyclerView) deals.findViewById(R.id.deals_list_view);
        assertEquals(2, list.getChildCount());
        // The expected images follow list order: child 0 shows the streetdeal image and child 1
        // the mydala image. The taps below rely on that order to pair each row with its page.
        int[] shown = {R.drawable.streetdeal, R.drawable.mydala};
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.deal_image_view);
            assertEquals(shown[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        // The second row is tapped first, so the menu action, title and address are checked on the
        // mydala page. Only the address is then checked for the first row.
        list.getChildAt(1).performClick();
        WebBrowserActivity web = startNext(deals, WebBrowserActivity.class);
        assertEquals("type_deal", web.getIntent().getStringExtra("menu_action"));
        assertEquals(deals.getString(R.string.deal_text_mydala), title(web));
        assertEquals(deals.getString(R.string.web_deal_mydala_url), loaded(web));
        list.getChildAt(0).performClick();
        assertEquals(deals.getString(R.string.web_deal_streetdeal_url),
                loaded(startNext(deals, WebBrowserActivity.class)));
    }

    @Test
    public void webBrowserOpensTheLiveChat() {
        // The activity is built with a visitor menu action and two addresses in its extras,
        // without going through any other screen.
        WebBrowserActivity visitor = Robolectric.buildActivity(WebBrowserActivity.class, new Intent()
                .putExtra("menu_action", "type_visitor")
                .putExtra("contact_email", "15550100@chat.example")
                .putExtra("business_email", "desk@acme.example")).setup().get();
        assertEquals(visitor.getString(R.string.web_live_chat_title), title(visitor));
        // In each address, @ is expected as %40, so this also checks that both extras are
        // URL-encoded before they are put in the query.
        assertEquals("https://www.messenger-service.example/livechat?visitor_email=15550100%40chat.example"
                + "&business_email=desk%40acme.example", loaded(visitor));
    }
}
