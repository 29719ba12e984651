package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a page by gmu:// URL from the home page, and going back to it. */
@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest {

    @Test
    public void aGmuUrlOpensItsTemplateAndBackReturnsHome() {
        Activity home = AppStart.follow(AppStart.launch(AppStart.launcherIntent()));
        assertTrue(home instanceof GMUActivity);
        PageManager pages = HybridCore.getInstance().getPageManager();
        int count = pages.getPageCount();

        assertEquals(0, GmuManager.getInstance().openGmu(home, "gmu://web?startPage=index.html"));
        Activity page = AppStart.follow(home);
        assertTrue(page instanceof FragmentWrapperActivity);
        assertSame(page, pages.getCurrentActivity());
        assertTrue(pages.getPageCount() > count);

        pages.back();
        assertTrue(page.isFinishing());
        assertSame(home, pages.getCurrentActivity());
    }
}
