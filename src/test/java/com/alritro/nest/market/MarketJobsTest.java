package com.alritro.nest.market;

import static com.alritro.nest.AppDriver.back;
import static com.alritro.nest.AppDriver.confirmMobileNetwork;
import static com.alritro.nest.AppDriver.follow;
import static com.alritro.nest.AppDriver.login;
import static com.alritro.nest.AppDriver.shows;
import static com.alritro.nest.AppDriver.settle;
import static com.alritro.nest.AppDriver.tab;
import static com.alritro.nest.AppDriver.tap;
import static com.alritro.nest.AppDriver.until;
import static org.junit.Assert.assertEquals;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadCommon;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.nest.AppDriver;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.activity.MarketAppDetailActivity;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.setting.Utils.SharePreferenceUtil;
import com.alritro.park.R;
import com.alritro.stubs.portal.FeatureState;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The market jobs after a real login: the Market tab's category pages, an app's detail from its
 * tile, and the download and install of a zip light app.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    @Test
    public void theMarketTabInstallsALightAppFromItsDetail() {
        // light apps and their table live under the host's /data, kept from earlier runs: start with none
        FileSafeDelete.deleteFile(new File(AppBeanOperate.getLightAppPath(RuntimeEnvironment.getApplication())));
        MainActivity main = login();
        tab(main, R.id.main_market);
        shows(main.getWindow().getDecorView(), "Office");
        shows(main.getWindow().getDecorView(), "Service");

        AppDriver.tapApp(main, "Handbook");
        MarketAppDetailActivity detail = follow(main, MarketAppDetailActivity.class);
        shows(detail.getWindow().getDecorView(), "Handbook");
        detail.findViewById(R.id.round_progress_bar).performClick();
        confirmMobileNetwork(detail);
        until("Handbook installed", () -> AppBeanDao.isExists(detail, "app-handbook"));
        back(detail, main);

        // downloads off Wi-Fi turned off: Meeting rooms' paused download stays paused when tapped
        SharePreferenceUtil.getInstance(main).setAllowOperationUnWifi(false);
        String url = FeatureState.downloadUrl("pkg-meeting-apk");
        NSMeapDownloadHelper downloads = NSMeapDownloadHelper.getInstance(main, FilePathUtil.getDefaultDataBasePath(main));
        downloads.insertDownLoadInfo(NSMeapDownLoadUtil.getDownloadBean(url, 0, 0, NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING,
                FilePathUtil.getDefaultDownLoadPath(main) + "/com.bluefield.meeting/meeting.apk", null));
        tap(main, "Service");
        AppDriver.tapApp(main, "Meeting rooms");
        MarketAppDetailActivity meeting = follow(main, MarketAppDetailActivity.class);
        meeting.findViewById(R.id.round_progress_bar).performClick();
        settle(2000);
        assertEquals(NSMeapDownLoadCommon.DOWNLOAD_STATE_PAUSEING, downloads.getDownLoadBeanByUrl(url).getState());
    }
}
