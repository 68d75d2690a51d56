/*
 * Tests the business directory for a user signed up at the test API server. It covers paging and
 * searching in EnterpriseContactsActivity, the profile screen and the intents its actions start,
 * the leave-a-message composer, and the address lookup of the map screen. openDirectory chains
 * signUp, a home launch and the empty-chats prompt, and returns once the first page has loaded.
 * The DeviceGeocoder shadow replaces Geocoder for the whole class, and its static maps decide
 * which addresses resolve. Because those maps outlive each test, the map tests clear them before
 * use.
 */
package chat.see.android.directory;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import chat.see.android.R;
import chat.see.android.SeeChatTestBase;
import chat.see.android.activities.ChatHomeActivity;
import chat.see.android.activities.EnterpriseContactsActivity;
import chat.see.android.activities.EnterpriseProfileActivity;
import chat.see.android.activities.MapViewActivity;
import chat.see.android.activities.NonEnterpriseComposerActivity;
import chat.see.android.activities.WebBrowserActivity;
import chat.see.android.adapters.EnterpriseContactsAdapter;
import chat.see.android.application.CommonMethods;
import chat.see.stubs.api.ApiServer;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.application.HelperMethods;
import chat.see.xmppengine.pojo.User.XmppUser;
import chat.see.xmppengine.xmpp.XmppConnectionDetails;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business directory jobs (search, profile, leave a message, map), then the rules they rest on. */
@Config(shadows = BusinessDirectoryTest.DeviceGeocoder.class)
public class BusinessDirectoryTest extends SeeChatTestBase {
    /**
     * The number signed up at the server; it comes back as mobile_number in left messages and,
     * without its +, in the live-chat contact email.
     */
    private static final String PHONE = "+15550100";
    /**
     * The address the server gives Maple Pet Grooming; the map test can resolve only a shorter
     * form of it.
     */
    private static final String MAPLE_LOCATION = "234 Deansgate, Manchester, M3 2BW, United Kingdom";

