package com.alritro.meap.core.net.http.bigio;

import static com.alritro.meap.MeapTesting.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.alritro.meap.MeapTesting;
import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadThread;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadService;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadService;
import com.alritro.stubs.portal.PortalState;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** File centre transfers through the SDK's services: an upload in chunks (upload, apply, resume), a download resumed from a break point and one sent without a length. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NSMeapApplication.class)
public class FileCentreTransferTest {
    private Application app;
    private String fileCentre;

    @Before
    public void setUp() {
        MeapTesting.start();
        app = RuntimeEnvironment.getApplication();
        MeapTesting.register(app);
        fileCentre = (String) AppUtil.getAppMetaData(app, "HTTP_FILE_CENTRE");
    }

    /** records what a transfer reports */
    static final class Outcome implements DataTransferThread.NSMeapOnStateChangeListener {
        volatile String path;
        volatile String token;
        volatile String error;

        @Override
        public void onWaiting(String url) {
        }

        @Override
        public void onStart(String url, String filetoken) {
        }

        @Override
        public void onLoading(String url, int total, int progress, int rate) {
        }

        @Override
        public void onSuccess(String url, String filePath, String fileToken) {
            token = fileToken;
            path = filePath;
        }

        @Override
        public void onFailure(String url, String error) {
            this.error = error;
        }

        @Override
        public void onStop(String url) {
        }

        boolean done() {
            return path != null || error != null;
        }
    }

    @Test
    public void uploadGoesInChunksAndTheFileCentreKeepsTheWholeFile() throws Exception {
        byte[] content = new byte[3 * 1024 * 1024 + 123];
        new Random(7).nextBytes(content);
        File file = new File(app.getCacheDir(), "big.bin");
        Files.write(file.toPath(), content);

        NSMeapUploadService service = Robolectric.setupService(NSMeapUploadService.class);
        NSMeapUploadService.UploadBinder binder = (NSMeapUploadService.UploadBinder) service.onBind(new Intent());
        Outcome outcome = new Outcome();
        binder.startUpload(file.getAbsolutePath(), fileCentre, outcome);
        await("upload", outcome::done);

        assertEquals(null, outcome.error);
        assertArrayEquals(content, PortalState.get().files.get(outcome.token).data);
        assertEquals("big.bin", PortalState.get().files.get(outcome.token).name);
    }

    @Test
    public void downloadResumesFromTheBytesAlreadyOnDisk() throws Exception {
        byte[] content = new byte[200 * 1024];
        new Random(3).nextBytes(content);
        String token = PortalState.get().storeFile("report.pdf", content).token;
        String url = fileCentre + "?handler=download&token=" + token;

        // an earlier run stopped after 50 KB: its record and the part on disk (zeros here, so a
        // fresh download would be seen) are what the resume starts from
        File dir = new File(app.getFilesDir(), "downloads");
        dir.mkdirs();
        File part = new File(dir, "report.pdf");
        Files.write(part.toPath(), new byte[50 * 1024]);
        NSMeapDownloadHelper.getInstance(app, null).insertDownLoadInfo(NSMeapDownLoadUtil.getDownloadBean(url, content.length,
                50 * 1024, NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING, part.getAbsolutePath(), ""));

        NSMeapDownLoadService service = Robolectric.setupService(NSMeapDownLoadService.class);
        NSMeapDownLoadService.DownloadBinder binder = (NSMeapDownLoadService.DownloadBinder) service.onBind(new Intent());
        Outcome outcome = new Outcome();
        assertEquals(url, binder.startDownLoadByFileToken(token, fileCentre, dir.getAbsolutePath(), false, outcome, null));
        await("download", outcome::done);

        assertEquals(null, outcome.error);
        byte[] got = Files.readAllBytes(new File(outcome.path).toPath());
        assertEquals(content.length, got.length);
        assertArrayEquals(new byte[50 * 1024], Arrays.copyOf(got, 50 * 1024));
        assertArrayEquals(Arrays.copyOfRange(content, 50 * 1024, content.length), Arrays.copyOfRange(got, 50 * 1024, got.length));
        assertNotNull(NSMeapDownloadHelper.getInstance(app, null).getDownLoadBeanByUrl(url));
        assertEquals(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK, NSMeapDownloadHelper.getInstance(app, null).getDownLoadBeanByUrl(url).getState());
    }

    @Test
    public void aDownloadSentInChunksWithoutALengthEndsComplete() throws Exception {
        byte[] content = new byte[100 * 1024];
        new Random(5).nextBytes(content);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notes.bin", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/notes.bin";
            Outcome outcome = new Outcome();
            new NSMeapDownLoadThread(app, url, new File(app.getFilesDir(), "chunked").getAbsolutePath(), outcome, false, null).run();

            assertNotNull(outcome.path);
            assertArrayEquals(content, Files.readAllBytes(new File(outcome.path).toPath()));
            assertEquals(NSMeapDownLoadCommon.DOWNLOAD_STATE_OK, NSMeapDownloadHelper.getInstance(app, null).getDownLoadBeanByUrl(url).getState());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadRecordStaysWithTheDirectoryItsHelperWasMadeFor() {
        File docs = new File(app.getFilesDir(), "docs");
        File apps = new File(app.getFilesDir(), "apps");
        NSMeapDownloadHelper docsHelper = NSMeapDownloadHelper.getInstance(app, docs.getAbsolutePath());
        NSMeapDownloadHelper.getInstance(app, apps.getAbsolutePath());
        String url = fileCentre + "?handler=download&token=t-docs";
        docsHelper.insertDownLoadInfo(NSMeapDownLoadUtil.getDownloadBean(url, 10, 0,
                NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING, new File(docs, "a.pdf").getAbsolutePath(), ""));

        assertNotNull(docsHelper.getDownLoadBeanByUrl(url));
        assertNull(NSMeapDownloadHelper.getInstance(app, apps.getAbsolutePath()).getDownLoadBeanByUrl(url));
    }
}
