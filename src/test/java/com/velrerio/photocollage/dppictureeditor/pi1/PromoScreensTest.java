/*
 * Robolectric tests that drive the promo screens: the exit screen, the apps hub with its tabs, and
 * the full-screen promo. Each test runs against a local promo server that is started with the
 * default data set. Most tests start at the main menu. They read the intent it started through
 * Robolectric's shadow and build that activity by hand, because Robolectric records started
 * activities but does not launch them. Assertions compare views with the promo data held in static
 * fields of UpdateUtils, AdsConfig and AppsHubActivity. These fields are shared by every activity
 * in the process.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrerio.promostub.PromoServer;
import com.velrerio.rest.model.HomeAdsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import static com.velrerio.photocollage.dppictureeditor.pi1.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promo screens reached from the main menu: exit screen, apps hub, full-screen promo.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {

    @Before
    public void setUp() throws Exception {
        reset();
        // The fixed counts asserted below depend on this data set: 11 exit rows, 5 tabs, and the
        // 4/6/3 and 1 slice sizes.
        startServer(PromoServer.DEFAULT_DATA);
    }

    @After
    public void tearDown() {
        // Stops whichever server is running when the test ends, including the replacement that
        // appsHubBuildsTabsAndSlicesFromStoreData starts.
        stopServer();
    }

    /** The main menu, started from the launcher, with the home promos loaded. */
    private SelectBeautyImage menuWithPromos() {
        SelectBeautyImage menu = launch().get();
        // The bottom promo list gets its adapter only after the home data has arrived, so passing
        // this wait means UpdateUtils' promo fields are filled for the tests that read them.
        waitFor(() -> ((RecyclerView) menu.findViewById(R.id.recyclerViewAdBottom)).getAdapter() != null);
        return menu;
    }

    /**
     * Takes the last intent that from started, checks its target class and runs the full
     * create/start/resume cycle on that intent, so the new activity sees the same extras. Each
     * getNextStartedActivity call consumes one recorded intent.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void exitScreenListsAppsFallsBackOnBannersAndCloses() {
        SelectBeautyImage menu = menuWithPromos();
        // On the menu, back starts the exit screen instead of just finishing.
        menu.onBackPressed();
        ExitActivity exit = startNext(menu, ExitActivity.class);
        // The no-network label starts hidden because the test begins online.
        assertEquals(View.GONE, exit.findViewById(R.id.noNetworkText).getVisibility());
        RecyclerView list = exit.findViewById(R.id.recyclerViewAds);
        // The count includes the banner slot at adapter position 4 as well as the app rows.
        assertEquals(11, list.getAdapter().getItemCount());
        // Rows get view holders only once laid out; before this, findViewHolderForAdapterPosition
        // returns null.
        layout(list);
        HomeAdsData.AdsSubData first = UpdateUtils.homeAdsData.getAdvBackDetails().get(0);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtAppName);
        assertEquals(first.getAppName(), name.getText().toString());
        // The banner slot: Facebook reports no fill, then AdMob does, and the slot is hidden.
        View slot = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.nativeView);
        waitFor(() -> slot.getVisibility() == View.GONE);
        // Bound again, the slot shows this bind's banner alone until it too reports no fill.
        AdsConfig.bannerExitCount = 1;
        // Rebinds the existing holder in place, so slot still refers to the same view that the new
        // bind fills.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(4), 4);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals(1, ((android.view.ViewGroup) slot).getChildCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping an app row starts a view intent whose data is the store base URL followed by
        // that app's link.
        assertEquals(AppConstantSever.APP_BASE_URL + first.getAppLink(),
                shadowOf(exit).getNextStartedActivity().getDataString());

        exit.findViewById(R.id.imgClose).performClick();
        // The close button finishes with result code 206.
        assertEquals(206, shadowOf(exit).getResultCode());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitScreenLabelFollowsConnectivityBroadcasts() {
        // Built directly, without the menu, because the label depends only on connectivity and not
        // on promo data.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        View label = exit.findViewById(R.id.noNetworkText);
        assertEquals(View.GONE, label.getVisibility());
        setOnline(false);
        // The label changes only when a connectivity broadcast arrives, so each change of
        // setOnline is followed by one. waitFor then gives the receiver time to run.
        exit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> label.getVisibility() == View.VISIBLE);
        setOnline(true);
        exit.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> label.getVisibility() == View.GONE);
    }

    private static RecyclerView list(View page, int id) {
        return page.findViewById(id);
    }

    /** A tab's page, made by the hub's own adapter (a hidden pager does not populate itself). */
    private static View page(ViewPager pager, int position) {
        // These calls repeat the steps a pager takes to populate itself. finishUpdate commits the
        // fragment transaction, which is what gives the fragment a view.
        pager.getAdapter().startUpdate(pager);
        Object fragment = pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return ((android.support.v4.app.Fragment) fragment).getView();
    }

    @Test
    public void appsHubBuildsTabsAndSlicesFromStoreData() throws Exception {
        SelectBeautyImage menu = menuWithPromos();
        menu.findViewById(R.id.apps_hub).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(AppsHubActivity.class.getName(), intent.getComponent().getClassName());
        AppsHubActivity hub = startHidden(Robolectric.buildActivity(AppsHubActivity.class, intent));
        ViewPager pager = hub.findViewById(R.id.viewpagerApps);
        // The hub sets its pager adapter only after the store data is loaded.
        waitFor(() -> pager.getAdapter() != null);
        TabLayout tabs = hub.findViewById(R.id.tabViewPagerApps);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("New", tabs.getTabAt(2).getText().toString());
        // Tab 4 is labelled with the name of the second category in the store data, so that tab
        // comes from the data rather than a fixed string.
        assertEquals(AppsHubActivity.storeAdsData.getCategoryList().get(1).getCatName(),
                tabs.getTabAt(4).getText().toString());
        // The loaded store data is also written to a cache file; the server-error and offline
        // cases later in this test read it back.
        assertTrue(FileUtil.getStoreAdFile(hub).length() > 0);

        View home = page(pager, 0);
        assertEquals(4, list(home, R.id.recyclerViewAdGridTop).getAdapter().getItemCount());
        assertEquals(6, list(home, R.id.recyclerViewAdList).getAdapter().getItemCount());
        assertEquals(3, list(home, R.id.recyclerViewAdGridBottom).getAdapter().getItemCount());
        // The Top tab has 5 apps: 4 in the grid, 1 in the list, no bottom grid.
        View top = page(pager, 1);
        assertEquals(1, list(top, R.id.recyclerViewAdList).getAdapter().getItemCount());
        assertEquals(View.GONE, top.findViewById(R.id.recyclerViewAdGridBottom).getVisibility());

        // Recreated, as on rotation, it builds its tabs again.
        ActivityController<AppsHubActivity> controller = Robolectric.buildActivity(AppsHubActivity.class, intent);
        startHidden(controller);
        // recreate destroys the activity and builds a new instance, so the adapter is awaited
        // again on the new view tree.
        hub = controller.recreate().get();
        ViewPager recreated = hub.findViewById(R.id.viewpagerApps);
        waitFor(() -> recreated.getAdapter() != null);
        assertEquals(5, ((TabLayout) hub.findViewById(R.id.tabViewPagerApps)).getTabCount());
        // A server error is answered from the cache.
        stopServer();
        // An empty temporary directory is used as the server's data root, so the hub's request
        // gets an error response.
        startServer(Files.createTempDirectory("nodata").toFile());
        AppsHubActivity failed = startHidden(Robolectric.buildActivity(AppsHubActivity.class));
        // Lets the failed request finish before the tabs are counted, so the count reflects how
        // the failure was handled.
        waitForRequests();
        assertEquals(5, ((TabLayout) failed.findViewById(R.id.tabViewPagerApps)).getTabCount());

        // Offline it rebuilds the same tabs from the cache.
        setOnline(false);
        // Clears the in-memory copy so the tabs can only come from the cache file.
        AppsHubActivity.storeAdsData = null;
        AppsHubActivity offline = startHidden(Robolectric.buildActivity(AppsHubActivity.class));
        assertEquals(5, ((TabLayout) offline.findViewById(R.id.tabViewPagerApps)).getTabCount());

        // With no cache either, the no-data text shows.
        FileUtil.getStoreAdFile(hub).delete();
        AppsHubActivity empty = startHidden(Robolectric.buildActivity(AppsHubActivity.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textNoData).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.viewpagerApps).getVisibility());
    }

    @Test
    public void appsHubPromoStripOpensDialogWhoseInstallOpensStorePage() {
        // Called only to load the promo data; the menu itself is not used.
        menuWithPromos();
        AppsHubActivity hub = startHidden(Robolectric.buildActivity(AppsHubActivity.class));
        HomeAdsData.FullAdsSubData shown = UpdateUtils.fullAdData.get(0);
        // Starting the hub once leaves AdsConfig.blinkAdsCount at 1.
        assertEquals(1, AdsConfig.blinkAdsCount);
        hub.findViewById(R.id.imgAd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shown.getAppName(), ((TextView) dialog.findViewById(R.id.txtAppName)).getText().toString());
        // The dialog shows only the first sentence of the description: the text before the first
        // period, with no period.
        assertEquals(shown.getAppDescription().split("\\.")[0],
                ((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString());
        // The full-screen promo was opened on top of the hub first.
        assertEquals(FullScreenAdActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.btnInstall).performClick();
        // Install starts a view intent for the store base URL plus the app's package.
        assertEquals(AppConstantSever.APP_BASE_URL + shown.getAppPackage(),
                shadowOf(hub).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.imgClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fullScreenPromoShowsAdsInTurnAndReturnsResultCode() {
        menuWithPromos();
        for (int i = 0; i < 4; i++) {
            // Four starts over three ads: i % 3 gives 0, 1, 2, 0, so the fourth start is expected
            // to wrap back to the first ad.
            HomeAdsData.FullAdsSubData expected = UpdateUtils.fullAdData.get(i % 3);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenAdActivity.class)
                    .putExtra("resultCode", 77);
            FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
            assertEquals(expected.getAppName(), ((TextView) ad.findViewById(R.id.txtAppName)).getText().toString());
            String[] parts = expected.getAppDescription().split("\\.");
            assertEquals(parts[0], ((TextView) ad.findViewById(R.id.txtDescription1)).getText().toString());
            // A two-sentence description is split at the period: the first sentence goes in the
            // first label, the second in the other.
            assertEquals(parts[1], ((TextView) ad.findViewById(R.id.txtDescription2)).getText().toString());
            if (i == 3) {
                ad.findViewById(R.id.btnClose).performClick();
                assertEquals(77, shadowOf(ad).getResultCode());
                assertTrue(ad.isFinishing());
            }
        }
        // A one-sentence description shows in the first label alone.
        UpdateUtils.fullAdData.get(AdsConfig.qctRandomCount).setAppDescription("Draws shapes.");
        FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class).setup().get();
        // split drops the trailing period, so the label holds the sentence without it.
        assertEquals("Draws shapes", ((TextView) ad.findViewById(R.id.txtDescription1)).getText().toString());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.txtDescription1).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.txtDescription2).getVisibility());
    }
}
