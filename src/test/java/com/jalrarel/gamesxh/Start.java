package com.jalrarel.gamesxh;

import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity in Robolectric with the stand-ins and prints logcat: mvn -B test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() {
    // Prints every logcat line to standard output.
    ShadowLog.stream = System.out;
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // setup creates, starts, resumes and shows the activity.
    Robolectric.buildActivity(MainActivity.class).setup();
  }
}
