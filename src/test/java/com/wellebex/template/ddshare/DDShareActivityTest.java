package com.wellebex.template.ddshare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DingTalk answering a share: it opens <app package>.ddshare.DDShareActivity (declared, exported) with the result;
 * the activity hands the intent to the share SDK (the stand-in), passes the error code on to the absent sharegmu
 * DingDing widget and closes. An intent without a DingTalk result is not handled and the activity stays.
 */
@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {

    private static Activity fromDingTalk(Integer errCode) {
        Intent intent = new Intent().setComponent(new ComponentName("com.wellebex.template", DDShareActivity.class.getName()));
        if (errCode != null) {
            intent.putExtra("mErrCode", errCode);
        }
        return Robolectric.buildActivity(DDShareActivity.class, intent).setup().get();
    }

    @Test
    public void dingTalkResultIsHandledThroughTheShareSdk() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName("com.wellebex.template", "com.wellebex.template.ddshare.DDShareActivity"), 0).exported);
        assertTrue(fromDingTalk(0).isFinishing());      // shared: passed on, closed
        assertTrue(fromDingTalk(-9).isFinishing());     // a code the activity does not pass on
        assertFalse(fromDingTalk(null).isFinishing());  // not a DingTalk result
    }
}
