package com.dralabex.DralaBexTongXing;

import static com.dralabex.DralaBexTongXing.TestSupport.*;
import static org.junit.Assert.*;

import com.dralabex.DralaBexTongXing.activity.LoginActivity;
import com.dralabex.DralaBexTongXing.activity.MainActivity;
import com.dralabex.DralaBexTongXing.activity.SplahsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void newInstallEndsOnLogin() {
        SplahsActivity splash = launch(SplahsActivity.class);
        answerPermissions(splash, true);
        awaitStarted(LoginActivity.class);
    }

    @Test
    public void passwordLoginShowsMyTrips() {
        MainActivity main = login("13800000001", "123456");
        android.widget.ListView list = main.findViewById(R.id.main_travel_list);
        waitUntil("trips", () -> list.getAdapter().getCount() == 2);
    }
}
