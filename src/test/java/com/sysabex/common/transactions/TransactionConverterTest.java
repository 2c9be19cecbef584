package com.sysabex.common.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.InitData;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.models.PackageInfo;

import org.junit.Test;

/**
 * The strings a tested app sends with PACKAGE_INFO_V2, INIT_CHANGED_V2 and its extra data, as
 * ServiceBinder hands them to the converter.
 */
public class TransactionConverterTest {

    @Test
    public void readsPackageInfoOfATestedApp() {
        PackageInfo info = TransactionConverter.toPackageInfo("{\"activation_mode\":\"Shake\","
                + "\"locking_mode\":\"LockApplication\",\"is_ignored\":false,\"app_dir\":\"/data/app\","
                + "\"can_record_video\":true,\"app_info\":{\"app_id\":\"app-1\",\"version_name\":\"1.2\","
                + "\"version_code\":12,\"api_key\":\"key-1\",\"package_name\":\"com.example.tested\"},"
                + "\"lib_info\":{\"version\":\"3.0\",\"build\":\"7\",\"api\":\"2\",\"type\":\"android\"}}");

        assertEquals(ActivationMode.Shake, info.getActivationMode());
        assertEquals(LockingMode.LockApplication, info.getLockingMode());
        assertFalse(info.getIsIgnored());
        assertTrue(info.canRecordVideo());
        assertEquals("app-1", info.getAppInfo().getAppId());
        assertEquals("12", info.getAppInfo().getVersionCode());
        assertEquals("com.example.tested", info.getAppInfo().getPackageName());
        assertEquals("3.0", info.getLibraryInfo().getVersion());
    }

    @Test
    public void packageInfoSurvivesARoundTrip() {
        PackageInfo info = new PackageInfo();
        info.setActivationMode(ActivationMode.Slider);
        info.setLockingMode(LockingMode.LockApplication);
        info.setAppDir("/sdcard/app");

        PackageInfo read = TransactionConverter.toPackageInfo(TransactionConverter.toJson(info));

        assertEquals(ActivationMode.Slider, read.getActivationMode());
        assertEquals(LockingMode.LockApplication, read.getLockingMode());
        assertEquals("/sdcard/app", read.getAppDir());
    }

    @Test
    public void readsInitDataAndKeepsDefaultsForAbsentKeys() {
        InitData initData = TransactionConverter.toInitData("{\"activation_mode\":\"Manual\",\"lib_v\":\"2.1\"}");

        assertEquals(ActivationMode.Manual, initData.getActivationMode());
        assertEquals(LockingMode.DisableSysabex, initData.getLockingMode());
        assertEquals("2.1", initData.getLibVersion());

        InitData back = TransactionConverter.toInitData(TransactionConverter.toJson(initData));
        assertEquals(ActivationMode.Manual, back.getActivationMode());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownModeNameEscapes() {
        TransactionConverter.toInitData("{\"activation_mode\":\"Tap\"}");
    }

    @Test
    public void readsExtraData() {
        ExtraDataMap map = TransactionConverter.toExtraDataMap("{\"user\":\"42\",\"screen\":\"cart\"}");

        assertEquals("42", map.getHashMap().get("user"));
        assertEquals("cart", map.getHashMap().get("screen"));
        assertEquals("{\"user\":\"42\"}", TransactionConverter.toJson(single("user", "42")));
    }

    @Test
    public void emptyInputGivesNull() {
        assertNull(TransactionConverter.toPackageInfo(""));
        assertNull(TransactionConverter.toInitData(null));
        assertNull(TransactionConverter.toExtraDataMap(""));
        assertNull(TransactionConverter.toJson((ExtraDataMap) null));
    }

    private static ExtraDataMap single(String key, String value) {
        ExtraDataMap map = new ExtraDataMap();
        map.add(key, value);
        return map;
    }
}
