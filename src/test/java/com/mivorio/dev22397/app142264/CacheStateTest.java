package com.mivorio.dev22397.app142264;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CacheStateTest {
    @Test
    public void eachShownStateHasItsOwnLabelAndReadyAndStoppedNone() {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> labels = new HashSet<>();
        for (CacheItem.CacheState state : CacheItem.CacheState.values()) {
            String label = state.getLabel(context);
            if (state == CacheItem.CacheState.READY || state == CacheItem.CacheState.STOPPED) {
                assertEquals("", label);
            } else {
                assertFalse(label.isEmpty());
                labels.add(label);
            }
        }
        assertEquals(9, labels.size());
        assertEquals("Downloading", CacheItem.CacheState.DOWNLOADING.getLabel(context));
    }
}
