/*
 * Opens the contact screen and checks that its title bar shows the contact_us title and that the
 * visible back icon finishes the screen.
 */
package com.belveria.wallet.activity.usercenter;

import android.view.View;
import android.widget.TextView;

import com.belveria.wallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void titleBarShowsTitleAndBackCloses() {
        // setup takes the activity through create, start and resume, so the title bar is laid out
        // before it is read.
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals(activity.getString(R.string.contact_us), title.getText().toString());
        View back = activity.findViewById(R.id.iv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        // A click on back must finish the screen and not merely hide it.
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
