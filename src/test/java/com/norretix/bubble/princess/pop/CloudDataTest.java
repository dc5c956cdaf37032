/*
 * Robolectric tests of the activity's Firebase Realtime Database features: score upload, download
 * and ranking, one-time gift codes, play analytics paths and the first-launch record. Each test
 * drives the activity's public methods, then checks either the messages logged under the Unity tag
 * or stored values read back through read(). awaitFireBase polls the log because results arrive
 * from other threads and from work posted to the main looper.
 */
package com.norretix.bubble.princess.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudDataTest {

    /**
     * Registers a one-shot listener and returns whatever value[0] holds when that call returns.
     * The one-element array lets the anonymous listener write a result this method can read.
     */
    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /**
     * Waits for "FireBase." plus the call under the Unity tag, so "ReturnReadFBNowLevel(12)" waits
     * for "FireBase.ReturnReadFBNowLevel(12)".
     */
    private static boolean awaitFireBase(String call) throws InterruptedException {
        return Launch.await("Unity", "FireBase." + call);
    }

    /**
     * Two scores for one user, at levels 3 and 12, are downloaded as one message per level
     * followed by ReturnOver. The current level is the higher one, 12, and an unknown user gives
     * 0.
     */
    @Test
    public void scoresAreStoredDownloadedAndRanked() throws Exception {
        UnityPlayerActivity activity = Launch.activity();
        activity.UpdateScore("uidA", "3", "2", "900");
        activity.UpdateScore("uidA", "12", "3", "1500");

        activity.DownLoadGoogleScore("uidA");
        assertTrue(awaitFireBase("ReturnDownLoadGoogleScore(ReturnOver)"));
        assertTrue(Launch.log("Unity").containsAll(java.util.List.of("FireBase.ReturnDownLoadGoogleScore(lv12,3,1500)",
                "FireBase.ReturnDownLoadGoogleScore(lv3,2,900)")));

        activity.ReadFBNowLevel("uidA");
        assertTrue(awaitFireBase("ReturnReadFBNowLevel(12)"));
        activity.ReadFBNowLevel("nobody");
        assertTrue(awaitFireBase("ReturnReadFBNowLevel(0)"));

        // The argument lists uid-level pairs separated by commas. Each pair gives one
        // ReturnRankScore: uidA's stored score at level 3, and Null for a user with no record.
        activity.SearchRankScore("uidA-3,nobody-5");
        assertTrue(awaitFireBase("ReturnRankScore(uidA,900)"));
        assertTrue(awaitFireBase("ReturnRankScore(Null)"));
    }

    /**
     * Redeeming reads the code's R value and then leaves the string "null" there. So the first
     * check returns gold100, and both a repeat and an unknown code return null.
     */
    @Test
    public void cdKeyIsRedeemedOnce() throws Exception {
        UnityPlayerActivity activity = Launch.activity();
        FirebaseDatabase.getInstance().getReference("cdkey/GIFT42/R").setValue("gold100");

        activity.CheckCdKey("GIFT42");
        assertTrue(awaitFireBase("ResultCdKey(gold100)"));
        assertEquals("null", read("cdkey/GIFT42/R"));
        activity.CheckCdKey("GIFT42");
        activity.CheckCdKey("UNKNOWN");
        // The two null results can arrive after the calls return, so the count is polled until
        // both are logged.
        assertTrue(Launch.await(() -> Launch.count("FireBase.ResultCdKey(null)") == 2));
        assertEquals(1, Launch.count("FireBase.ResultCdKey(gold100)"));
    }

    @Test
    public void playAnalyticsAreWrittenByMonthAndDay() {
        UnityPlayerActivity activity = Launch.activity();
        String user = UnityPlayerActivity.getUniquePsuedoID(activity);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // day.substring(0, 7) keeps the year and month, so base is "/", then year-month, then "/",
        // then the full day, then "/", then the device id.
        String base = "/" + day.substring(0, 7) + "/" + day + "/" + user;
        // Seeds a record under the "_2" suffix, so the test can check that an update at level 12
        // leaves "_2" empty and writes under "_12".
        FirebaseDatabase.getInstance().getReference("HG_TenTime_New" + base + "_2/earlier/uid").setValue(user);

        activity.Update_HG_TenTime("u", "12", "created", "L12", "4", "2", "normal", "5", "300", "20", "7");
        assertNull(read("HG_TenTime_New" + base + "_2"));
        Map<?, ?> tenTime = (Map<?, ?>) read("HG_TenTime_New" + base + "_12");
        // Takes the one child of the "_12" node, which holds the record with the fields sent in
        // the call.
        Map<?, ?> record = (Map<?, ?>) tenTime.values().iterator().next();
        assertEquals("L12", record.get("levelID"));
        assertEquals("300", record.get("gold"));
        assertEquals("1", record.get("version"));

        activity.Update_HG_User_ltv("u", "c", "login", "1", "2", "0", "30", "100", "50", "500", "3", "4", "1", "40", "10", "30", "1", "7");
        // The ltv data repeats the day under base, so maxlevel sits at base, then day, then
        // maxlevel.
        assertEquals("30", read("HG_User_ltv_New" + base + "/" + day + "/maxlevel"));
        assertEquals("login", read("HG_User_ltv_New" + base + "/" + day + "/logintime"));

        activity.Update_HG_User_LevelData("u", "start1", "L5", "2", "1", "18");
        assertEquals("L5", read("HG_User_LevelData_New" + base + "/start1/levelid"));
        assertEquals("18", read("HG_User_LevelData_New" + base + "/start1/move"));
    }

    /**
     * Removing createTime makes the next launch store its loginTime there. A second launch over a
     * second later has a different loginTime but leaves createTime unchanged.
     */
    @Test
    public void firstLaunchRecordsCreateTimeOnce() throws Exception {
        String created = "LoginData/" + UnityPlayerActivity.getUniquePsuedoID(RuntimeEnvironment.getApplication()) + "/createTime";
        FirebaseDatabase.getInstance().getReference(created).removeValue();
        String createTime = Launch.activity().loginTime;
        assertEquals(createTime, read(created));

        // Waits past one second so that the second launch's loginTime differs from the first.
        Thread.sleep(1100);
        UnityPlayerActivity later = Launch.activity();
        assertNotEquals(createTime, later.loginTime);
        assertEquals(createTime, read(created));
    }
}
