/*
 * Tests where the launcher sends the user. A first start shows the guide and then the tabs, and
 * later starts go straight to the tabs. A stored gov account lands on the gov home, and a
 * forced-update dialog keeps the launcher from going on.
 */
package com.selbevia.qzc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.selbevia.qzc.config.Envs;
import com.selbevia.qzc.ui.MainActivity;
import com.selbevia.qzc.ui.gov.me.activity.MeActivity;
import com.selbevia.qzc.ui.laucher.GuideActivity;
import com.selbevia.qzc.ui.laucher.LauncherActivity;
import com.selbevia.qzc.util.AccountManager;
import com.selbevia.qzc.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsGuideThenTheTabsAndLaterStartsGoStraightThere() throws Exception {
        Activity guide = launch();
        assertEquals(GuideActivity.class, guide.getClass());
        // The fee list comes from the server while the guide shows, so the test waits for it and
        // then checks its first entry.
        waitFor(() -> Constant.payFees != null);
        assertEquals("水费", Constant.payFees.get(0).getVal());

        guide.findViewById(R.id.guide_enter).performClick();
        assertEquals(MainActivity.class, next().getClass());

        // A second launch in the same test reaches MainActivity directly, so the first start is
        // remembered after the guide is left.
        assertEquals(MainActivity.class, launch().getClass());
    }

    @Test
    public void storedGovAccountLandsOnGovHome() throws Exception {
        PreferenceManager.getInstance().setPreferencesforBoolean(Envs.isFirstLauncher, false);
        AccountManager.getInstance().saveAccount("{\"gov\":{\"uid\":\"9001\",\"name\":\"政务服务中心\",\"pic\":\"\"}}");
        assertEquals(MeActivity.class, launch().getClass());
    }

    @Test
    public void forcedUpdateHoldsTheLauncherOnItsDialog() throws Exception {
        // The server is made to offer version 2.0 with releaseAvailable false; the finally block
        // restores 1.0 and true even if an assertion fails.
        server.data.releaseVersion = "2.0";
        server.data.releaseAvailable = false;
        try {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.txt_updata) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.ll_cancle).performClick();
            // Cancelling the update dialog finishes the launcher instead of letting it route on.
            assertTrue(launcher.isFinishing());
        } finally {
            server.data.releaseVersion = "1.0";
            server.data.releaseAvailable = true;
        }
    }
}
