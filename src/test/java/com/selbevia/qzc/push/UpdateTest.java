/*
 * Runs the launcher's forced-update path with Robolectric. update() starts LauncherActivity, waits
 * for the update dialog and taps it. It then runs the UpdateService the app asked for by hand,
 * because Robolectric only records a started service. Each test first sets the release the server
 * offers, then waits for the dialog's text to show the outcome.
 */
package com.selbevia.qzc.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selbevia.qzc.AppTest;
import com.selbevia.qzc.R;
import com.selbevia.qzc.ui.laucher.LauncherActivity;
import com.selbevia.qzc.util.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A forced update: the launcher's dialog downloads the new package from the server and offers to install it. */
public class UpdateTest extends AppTest {

    /** Starts the app, taps 更新 on the forced-update dialog and runs the download it starts; returns the dialog's button text. */
    private TextView update() throws Exception {
        // The dialog shown before launch is remembered, so the wait below accepts only a newer
        // one.
        Dialog earlier = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != earlier
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_updata) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_updata).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which begins the
        // download.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        return (TextView) dialog.findViewById(R.id.txt_updata);
    }

    @Test
    public void theNewPackageIsDownloadedAndOfferedForInstall() throws Exception {
        byte[] pkg = new byte[100000];
        // The first 14 bytes hold the text, exactly its UTF-8 length, and the rest stays zero. The
        // comparison below checks the whole downloaded file byte for byte.
        System.arraycopy("PK release 2.0".getBytes(StandardCharsets.UTF_8), 0, pkg, 0, 14);
        server.push.release("2.0", false, pkg);
        TextView button = update();
        waitFor(() -> button.getText().toString().equals("去安装"));

        ((android.view.View) button.getParent()).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(pkg, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aPackageMissingFromTheServerFailsTheUpdate() throws Exception {
        server.data.releaseVersion = "2.0";
        server.data.releaseAvailable = false;
        // The release points at a file the server does not serve, so the download fails.
        server.data.releaseUrl = server.baseUrl() + "files/missing.apk";
        TextView button = update();
        waitFor(() -> button.getText().toString().equals("更新失败"));
    }
}
