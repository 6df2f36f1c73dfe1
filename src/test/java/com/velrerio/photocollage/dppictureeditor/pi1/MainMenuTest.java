/*
 * Runs the launcher activity offline or against a local promo server and checks the main menu's
 * promo work. It covers the home promo grid from the server and then from the cache, the update
 * dialog once per process, the rate, saved and back actions, and the storage-permission
 * re-request. reset clears the static ad and dialog state before each test, and tearDown stops any
 * server, so each test begins with none. Tests that depend on real HTTP answers idle the main
 * looper through waitFor or waitForRequests until the callbacks have run.
 */
package com.velrerio.photocollage.dppictureeditor.pi1;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velrerio.promostub.PromoServer;
import com.velrerio.rest.model.HomeAdsData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.velrerio.photocollage.dppictureeditor.pi1.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and the main menu's promo jobs: home promos, update check, rate, exit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void setUp() {
        // Without this, a static flag such as isShownUpdateDialog would carry over and hide the
        // dialog in later tests.
        reset();
    }

    @After
    public void tearDown() {
        // stopServer handles the case where no server was started.
        stopServer();
    }

    private static String storePage(String pkg) {
        // A store page is the base URL followed by the package name.
        return AppConstantSever.APP_BASE_URL + pkg;
    }

    @Test
    public void launcherStartsApplicationAndShowsMenu() {
        setOnline(false);
        SelectBeautyImage menu = launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        // The instance the app returns is the same object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());
        for (int id : new int[]{R.id.colmir_mirror, R.id.beauty_collage, R.id.beauty_shape,
                R.id.funny_face, R.id.mosaic_photo, R.id.rateapp}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
        }
        // No cache and no network: the promo grid stays hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.recyclerViewAdBottom).getVisibility());
    }

    @Test
    public void homePromosComeFromServerThenFromCache() throws Exception {
        // Without a cache, the promos can only come from the server.
        FileUtil.getHomeAdFile(RuntimeEnvironment.getApplication()).delete();
        startServer(PromoServer.DEFAULT_DATA);
        SelectBeautyImage menu = launch().get();
        RecyclerView grid = menu.findViewById(R.id.recyclerViewAdBottom);
        // The adapter is set from an HTTP callback, so the test waits for it.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(6, grid.getAdapter().getItemCount());
        assertTrue(FileUtil.getHomeAdFile(menu).length() > 0);
        assertEquals(3, UpdateUtils.fullAdData.size());
        // 9 exit promos: 4, a separator, 4, a separator, 1.
        ArrayList<HomeAdsData.AdsSubData> exitList = UpdateUtils.homeAdsData.getAdvBackDetails();
        StringBuilder types = new StringBuilder();
        for (HomeAdsData.AdsSubData d : exitList) types.append(d.getViewType());
        // Type 1 is a promo and type 2 a separator, so 9 promos plus 2 separators make 11 rows.
        assertEquals("11112111121", types.toString());

        // Laying the grid out creates its rows, so position 2 has a view holder to click.
        layout(grid);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The expected link is read from the same home.json the server serves.
        String link = new com.google.gson.Gson().fromJson(new String(Files.readAllBytes(
                new File(PromoServer.DEFAULT_DATA, "home.json").toPath()), "UTF-8"),
                HomeAdsData.class).getAdvDetail().get(2).getAppLink();
        assertEquals(storePage(link), store.getDataString());

        // Started again offline, the same promos come from the cache.
        stopServer();
        reset();
        setOnline(false);
        SelectBeautyImage offline = launch().get();
        RecyclerView offlineGrid = offline.findViewById(R.id.recyclerViewAdBottom);
        // Offline, the cache fills the grid at once, with no wait.
        assertEquals(6, offlineGrid.getAdapter().getItemCount());
        assertEquals(11, UpdateUtils.homeAdsData.getAdvBackDetails().size());
    }

    @Test
    public void newerVersionShowsUpdateDialogOnceAndOpensStorePage() throws Exception {
        startServer(PromoServer.DEFAULT_DATA);
        SelectBeautyImage menu = launch().get();
        // Waits for the version check as well as the promo requests.
        waitForRequests();
        AlertDialog dialog = menu.updateDialog;
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(storePage(menu.getPackageName()), shadowOf(menu).getNextStartedActivity().getDataString());

        // Once per process: a second start shows no second dialog.
        SelectBeautyImage again = launch().get();
        waitForRequests();
        assertNull(again.updateDialog);
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        File data = Files.createTempDirectory("promo").toFile();
        for (File f : PromoServer.DEFAULT_DATA.listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        // version_code 1, which the test's name treats as the app's own version.
        Files.write(new File(data, "version.json").toPath(), "{\"version\":[{\"version_code\":1}]}".getBytes("UTF-8"));
        startServer(data);
        SelectBeautyImage menu = launch().get();
        waitForRequests();
        // The promos arrived, so the absence of a dialog is not due to unanswered requests.
        assertNotNull(UpdateUtils.homeAdsData);
        assertNull(menu.updateDialog);
        assertFalse(com.velrerio.rest.model.VersionData.isShownUpdateDialog);
    }

    @Test
    public void rateButtonOpensOwnStorePage() {
        setOnline(false);
        SelectBeautyImage menu = launch().get();
        menu.findViewById(R.id.rateapp).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(storePage(menu.getPackageName()), intent.getDataString());
    }

    @Test
    public void backWithoutExitListFinishesMenu() {
        setOnline(false);
        FileUtil.getHomeAdFile(RuntimeEnvironment.getApplication()).delete();
        SelectBeautyImage menu = launch().get();
        menu.onBackPressed();
        // With no cache and no network there is no exit list, so back finishes without starting a
        // screen.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void savedButtonStartsSavedHistory() {
        setOnline(false);
        SelectBeautyImage menu = launch().get();
        menu.findViewById(R.id.saved_history).performClick();
        assertEquals(com.zenbemex.wrapface.SavedHistoryActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStoragePermissionIsAskedOnceMore() {
        setOnline(false);
        String[] read = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(read);
        SelectBeautyImage menu = launch().get();
        // With the permission denied, launch asks with request code 2.
        assertEquals(2, shadowOf(menu).getLastRequestedPermission().requestCode);
        // An interrupted request delivers no results.
        menu.onRequestPermissionsResult(2, new String[0], new int[0]);
        int[] denied = {android.content.pm.PackageManager.PERMISSION_DENIED};
        // Refusing request 2 leads to a second request with code 5.
        menu.onRequestPermissionsResult(2, read, denied);
        Object second = shadowOf(menu).getLastRequestedPermission();
        assertEquals(5, shadowOf(menu).getLastRequestedPermission().requestCode);
        menu.onRequestPermissionsResult(5, read, denied);
        // Refusing request 5 asks no more, so the last request is still the same object.
        assertSame(second, shadowOf(menu).getLastRequestedPermission());
    }
}
