/*
 * Tests library-level pieces under Robolectric: two JSON trip feeds converted into TravelModelInfo
 * lists, the pinyin helpers, the contact comparator and SortAdapter rows, two generated view
 * bindings, and the image loader's cache size and cleanup. The four tests share no state of their
 * own, and setUp runs freshStart before each one. The private builders at the end create the JSON
 * shape each converter reads, and describe flattens the converted trips into one string so that a
 * single assertEquals checks order, content and dropped entries together.
 */
package com.dralabex.DralaBexTongXing;

import static com.dralabex.DralaBexTongXing.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.adapter.SortAdapter;
import com.dralabex.DralaBexTongXing.bean.PinyinComparator;
import com.dralabex.DralaBexTongXing.bean.TravelModelInfo;
import com.dralabex.DralaBexTongXing.bean.ZContactUser;
import com.dralabex.DralaBexTongXing.databinding.ActivityUserInfoBinding;
import com.dralabex.DralaBexTongXing.databinding.ActivityUserInfoEditBinding;
import com.dralabex.DralaBexTongXing.presenter.NetworkImageLoadPresenter;
import com.dralabex.DralaBexTongXing.utils.PinyinUtils;
import com.dralabex.DralaBexTongXing.utils.ZImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 18, 19, 22 and 23 (image cache): trip conversion, contact list pieces, data binding. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Before
    public void setUp() {
        // The returned server is not needed here; freshStart is called only to reset shared state
        // before each test.
        freshStart();
    }

    @Test
    public void tripsTakeCitiesFromPlistThenJsonAndDropBadEntries() throws Exception {
        // Entry 2 has the unknown city code XXX and entry 3 writes its date with slashes, so only
        // entries 1 and 4 are expected to survive. Their codes become Chinese city names, and each
        // date plus time becomes epoch milliseconds.
        JSONArray hlzh = new JSONArray().put(hlzh("1", "SHA", "HKG", "2024-05-01")).put(hlzh("2", "XXX", "PEK", "2024-05-01"))
                .put(hlzh("3", "PEK", "NRT", "2024/05/01")).put(hlzh("4", "CAN", "ICN", "2024-05-02"));
        // The expected millis are parsed with this pattern in the JVM default time zone, so they
        // follow whatever zone the run uses.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals("hlzh_1 上海 香港 " + f.parse("2024-05-01 08:30").getTime() + " " + f.parse("2024-05-01 11:45").getTime()
                + " | hlzh_4 广州 首尔 " + f.parse("2024-05-02 08:30").getTime() + " " + f.parse("2024-05-02 11:45").getTime(),
                describe(TravelModelInfo.convertHLZHList(hlzh)));
        // Entry 2's arrival code ZZZ and entry 3's non-numeric time are expected to drop out.
        // Seconds become milliseconds, so 1700000000 gives 1700000000000, and the arrival 7200 s
        // later gives 1700007200000.
        JSONArray fcz = new JSONArray().put(fcz("1", "PVG", "TPE", "1700000000")).put(fcz("2", "SZX", "ZZZ", "1700000000"))
                .put(fcz("3", "PEK", "SHA", "abc")).put(fcz("4", "CTU", "BKK", "1700003600"));
        assertEquals("fcz_1 上海 台北 1700000000000 1700007200000 | fcz_4 成都 曼谷 1700003600000 1700010800000",
                describe(TravelModelInfo.convertFCZList(fcz)));
    }

    @Test
    public void contactsSortByPinyinLettersWithHeadersAndCallbacks() {
        // Surrounding spaces are trimmed and non-Han characters are kept as they are, so " 李a1 "
        // gives "lia1". In getFirstSpell the Latin A stays and the dash is dropped.
        assertEquals("xiaoming lia1 lv", PinyinUtils.getPingYin("小明") + " " + PinyinUtils.getPingYin(" 李a1 ")
                + " " + PinyinUtils.getPingYin("吕"));
        assertEquals("xm Axh", PinyinUtils.getFirstSpell("小明") + " " + PinyinUtils.getFirstSpell("A-小红"));

        List<ZContactUser> users = new ArrayList<>();
        // The nickname n0..n4 records each user's insertion index, so the sorted order can be
        // traced back to it.
        for (String letter : new String[]{"#", "B", "@", "A", "A"}) {
            ZContactUser u = new ZContactUser();
            u.letters = letter;
            u.contactsUserNickName = "n" + users.size();
            u.contactsUserHeadImg = "http://127.0.0.1:1/h.png";
            users.add(u);
        }
        Collections.sort(users, new PinyinComparator());
        StringBuilder order = new StringBuilder();
        for (ZContactUser u : users) {
            order.append(u.letters);
        }
        // "@" sorts first, "#" sorts last, and letters sort alphabetically. Collections.sort is
        // stable, so the two A users keep their order (n3 before n4).
        assertEquals("@AAB#", order.toString());
        // Comparing "#" with itself must give 0, the same as any other equal pair.
        assertEquals(0, new PinyinComparator().compare(users.get(4), users.get(4)));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        SortAdapter adapter = new SortAdapter(activity, users);
        List<String> calls = new ArrayList<>();
        adapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                calls.add("row" + position);
            }

            @Override
            public void onItemDelete(View view, int position) {
                calls.add("delete" + position);
            }
        });
        recycler.setAdapter(adapter);
        // An explicit measure and layout at 1000x3000 binds all five rows.
        // findViewHolderForAdapterPosition would return null for any row that was not laid out.
        activity.setContentView(recycler, new FrameLayout.LayoutParams(1000, 3000));
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 3000);
        StringBuilder tags = new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            TextView tag = row.findViewById(R.id.tag);
            // A hidden tag is recorded as "-" so that the expected string shows which rows carry a
            // letter header.
            tags.append(tag.getVisibility() == View.VISIBLE ? tag.getText() : "-");
        }
        // Only the first row of each letter shows its tag, so the second A row reads "-".
        assertEquals("@A-B#", tags.toString());
        // Position 2 is the first A row after sorting, which holds n3.
        View third = recycler.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(users.get(2).contactsUserNickName, ((TextView) third.findViewById(R.id.contact_users_item_nick)).getText());
        // A tap on the whole row and a tap on its content layout must each report onItemClick(2),
        // and the delete view must report onItemDelete(2), in that order.
        third.performClick();
        third.findViewById(R.id.contact_item_content_layout).performClick();
        third.findViewById(R.id.delete).performClick();
        assertEquals("[row2, row2, delete2]", calls.toString());
    }

    @Test
    public void bindingsInflateTheirLayoutsWithEveryViewAndRejectOtherViews() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(Activity.class).setup().get());
        FrameLayout parent = new FrameLayout(inflater.getContext());
        // Both inflate overloads are checked: the one with a parent and attachToRoot false, and
        // the one that takes only the inflater. The numbers are the exact counts of public View
        // fields in each binding.
        assertAllViewsSet(ActivityUserInfoBinding.inflate(inflater, parent, false), 14);
        assertAllViewsSet(ActivityUserInfoEditBinding.inflate(inflater), 13);
        ActivityUserInfoBinding bound = ActivityUserInfoBinding.inflate(inflater);
        assertNull(bound.getRoot().getTag());
        // fail() throws an AssertionError, which is not a RuntimeException, so it escapes the
        // catch if bind wrongly accepts a root from the other layout.
        try {
            ActivityUserInfoBinding.bind(inflater.inflate(R.layout.activity_user_info_edit, null, false));
            fail("bound a view of another layout");
        } catch (RuntimeException expected) {
        }
        try {
            ActivityUserInfoEditBinding.bind(bound.getRoot());
            fail("bound a view of another layout");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void imageCacheSizeAndCleanUp() throws Exception {
        // The static imageLoader field is cleared by reflection so that getImageLoader must create
        // a new instance. The next call must then return that same instance.
        Field loader = ZImageLoader.class.getDeclaredField("imageLoader");
        loader.setAccessible(true);
        loader.set(null, null);
        NetworkImageLoadPresenter presenter = ZImageLoader.getImageLoader();
        assertSame(presenter, ZImageLoader.getImageLoader());
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "cache-test");
        assertTrue(new File(cache, "a").mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(cache, "a/img"))) {
            // 3 * 1024 + 512 = 3584 bytes, which calculateCacheSize must report as "3.5KB".
            out.write(new byte[3 * 1024 + 512]);
        }
        assertEquals("3.5KB", presenter.calculateCacheSize());
        presenter.cleanCacheAll();
        assertEquals("0B", presenter.calculateCacheSize());
        // cleanCacheAll empties the cache to "0B", but the test directory itself must still exist
        // afterwards.
        assertTrue(cache.isDirectory());
    }

    /**
     * The HLZH shape nests every field under activityInfo. The flight number is "MU" plus the id,
     * and each trip departs at 08:30 and arrives at 11:45 on the same date.
     */
    private static JSONObject hlzh(String id, String from, String to, String date) throws Exception {
        return new JSONObject().put("activityInfo", new JSONObject().put("activityId", id).put("flightNo", "MU" + id)
                .put("deptCityCode", from).put("destCityCode", to).put("deptDate", date).put("deptTime", "08:30")
                .put("destDate", date).put("destTime", "11:45"));
    }

    private static JSONObject fcz(String id, String from, String to, String departSeconds) throws Exception {
        // A numeric departure gets an arrival 7200 s later, stored as a Long. A non-numeric one is
        // copied as is, so both times of that entry are bad.
        Object arrive = departSeconds.matches("\\d+") ? (Object) (Long.parseLong(departSeconds) + 7200) : departSeconds;
        return new JSONObject().put("id", id).put("flightNumber", "CA" + id).put("depcode", from).put("arrcode", to)
                .put("deptime", departSeconds).put("arrtime", arrive);
    }

    /**
     * Fields are joined by spaces and trips by " | ", so an empty list gives "".
     */
    private static String describe(List<TravelModelInfo> trips) {
        StringBuilder s = new StringBuilder();
        for (TravelModelInfo t : trips) {
            s.append(s.length() == 0 ? "" : " | ").append(String.join(" ", t.thirdTravelId, t.departCity, t.arriveCity,
                    t.departTime, t.arriveTime));
        }
        return s.toString();
    }

    /**
     * getFields includes inherited public fields. Every field whose type is View or a subclass
     * must be non-null, and their number must equal views exactly, so a binding with an extra or a
     * missing view fails.
     */
    private static void assertAllViewsSet(Object binding, int views) throws Exception {
        int count = 0;
        for (Field f : binding.getClass().getFields()) {
            if (View.class.isAssignableFrom(f.getType())) {
                assertNotNull(f.getName(), f.get(binding));
                count++;
            }
        }
        assertEquals(views, count);
    }
}