    /**
     * Robolectric's Geocoder answers the synchronous name lookup with nothing (it times out), so this one
     * answers as a device would: the addresses known for a query, spacing ignored, or null while it
     * has no geocoding service. Records each query.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Addresses keyed by normalized query; tests fill it before the activity starts.
         */
        static final Map<String, List<Address>> PLACES = new ConcurrentHashMap<>();
        /**
         * Each query exactly as the app passed it, before normalization, so tests can compare the
         * retry strings the app builds, odd spacing included.
         */
        static final List<String> ASKED = new CopyOnWriteArrayList<>();
        /**
         * While true, every lookup is still recorded but answers null.
         */
        static volatile boolean unavailable;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            ASKED.add(locationName);
            if (unavailable) {
                return null;
            }
            // Runs of whitespace collapse to one space and the ends are trimmed, so " Camden,
            // London" looks up "Camden, London"; an unknown query gives an empty list.
            List<Address> found = PLACES.getOrDefault(locationName.replaceAll("\\s+", " ").trim(), new ArrayList<Address>());
            // Answers at most maxResults entries, in a new list; with two known addresses and
            // maxResults 1, only the first comes back.
            return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
        }
    }

    /** What the sign-up flow leaves: registered and verified at the API, password token, profile name. */
    private void signUp() {
        // Registers, verifies and fetches the user token at the server, waiting for each step.
        signUpAtServer(PHONE);
        CommonMethods.setStringPreferenceData("LOGGED_IN_USER_NAME", "Ada");
        // The name goes into the engine's static field as well, because the engine already loaded
        // its user from preferences before this point.
        SeeChatEngine.loggedInUserName = "Ada";
        HelperMethods.setBooleanPreference("USER_FILLED_PROFILE", true);
    }

    /** Home's "no chats" prompt opens the directory; waits for its first page. */
    private EnterpriseContactsActivity openDirectory() {
        signUp();
        ChatHomeActivity home = launch().get();
        // The new user has no chats, so home shows this prompt.
        home.findViewById(R.id.no_chats_prompt).performClick();
        EnterpriseContactsActivity directory = startNext(home, EnterpriseContactsActivity.class);
        // 31 items means the first 30 businesses plus a trailing loading row.
        waitUntil(() -> rows(directory).getAdapter().getItemCount() == 31);
        return directory;
    }

    /** Row 0 of the first page is Granite Bike Repair (unverified, no advert), row 1 Maple Pet Grooming. */
    private static EnterpriseProfileActivity openProfile(EnterpriseContactsActivity directory, int row) {
        // getChildAt works only on laid-out rows, so the row must be on screen; rows 0 and 1
        // always are on the first page.
        rows(directory).getChildAt(row).performClick();
        return startNext(directory, EnterpriseProfileActivity.class);
    }

    private static RecyclerView rows(EnterpriseContactsActivity directory) {
        return (RecyclerView) directory.findViewById(R.id.contact_list_view);
    }

    private static int viewType(RecyclerView list, int position) {
        return list.getAdapter().getItemViewType(position);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling far past any list length brings the last row into view, which makes the list
        // ask for its next page.
        list.scrollBy(0, 100000);
    }

    private static String nameAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Idling lets layout bind a view holder for the position; without it,
        // findViewHolderForAdapterPosition could return null.
        idleFor(0);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contact_name_text_view)).getText().toString();
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static Dialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matches only dialogs built from the app's alert layout, found by its title view. Unlike
        // a showing check, it also returns a dialog that has been dismissed.
        return dialog != null && dialog.findViewById(R.id.dialog_title_text) != null ? dialog : null;
    }

    /** "w1 w2 ... wN" */
    private static String words(int count) {
        // For example, words(3) is "w1 w2 w3"; a count below 2 still gives "w1".
        StringBuilder text = new StringBuilder("w1");
        for (int i = 2; i <= count; i++) {
            text.append(" w").append(i);
        }
        return text.toString();
    }

    @Test
    public void searchPagesFindsByNameAndLocationAndOpensAProfile() {
        EnterpriseContactsActivity directory = openDirectory();
        final RecyclerView list = rows(directory);
        // Position 30 is the loading row after the 30 businesses of page one.
        assertEquals(EnterpriseContactsAdapter.VIEW_TYPE_LIST_LOADING_VIEW, viewType(list, 30));
        // badges follow the data: Granite neither, Maple verified and featured, Ember verified
        int[][] badges = {{View.GONE, View.GONE}, {View.VISIBLE, View.VISIBLE}, {View.VISIBLE, View.GONE}};
        for (int row = 0; row < 3; row++) {
            assertEquals(badges[row][0], shown(list.getChildAt(row), R.id.verfied_imgview));
            assertEquals(badges[row][1], shown(list.getChildAt(row), R.id.featured_imgview));
        }

        // The first scroll loads page two: 61 items are 60 businesses plus the loading row.
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 61);
        scrollToEnd(list);
        // The third page adds only 10 businesses, 70 in all, so the last row becomes the end row
        // instead of a loading row.
        waitUntil(() -> list.getAdapter().getItemCount() == 71);
        assertEquals(EnterpriseContactsAdapter.VIEW_TYPE_LIST_END_VIEW, viewType(list, 70));
        scrollToEnd(list);
        List<String> texts = visibleTexts(list);
        assertEquals(directory.getString(R.string.layout_no_more_results), texts.get(texts.size() - 1));

        // location: permission asked, then the host's LocationManager; a fix restarts page 1 nearest first
        View locate = directory.findViewById(R.id.location_search_btn);
        assertEquals(View.VISIBLE, locate.getVisibility());
        locate.performClick();
        // Tapping locate requests fine location; the test grants it in the shadow and answers the
        // request itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(directory).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        directory.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Location sydney = new Location(LocationManager.GPS_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.2);
        // A simulated location at Sydney reloads page one nearest first, with Lantern Laundrette
        // on top, and hides the locate button.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sydney);
        waitUntil(() -> list.getAdapter().getItemCount() == 31);
        assertEquals("Lantern Laundrette", nameAt(list, 0));
        assertEquals(View.GONE, locate.getVisibility());

        // the toolbar's field searches once it has been left alone for 1 s
        EditText search = (EditText) directory.findViewById(R.id.materialToolbar).findViewById(R.id.enterprise_search_et);
        // Right after typing, the list still has 31 items. The filtered page appears only after at
        // least 0.95 s, just under the 1 s the field waits to absorb timing slack.
        long typed = System.nanoTime();
        search.setText("maple pet");
        idleFor(0);
        assertEquals(31, list.getAdapter().getItemCount());
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(System.nanoTime() - typed >= 950000000L);
        // The filtered page holds one business and the end row, so the visible texts are its name,
        // its location and the no-more-results text.
        assertEquals(Arrays.asList("Maple Pet Grooming", MAPLE_LOCATION, directory.getString(R.string.layout_no_more_results)),
                visibleTexts(list));

        // The row opens the profile with the business's details as extras. The JID joins biz002
        // with the XMPP service name, and the latitude is passed as a string.
        list.getChildAt(0).performClick();
        Intent profile = shadowOf(directory).getNextStartedActivity();
        assertEquals(EnterpriseProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("biz002@" + XmppConnectionDetails.SERVICE_NAME, profile.getStringExtra("contact_jid"));
        assertEquals(MAPLE_LOCATION, profile.getStringExtra("contact_location"));
        assertEquals("hello@maplepets.example", profile.getStringExtra("contact_email"));
        assertEquals("+44 161 496 0002", profile.getStringExtra("contact_landline_number"));
        assertEquals("53.48139", profile.getStringExtra("latitude"));
        assertTrue(profile.getBooleanExtra("is_contact_verified", false));
        assertTrue(profile.getBooleanExtra("is_contact_featured", false));
    }

    @Test
    public void profileShowsTheBusinessAndItsActionsOpenTheirScreens() throws Exception {
        EnterpriseContactsActivity directory = openDirectory();
        // Row 1 is Maple Pet Grooming, which is verified and featured.
        EnterpriseProfileActivity maple = openProfile(directory, 1);
        View root = maple.getWindow().getDecorView();
        // Visible texts in layout order: name, address, website, the live-chat prompt and button,
        // the call label and the landline.
        assertEquals(Arrays.asList("Maple Pet Grooming", MAPLE_LOCATION, "https://www.maplepets.example",
                maple.getString(R.string.layout_live_chat_question), maple.getString(R.string.layout_start_live_chat),
                maple.getString(R.string.layout_call_label), "+44 161 496 0002"), visibleTexts(root));
        assertEquals(View.VISIBLE, shown(root, R.id.verfied_imgview));
        assertEquals(View.VISIBLE, shown(root, R.id.featured_imgview));
        // the advertisement (the stand-in's teal placeholder) replaces the profile picture
        ImageView picture = (ImageView) root.findViewById(R.id.enterprise_profile_image_view);
        // The advert loads after the screen shows, so the test waits until pixel (1, 1) has the
        // teal of the server's advert image.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1) == Color.rgb(0, 150, 136));

        // Each action starts its own screen: the website opens a VIEW intent, the phone opens the
        // dialer and the location opens MapViewActivity.
        root.findViewById(R.id.enterprise_profile_website).performClick();
        Intent browser = shadowOf(maple).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.maplepets.example", browser.getDataString());
        root.findViewById(R.id.live_chat_phone).performClick();
        Intent dialer = shadowOf(maple).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dialer.getAction());
        assertEquals("+44 161 496 0002", dialer.getData().getSchemeSpecificPart());
        root.findViewById(R.id.enterprise_profile_location).performClick();
        Intent map = shadowOf(maple).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(MAPLE_LOCATION, map.getStringExtra("contact_location"));
        // Live chat opens the web screen as a visitor. It passes the user's number, without its +,
        // as the contact email, together with the business email.
        root.findViewById(R.id.start_livechat_button).performClick();
        WebBrowserActivity chat = startNext(maple, WebBrowserActivity.class);
        assertEquals("type_visitor", chat.getIntent().getStringExtra("menu_action"));
        assertEquals("15550100@messenger-service.example", chat.getIntent().getStringExtra("contact_email"));
        assertEquals("hello@maplepets.example", chat.getIntent().getStringExtra("business_email"));

        // Granite Bike Repair is unverified: the not-verified text shows, and live chat, the phone
        // row and both badges are hidden.
        EnterpriseProfileActivity granite = openProfile(directory, 0);
        root = granite.getWindow().getDecorView();
        assertTrue(visibleTexts(root).contains(granite.getString(R.string.layout_not_verified)));
        assertEquals(View.GONE, shown(root, R.id.start_livechat_button));
        assertEquals(View.GONE, shown(root, R.id.live_chat_phonelayout));
        assertEquals(View.GONE, shown(root, R.id.verfied_imgview));
        assertEquals(View.GONE, shown(root, R.id.featured_imgview));
        // the stand-in has no advert for this email: its 404 answer has no body
        waitUntil(() -> !ShadowLog.getLogsForTag("Error").isEmpty());
        assertEquals("Invalid Data", ShadowLog.getLogsForTag("Error").get(0).msg);
        // its website is stored without a scheme
        root.findViewById(R.id.enterprise_profile_website).performClick();
        assertEquals("http://www.granitebikes.example", shadowOf(granite).getNextStartedActivity().getDataString());
        // An unverified business offers leave-a-message instead, opening the composer with the
        // business email.
        root.findViewById(R.id.leave_message_bt).performClick();
        NonEnterpriseComposerActivity composer = startNext(granite, NonEnterpriseComposerActivity.class);
        assertEquals("hello@granitebikes.example", composer.getIntent().getStringExtra("contact_email"));
    }

    @Test
    public void leaveAMessageChecksCutsSendsAndCloses() {
        EnterpriseProfileActivity granite = openProfile(openDirectory(), 0);
        granite.findViewById(R.id.leave_message_bt).performClick();
        NonEnterpriseComposerActivity composer = startNext(granite, NonEnterpriseComposerActivity.class);
        EditText subject = (EditText) composer.findViewById(R.id.subject_et);
        EditText message = (EditText) composer.findViewById(R.id.message_et);
        View send = composer.findViewById(R.id.send_btn);

        // An empty subject is reported first, and the message is not checked until the subject has
        // text.
        send.performClick();
        assertEquals(composer.getString(R.string.subject_empty_error), String.valueOf(subject.getError()));
        assertNull(message.getError());
        subject.setText("Opening hours");
        send.performClick();
        assertEquals(composer.getString(R.string.message_empty_error), String.valueOf(message.getError()));

        // Setting 45 words cuts the text to the first 40 and reports it in both a toast and a
        // field error.
        message.setText(words(45));
        assertEquals(words(40), message.getText().toString());
        assertEquals("Only 40 words are allowed", ShadowToast.getTextOfLatestToast());
        assertEquals("Only 40 words are allowed", String.valueOf(message.getError()));

        // Sending posts one message with six fields to the server; the text sent is the cut
        // 40-word version.
        send.performClick();
        waitUntil(() -> latestAlert() != null);
        assertEquals(1, api.leftMessages().size());
        Map<String, String> left = api.leftMessages().get(0);
        assertEquals("hello@granitebikes.example", left.get("business_email"));
        assertEquals("Granite Bike Repair", left.get("business_name"));
        assertEquals("Ada", left.get("customer_name"));
        assertEquals(PHONE, left.get("mobile_number"));
        assertEquals("Opening hours", left.get("subject"));
        assertEquals(words(40), left.get("message"));
        Dialog sent = latestAlert();
        assertTrue(visibleTexts(sent.getWindow().getDecorView()).contains(composer.getString(R.string.email_success_msg)));
        // Dismissing the success alert finishes the composer.
        sent.findViewById(R.id.dialog_negative_btn).performClick();
        assertTrue(composer.isFinishing());
    }

    @Test
    public void leaveAMessageShowsTheServersErrorCodeAndALostConnection() {
        signUp();
        // a business without an email (as EnterpriseProfileActivity.startActivity leaves it): the stand-in answers 422
        Intent intent = new Intent(app, NonEnterpriseComposerActivity.class).putExtra("contact_name", "Ember Hardware");
        NonEnterpriseComposerActivity composer = Robolectric.buildActivity(NonEnterpriseComposerActivity.class, intent).setup().get();
        ((EditText) composer.findViewById(R.id.subject_et)).setText("Keys");
        ((EditText) composer.findViewById(R.id.message_et)).setText("Do you cut keys?");
        composer.findViewById(R.id.send_btn).performClick();
        waitUntil(() -> latestAlert() != null);
        assertTrue(visibleTexts(latestAlert().getWindow().getDecorView()).contains(composer.getString(R.string.email_sent_error_msg)));
        assertTrue(api.leftMessages().isEmpty());

        // With the server stopped, the request cannot connect and the app shows its connection
        // toast. The finally block starts the server again on the same port, so later tests have
        // one.
        api.stop();
        try {
            composer.findViewById(R.id.send_btn).performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(composer.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        } finally {
            api = ApiServer.start(Integer.getInteger("chat.see.api.port", 18431));
        }
    }

    private static GoogleMap mapOf(MapViewActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        idleFor(0);
        return map[0];
    }

    private static Address address(double latitude, double longitude) {
        Address address = new Address(Locale.UK);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Test
    public void mapPinsTheFirstMatchOfABroaderAddress() {
        DeviceGeocoder.ASKED.clear();
        DeviceGeocoder.PLACES.clear();
        // The full four-part address has no match. The app's broader query, once its spacing is
        // normalized, is "Manchester, M3 2BW, United Kingdom", which has two results. So the app
        // asks twice, pins the first result and warns that the location is not exact.
        DeviceGeocoder.PLACES.put("Manchester, M3 2BW, United Kingdom", Arrays.asList(address(53.4794, -2.2453), address(53.48, -2.25)));
        EnterpriseProfileActivity maple = openProfile(openDirectory(), 1);
        maple.findViewById(R.id.enterprise_profile_location).performClick();
        MapViewActivity mapView = startNext(maple, MapViewActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mapView.getString(R.string.mapview_exactlocation_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DeviceGeocoder.ASKED.size());
        GoogleMap map = mapOf(mapView);
        // One marker is titled with the full address at the first result, and the camera centres
        // on it at zoom 12.
        assertEquals(1, map.getMarkers().size());
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals(MAPLE_LOCATION, marker.getTitle());
        assertEquals(53.4794, marker.getPosition().latitude, 0);
        assertEquals(-2.2453, map.getCameraPosition().target.longitude, 0);
        assertEquals(12, map.getCameraPosition().zoom, 0);
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void pagingKeepsAFailedPageToRetryAndShowsNoResultsAlone() {
        EnterpriseContactsActivity directory = openDirectory();
        final RecyclerView list = rows(directory);
        // Fails the next directory request, which is page two, because the first page has already
        // loaded.
        api.failNext("/api/v1/enterprises", 1);
        // the failed page 2 leaves the loading row; scrolling down again asks for page 2 once more
        waitUntil(() -> {
            list.scrollBy(0, -200);
            scrollToEnd(list);
            return list.getAdapter().getItemCount() > 31;
        });
        assertEquals(61, list.getAdapter().getItemCount());
        assertEquals("Willow Accountants", nameAt(list, 30));

        ((EditText) directory.findViewById(R.id.enterprise_search_et)).setText("nowhere at all");
        // A search with no matches leaves one row of the no-result type, and its text is the only
        // one shown.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && viewType(list, 0) == EnterpriseContactsAdapter.VIEW_TYPE_NO_RESULT);
        idleFor(0);
        assertEquals(Arrays.asList(directory.getString(R.string.no_results_found)), visibleTexts(list));

        // a failed first page drops its loading row and says so
        api.failNext("/api/v1/enterprises", 1);
        ((EditText) directory.findViewById(R.id.enterprise_search_et)).setText("maple");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(directory.getString(R.string.common_network_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheDirectoryEndsItsPendingSearchAndItsRequest() throws Exception {
        signUp();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a late
        // callback into a destroyed activity shows up in the final assert; the old handler is
        // restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            // left within the second the search waits for
            ActivityController<EnterpriseContactsActivity> directory = Robolectric.buildActivity(EnterpriseContactsActivity.class).setup();
            waitUntil(() -> rows(directory.get()).getAdapter().getItemCount() == 31);
            ((EditText) directory.get().findViewById(R.id.enterprise_search_et)).setText("maple");
            // Destroyed while the search is still waiting out its 1 s delay; the sleep lets that
            // delay pass in real time.
            directory.pause().stop().destroy();
            Thread.sleep(1500);

            // left while the search's request waits for its answer
            ActivityController<EnterpriseContactsActivity> waiting = Robolectric.buildActivity(EnterpriseContactsActivity.class).setup();
            RecyclerView list = rows(waiting.get());
            waitUntil(() -> list.getAdapter().getItemCount() == 31);
            // The search is typed, and the activity destroyed, while the test holds the api
            // object's lock and the list shows only the new search's loading row.
            synchronized (api) {
                ((EditText) waiting.get().findViewById(R.id.enterprise_search_et)).setText("maple");
                waitUntil(() -> list.getAdapter().getItemCount() == 1);
                waiting.pause().stop().destroy();
            }
            // After the lock is released, the test sleeps so the request can finish, then idles so
            // its callback runs against the destroyed activity.
            Thread.sleep(500);
            idleFor(100);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void wordLimitKeepsFortyWordsAndCutsTheFortyFirst() {
        // contact_name alone is enough to build the composer for checking the word limit.
        Intent intent = new Intent(app, NonEnterpriseComposerActivity.class).putExtra("contact_name", "Maple Pet Grooming");
        NonEnterpriseComposerActivity composer = Robolectric.buildActivity(NonEnterpriseComposerActivity.class, intent).setup().get();
        EditText message = (EditText) composer.findViewById(R.id.message_et);
        // a space after the 40th word is no 41st word
        message.setText(words(40) + " ");
        assertEquals(words(40) + " ", message.getText().toString());
        assertNull(message.getError());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Appending a 41st word cuts the text back to the 40 words, dropping the trailing space as
        // well.
        message.append("w41");
        assertEquals(words(40), message.getText().toString());
        assertEquals("Only 40 words are allowed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void geocoderRetriesWithTwoBroaderAddressesThenGivesUp() {
        // Each row holds the address and the two broader queries the app tries next. Five parts
        // lose two, then the remaining three lose one. Two parts only lose their digits, so the
        // second try repeats the first.
        String[][] cases = {
                // more than four parts drop two, three or four parts drop one
                {"Unit 4, 12 High Street, Camden, London, United Kingdom", " Camden,  London,  United Kingdom", "  London,   United Kingdom"},
                // two parts or fewer only lose their digits
                {"Dublin 2, Ireland", "Dublin , Ireland", "Dublin , Ireland"}};
        for (String[] tries : cases) {
            DeviceGeocoder.ASKED.clear();
            DeviceGeocoder.PLACES.clear();
            ShadowToast.reset();
            Intent intent = new Intent(app, MapViewActivity.class).putExtra("contact_location", tries[0]);
            MapViewActivity mapView = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The queries must match these tries exactly. None resolves, so the location-error
            // toast shows and no marker is placed.
            assertEquals(Arrays.asList(tries), DeviceGeocoder.ASKED);
            assertEquals(mapView.getString(R.string.mapview_location_error), ShadowToast.getTextOfLatestToast());
            assertTrue(mapOf(mapView).getMarkers().isEmpty());
        }

        // a device without a geocoding service answers null, with the same error
        DeviceGeocoder.unavailable = true;
        try {
            ShadowToast.reset();
            Intent intent = new Intent(app, MapViewActivity.class).putExtra("contact_location", "Dublin 2, Ireland");
            MapViewActivity mapView = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(mapView.getString(R.string.mapview_location_error), ShadowToast.getTextOfLatestToast());
        } finally {
            DeviceGeocoder.unavailable = false;
        }

        // an exact match is pinned without a warning
        DeviceGeocoder.ASKED.clear();
        ShadowToast.reset();
        // An exact match is found on the first query: one lookup, one marker and no toast.
        DeviceGeocoder.PLACES.put("Dublin 2, Ireland", Arrays.asList(address(53.34, -6.26)));
        Intent intent = new Intent(app, MapViewActivity.class).putExtra("contact_location", "Dublin 2, Ireland");
        MapViewActivity mapView = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        GoogleMap map = mapOf(mapView);
        waitUntil(() -> !map.getMarkers().isEmpty());
        assertEquals(1, DeviceGeocoder.ASKED.size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void userLocationDropsBlankParts() {
        // Parts between commas are trimmed, blank ones dropped and the rest joined with ", "; if
        // every part is blank, the result is an empty string.
        XmppUser user = new XmppUser();
        user.userLocation = " Paris , ,France";
        assertEquals("Paris, France", user.getUserLocation());
        user.userLocation = " , ";
        assertEquals("", user.getUserLocation());
    }
}
