/*
 * One Robolectric test that starts the activity with the intent built by throughTokenCheck and
 * reads the URL its web view last loaded.
 */
package com.ixvaza.buyReader;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvaza.testsupport.BackendTest;
import com.ixvaza.testsupport.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixvaza.testsupport.Screens.throughTokenCheck;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The buy-a-reader page opens the shop address the server gave with the session. */
@RunWith(RobolectricTestRunner.class)
public class SDKBuyReaderWebPageActivityTest extends BackendTest {

    @Test
    public void showsTheBuyReaderUrlOfTheSession() throws Exception {
        SDKBuyReaderWebPageActivity a = Robolectric.buildActivity(SDKBuyReaderWebPageActivity.class,
                throughTokenCheck(SDKBuyReaderWebPageActivity.class, new Intent())).setup().get();
        // The lookup assumes the web view is the content frame's first child; a layout that wraps
        // it would break the cast.
        WebView page = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // getLastLoadedUrl is Robolectric's record of loadUrl, so no page is actually fetched.
        assertEquals("http://localhost/readers", shadowOf(page).getLastLoadedUrl());
    }
}
