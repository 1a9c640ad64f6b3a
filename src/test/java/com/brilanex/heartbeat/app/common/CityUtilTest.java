/*
 * Checks that CityUtil loads its province and city data into two parallel lists and that it
 * recognises municipality names. The first test starts the load on the shared instance returned by
 * getSP, then reads getItemLv1 and getItemLv2 from that same instance, so the load has to finish
 * before the asserts run. The municipality test calls a static method and needs no loaded data.
 */
package com.brilanex.heartbeat.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The city pickers' data: provinces in the first column, each row of the second column its cities. */
@RunWith(RobolectricTestRunner.class)
public class CityUtilTest {
    @Test
    public void loadsProvincesWithTheirCities() {
        // A one-element array lets the anonymous callback set a flag the test can read, because
        // captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        CityUtil.getSP().initJsonData(RuntimeEnvironment.getApplication(), new CityUtil.OnDataReadCallback() {
            @Override
            public void onReadDone() {
                done[0] = true;
            }

            @Override
            public void onReadFailed() {
            }
        });
        // The flag is checked as soon as initJsonData returns, so this passes only if onReadDone
        // ran before that call returned.
        assertTrue(done[0]);
        List<JsonBean> provinces = CityUtil.getSP().getItemLv1();
        List<ArrayList<String>> cities = CityUtil.getSP().getItemLv2();
        assertEquals(34, provinces.size());
        // Index i names the same province in both lists, so the two lists must have equal length.
        assertEquals(provinces.size(), cities.size());
        for (int i = 0; i < provinces.size(); i++) {
            assertFalse(provinces.get(i).getPickerViewText(), cities.get(i).isEmpty());
        }
        int guangdong = -1;
        // The scan has no break, so the last match wins. If the province is absent, guangdong
        // stays -1 and cities.get(-1) throws instead of failing an assert.
        for (int i = 0; i < provinces.size(); i++) {
            if ("广东省".equals(provinces.get(i).getPickerViewText())) {
                guangdong = i;
            }
        }
        // The pickers store "province.city".
        assertEquals("广州市", cities.get(guangdong).get(0));
        assertEquals("北京市", provinces.get(0).getPickerViewText());
        assertEquals("北京市", cities.get(0).get(0));
    }

    @Test
    public void municipalitiesWithOrWithoutSuffix() {
        assertTrue(CityUtil.isMunicipality("上海"));
        assertTrue(CityUtil.isMunicipality("重庆市"));
        assertFalse(CityUtil.isMunicipality("广东"));
        // Null is answered with false rather than an exception.
        assertFalse(CityUtil.isMunicipality(null));
    }
}
