/*
 * Drives the AdMob delegate with G2P_SHARE requests whose title picks the ad kind (video, inter or
 * banner) and whose content picks a slot or placement. It then checks the share results sent back
 * to the game, the admob log, toasts and the banner's place in the view tree.
 */
package com.meldato.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.meldato.AppTestBase;
import com.meldato.third.jni.ThirdJNI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AdMobTest extends AppTestBase {

    /**
     * Builds the request by string concatenation with no escaping, so title and content must not
     * contain quotes or backslashes. The target "ad" comes back in the share result.
     */
    private static String share(String title, String content) {
        return "{\"shareList\":[{\"sdkName\":\"admob\",\"target\":\"ad\"}],\"title\":\"" + title
                + "\",\"content\":\"" + content + "\",\"url\":\"\"}";
    }

    @Test
    public void rewardedVideoEndsInShareSuccessAndASecondRequestSoonAfterIsIgnored() throws Exception {
        launch();
        // Two identical video requests are sent back to back: the first must end in a result of 0,
        // and the second must be refused by the delegate's interval check.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, share("video", "bankrupt"));
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, share("video", "bankrupt"));
        JSONObject result = new JSONObject(await("onP2GEventJNI", ThirdJNI.P2G_SHARE_RESULT, 5000).data);
        assertEquals(0, result.getInt("result"));
        assertEquals("video", result.getString("title"));
        assertEquals("ad", result.getString("target"));

        boolean ignored = false;
        // The refusal shows only in the admob log, so every line under that tag is scanned for the
        // message prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("admob")) {
            ignored |= item.msg.startsWith("两次看视频间隔太短");
        }
        assertTrue(ignored);
        // Exactly one share result proves the second request produced none.
        assertEquals(1, received("onP2GEventJNI", ThirdJNI.P2G_SHARE_RESULT).size());
    }

    @Test
    public void interstitialEndsInShareSuccessOnceLoaded() throws Exception {
        launch();
        // The first interstitial request comes before any ad has loaded; idle() runs the main
        // looper so the toast gets posted before it is read.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, share("inter", "round_box"));
        idle();
        assertEquals("广告未加载完成，请稍后再试！", ShadowToast.getTextOfLatestToast());

        // Distinct content values let the content assertion below prove the success belongs to
        // this second request.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, share("inter", "day_sign"));
        JSONObject result = new JSONObject(await("onP2GEventJNI", ThirdJNI.P2G_SHARE_RESULT, 5000).data);
        assertEquals(0, result.getInt("result"));
        assertEquals("day_sign", result.getString("content"));
    }

    @Test
    public void bannerIsPlacedAtTopOrBottomAndClosed() {
        launch();
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, share("banner", "top"));
        idle();
        View content = activity.findViewById(android.R.id.content);
        // The AdView is looked up under the content view; its RelativeLayout rules show the
        // requested placement.
        AdView ad = find(content, AdView.class);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        // The placement is read from a fresh lookup of the AdView, so the bottom rule must hold
        // for whatever AdView exists after the switch.
        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, share("banner", "bottom"));
        idle();
        lp = (RelativeLayout.LayoutParams) find(content, AdView.class).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        ThirdJNI.onG2PEventJNI(ThirdJNI.G2P_SHARE, share("banner", "close"));
        idle();
        // After "close", no AdView may remain anywhere under the content view.
        assertNull(find(content, AdView.class));
    }
}
