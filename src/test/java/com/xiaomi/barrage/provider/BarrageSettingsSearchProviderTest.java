/*
 * Registers the search provider under its authority and queries it through the app's resolver. It
 * checks the single row's title, summaries and intent target, then resolves and launches that
 * target to confirm the manifest declares it and that it shows its settings view.
 */
package com.xiaomi.barrage.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarrageSettingsSearchProviderTest {

    /** Settings search queries the provider; its one row opens the barrage screen. */
    @Test
    @SuppressWarnings("unchecked")
    public void searchRowOpensBarrageScreen() throws Exception {
        // The authority must match the one queried below.
        Robolectric.setupContentProvider(BarrageSettingsSearchProvider.class, "com.xiaomi.barrage.search");
        Cursor cursor = TestSupport.resolver().query(Uri.parse("content://com.xiaomi.barrage.search"),
                null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Barrage", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        assertEquals("Game space/Game assistant/Barrage",
                cursor.getString(cursor.getColumnIndexOrThrow("summaryOn")));
        assertEquals("Game space/Game assistant/Barrage",
                cursor.getString(cursor.getColumnIndexOrThrow("summaryOff")));
        // Read from the row, so the resolve and launch below test what settings search would
        // actually start.
        String pkg = cursor.getString(cursor.getColumnIndexOrThrow("intentTargetPackage"));
        String cls = cursor.getString(cursor.getColumnIndexOrThrow("intentTargetClass"));
        assertEquals("com.xiaomi.barrage", pkg);
        assertEquals("com.xiaomi.barrage.ui.activity.BarrageMainActivity", cls);

        // Settings starts the row's target: the manifest must declare it and it must open.
        Intent intent = new Intent().setClassName(pkg, cls);
        assertNotNull(TestSupport.app().getPackageManager().resolveActivity(intent, 0));
        // The class is loaded by the row's name, hence the unchecked cast; setup runs the activity
        // through create, start and resume.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(cls), intent)
                .setup().get();
        assertNotNull(activity.findViewById(R.id.settings));
    }
}
