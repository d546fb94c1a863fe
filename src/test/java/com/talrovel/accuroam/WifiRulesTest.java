/*
 * Checks WifiUtils.removeDuplicateScanResults on a hand-built list, which it changes in place. Of
 * the three AccuROAM entries at -80, -40 and -60, only the -40 one must stay, in the first slot.
 * HomeNet, which appears once, must follow it.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import com.talrovel.accuroam.util.WifiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {

    private static ScanResult result(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // "[ESS]" alone describes an open network with no security flags.
        result.capabilities = "[ESS]";
        result.level = level;
        return result;
    }

    @Test
    public void duplicateAccessPointsOfANetworkLeaveTheStrongest() {
        List<ScanResult> results = new ArrayList<ScanResult>();
        results.add(result("AccuROAM", -80));
        results.add(result("AccuROAM", -40));
        results.add(result("AccuROAM", -60));
        results.add(result("HomeNet", -70));

        WifiUtils.removeDuplicateScanResults(results);

        assertEquals(2, results.size());
        assertEquals(-40, results.get(0).level);
        assertEquals("HomeNet", results.get(1).SSID);
    }
}
