/*
 * Opens the beauty panel popup at the bottom of a launched activity, with a VideoManager and a
 * BeautyController built for each test. Each test clicks title tabs, gears and list items, drags
 * seek bars, and checks the values the engine and controller end up holding. The controller keeps
 * the per-gear custom values, the filter choice and the old tab's levels, so a panel reopened on
 * the same controller shows them again. After every action, 500 ms of main-looper time runs so
 * that posted UI updates finish before the asserts. The last test checks that changes on the shown
 * tab are uploaded as beauty_click analytics events.
 */
package torviNor.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavatro.meelivevideo.R;
import com.quavatro.meelivevideo.VideoManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import sdk.beauty.BeautyController;
import standin.AnalyticsBackend;
import standin.DartSide;
import standin.Hosts;
import torviNor.beauty.ui.BeautyItemAdapter;
import torviNor.beauty.ui.BeautyPopup;
import torviNor.beauty.ui.BeautyTipPop;
import torviNor.beauty.ui.FilterTab;
import torviNor.beauty.ui.NewBeautyTab;
import torviNor.beauty.ui.OldBeautyTab;
import torviNor.beauty.ui.nb2.BeautyTab20;
import torviNor.beauty.ui.nb2.NewBeautyTab20;

@RunWith(RobolectricTestRunner.class)
public class BeautyPanelTest {

    private Hosts hosts;
    private Activity activity;
    private VideoManager engine;
    /**
     * Holds the panel's chosen gear, custom values and filter across panels; it is built on the
     * same engine that it applies them to.
     */
    private BeautyController controller;
    /**
     * Replaced in the filter test, so close dismisses whichever panel is current.
     */
    private BeautyPopup popup;

    @Before
    public void open() throws Exception {
        hosts = Hosts.start();
        // The launched activity's decor view anchors every popup that show opens.
        activity = Hosts.launch();
        engine = new VideoManager(activity);
        controller = new BeautyController(engine);
        popup = show(new BeautyPopup(activity, engine, controller));
    }

    @After
    public void close() {
        // The popup is dismissed while the activity and hosts are still up.
        popup.dismiss();
        hosts.stop();
    }

    /**
     * Shows the panel and idles, so its pages are laid out and the first tab has applied its
     * settings before the test reads them. Returns the same panel so that callers can assign it.
     */
    private BeautyPopup show(BeautyPopup panel) {
        panel.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        idle();
        return panel;
    }

    private static void idle() {
        // Idling for a span, not just for tasks due now, also runs delayed posts of up to 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type; child order decides which match wins, and null means none was found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Switches pages by clicking the title button at index rather than setting the pager, so the
     * title listener's path runs; the assert fails at once if the pager did not move. Returns the
     * content root, because tabs are then found by type.
     */
    private View page(int index) {
        ViewPager pager = popup.getContentView().findViewById(R.id.beauty_pager);
        ((RadioGroup) popup.getContentView().findViewById(R.id.beauty_titles)).getChildAt(index).performClick();
        idle();
        assertEquals(index, pager.getCurrentItem());
        return popup.getContentView();
    }

    /**
     * gear is the child index in the beauty_gears radio group, so gear 0 is the first button.
     */
    private static void gear(View tab, int gear) {
        ((RadioGroup) tab.findViewById(R.id.beauty_gears)).getChildAt(gear).performClick();
        idle();
    }

    /**
     * Looks the item up by name in the adapter and scrolls to it first; without the scroll,
     * findViewHolderForAdapterPosition can return null for an off-screen position. An unknown name
     * fails with AssertionError.
     */
    private static void choose(View tab, int listId, String name) {
        RecyclerView list = tab.findViewById(listId);
        BeautyItemAdapter adapter = (BeautyItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).name.equals(name)) {
                list.scrollToPosition(i);
                idle();
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** Drags the bar to the value and lets go, as a finger does. */
    private static void drag(SeekBar bar, int value) {
        // setProgress from code reports fromUser as false, so code that acts only when the bar is
        // let go is reached through the start and stop tracking calls around it. The listener is
        // read from the shadow because SeekBar has no getter for it.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /**
     * Counts a tip only if it is the latest popup and is still showing; a dismissed tip gives
     * null.
     */
    private static BeautyTipPop tip() {
        PopupWindow latest = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return latest instanceof BeautyTipPop && latest.isShowing() ? (BeautyTipPop) latest : null;
    }

    @Test
    public void thePanelOpensWithItsTabsAndAppliesTheShownOne() {
        assertTrue(popup.isShowing());
        RadioGroup titles = popup.getContentView().findViewById(R.id.beauty_titles);
        // The three title buttons match the three pages visited below: 0 for beauty, 1 for filter,
        // 2 for the old tab.
        assertEquals(3, titles.getChildCount());
        assertEquals(titles.getChildAt(0).getId(), titles.getCheckedRadioButtonId());
        View root = popup.getContentView();
        // The first page shows beauty 2.0 and has applied it.
        assertEquals(View.VISIBLE, find(root, NewBeautyTab20.class).getVisibility());
        assertEquals(View.GONE, find(root, NewBeautyTab.class).getVisibility());
        assertEquals(1, engine.getBeautyMode());
        assertTrue(engine.isBeauty20Enabled());
        ViewPager pager = root.findViewById(R.id.beauty_pager);
        page(1);
        assertTrue(find(pager, FilterTab.class).isShown());
        page(2);
        assertTrue(find(pager, OldBeautyTab.class).isShown());
    }

    @Test
    public void choosingAGearAppliesItsPresets() {
        NewBeautyTab20 tab20 = find(popup.getContentView(), NewBeautyTab20.class);
        // No custom value exists on gear 3, so each value read here is its preset, checked on
        // white, smooth and four reshape indexes.
        gear(tab20, 3);
        assertEquals(3, controller.getBeautyConfig().gear);
        assertEquals(0.5f, engine.getBeautyWhite20(), 0.001f);
        assertEquals(0.5f, engine.getBeautySmooth20(), 0.001f);
        assertEquals(0.5f, engine.getBeautyReshape20(0), 0.001f);
        assertEquals(0.2f, engine.getBeautyReshape20(5), 0.001f);
        assertEquals(0.3f, engine.getBeautyReshape20(3), 0.001f);
        assertEquals(0.5f, engine.getBeautyReshape20(2), 0.001f);
    }

    @Test
    public void switchingToTheNewBeautyAndBackAppliesEachOnce() {
        View root = popup.getContentView();
        gear(find(root, NewBeautyTab20.class), 2);
        // The switch toggles the same page between beauty 2.0 and the new beauty; a second click
        // must bring back 2.0 with it enabled.
        root.findViewById(R.id.beauty_mode_switch).performClick();
        idle();
        assertEquals(2, find(root, BeautyTab20.class).getMode());
        assertEquals(View.VISIBLE, find(root, NewBeautyTab.class).getVisibility());
        assertEquals(View.GONE, find(root, NewBeautyTab20.class).getVisibility());
        assertFalse(engine.isBeauty20Enabled());
        // The new beauty applies gear 2's presets on the 1.0 pipeline.
        assertEquals(0.2f, engine.getParamBeauty(2), 0.001f);
        assertEquals(0.5f, engine.getParamBeauty(1), 0.001f);
        assertEquals(0.4f, engine.getParamFaceReshape(0), 0.001f);
        root.findViewById(R.id.beauty_mode_switch).performClick();
        idle();
        assertEquals(View.VISIBLE, find(root, NewBeautyTab20.class).getVisibility());
        assertTrue(engine.isBeauty20Enabled());
    }

    /**
     * For each entry, in map order: choose the item, expect the bars to be shown, drag to value,
     * and expect the engine getter to read value / 100 and the controller's level for this gear to
     * hold value. Values step by 7 from 11 (11, 18, 25, …), so each item gets a distinct value and
     * a bar wired to the wrong parameter fails.
     */
    private void eachBarReachesTheEngine(View tab, Map<String, Supplier<Float>> engineValues, int gear) {
        gear(tab, gear);
        int value = 11;
        for (Map.Entry<String, Supplier<Float>> item : engineValues.entrySet()) {
            choose(tab, R.id.beauty_items, item.getKey());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.beauty_bars).getVisibility());
            drag(tab.findViewById(R.id.beauty_value_bar), value);
            assertEquals(item.getKey(), value / 100f, item.getValue().get(), 0.001f);
            // Custom values are stored per gear under the item's name, so they belong to this gear
            // only.
            assertEquals(value, (int) controller.getAdvancedLevel(gear).values.get(item.getKey()));
            value += 7;
        }
    }

    @Test
    public void eachCustomBarOfTheNewBeautyReachesTheEngine() {
        View root = popup.getContentView();
        // No idle is needed here, because the first gear call in eachBarReachesTheEngine idles
        // before any bar is touched.
        root.findViewById(R.id.beauty_mode_switch).performClick();
        Map<String, Supplier<Float>> values = new LinkedHashMap<>();
        values.put("美白", () -> engine.getParamBeauty(2));
        values.put("磨皮", () -> engine.getParamBeauty(1));
        // An item's index is the reshape type passed to getParamFaceReshape; the null entry skips
        // type 2, which this test does not check.
        String[] reshape = {"瘦脸", "大眼", null, "瘦鼻", "嘴形", "小脸", "下巴", "窄脸", "瘦颧骨", "瘦下颌"};
        for (int i = 0; i < reshape.length; i++) {
            int type = i;
            if (reshape[i] != null) values.put(reshape[i], () -> engine.getParamFaceReshape(type));
        }
        // On gear 1, the first item, white, gets 11, which is why beauty 2.0's white reads 0.11
        // afterwards.
        eachBarReachesTheEngine(find(root, NewBeautyTab.class), values, 1);
        // Letting go on a gear other than 0 applies the level to the live: 2.0 gets the values too.
        assertEquals(0.11f, engine.getBeautyWhite20(), 0.001f);
    }

    @Test
    public void eachCustomBarOfBeauty20ReachesTheEngine() {
        Map<String, Supplier<Float>> values = new LinkedHashMap<>();
        values.put("美白", engine::getBeautyWhite20);
        values.put("磨皮", engine::getBeautySmooth20);
        // All eight reshape types, 0 to 7, are checked through the 2.0 getters, on gear 4.
        String[] reshape = {"瘦脸", "大眼", "发际线", "瘦鼻", "嘴形", "小脸", "下巴", "窄脸"};
        for (int i = 0; i < reshape.length; i++) {
            int type = i;
            values.put(reshape[i], () -> engine.getBeautyReshape20(type));
        }
        eachBarReachesTheEngine(find(popup.getContentView(), NewBeautyTab20.class), values, 4);
    }

    @Test
    public void aGearKeepsItsCustomValuesUntilThePresetIsChosen() {
        NewBeautyTab20 tab = find(popup.getContentView(), NewBeautyTab20.class);
        gear(tab, 2);
        choose(tab, R.id.beauty_items, "美白");
        drag(tab.findViewById(R.id.beauty_value_bar), 90);
        // Gear 2's custom white of 90 stays stored while gear 4 applies its own preset, 0.8.
        gear(tab, 4);
        assertEquals(0.8f, engine.getBeautyWhite20(), 0.001f);
        // Back on gear 2 its stored value wins over the preset, and its selection is kept.
        gear(tab, 2);
        assertEquals(0.9f, engine.getBeautyWhite20(), 0.001f);
        // Reshape 0 has no custom value, so it keeps gear 2's preset of 0.4.
        assertEquals(0.4f, engine.getBeautyReshape20(0), 0.001f);
        assertEquals("美白", controller.getAdvancedLevel(2).selected);
        // Choosing the preset item clears the gear's stored values, brings white back to the
        // preset 0.3 and hides the bars.
        choose(tab, R.id.beauty_items, "预设");
        assertTrue(controller.getAdvancedLevel(2).values.isEmpty());
        assertEquals(0.3f, engine.getBeautyWhite20(), 0.001f);
        assertEquals(View.GONE, tab.findViewById(R.id.beauty_bars).getVisibility());
    }

    @Test
    public void theFilterBarSetsTheStrengthAndIsKeptForTheNextPanel() {
        View root = page(1);
        FilterTab filter = find(root, FilterTab.class);
        // Choosing a filter sets its bar to 70 and the strength in param 0 to 0.7 before any drag.
        choose(filter, R.id.beauty_filters, "暖阳");
        SeekBar bar = filter.findViewById(R.id.beauty_filter_bar);
        assertEquals(70, bar.getProgress());
        assertEquals(0.7f, engine.getParamBeauty(0), 0.001f);
        drag(bar, 30);
        assertEquals(0.3f, engine.getParamBeauty(0), 0.001f);
        assertEquals("暖阳", controller.getFilterConfig().selected);

        popup.dismiss();
        // The engine is zeroed after dismiss, so a 0.3 after reopening can only come from the new
        // panel reapplying the strength the controller kept.
        engine.setParamBeauty(0, 0f);
        popup = show(new BeautyPopup(activity, engine, controller));
        assertEquals(30, ((SeekBar) find(popup.getContentView(), FilterTab.class).findViewById(R.id.beauty_filter_bar)).getProgress());
        assertEquals(0.3f, engine.getParamBeauty(0), 0.001f);
    }

    @Test
    public void theOldTabsLevelsSetItsBarsAndTheBarsReachTheEngine() {
        OldBeautyTab old = find(page(2), OldBeautyTab.class);
        // The middle level sets level 1 on the controller and turns beauty on with the values
        // checked below.
        old.findViewById(R.id.beauty_level_mid).performClick();
        idle();
        assertEquals(1, controller.getTabPage().level);
        assertTrue(engine.isBeautyEnabled());
        assertEquals(0.46f, engine.getParamBeauty(2), 0.001f);
        assertEquals(0.5f, engine.getParamBeauty(1), 0.001f);
        assertEquals(0.4f, engine.getParamFaceReshape(1), 0.001f);
        assertEquals(0.4f, engine.getParamFaceReshape(0), 0.001f);
        assertEquals(View.VISIBLE, old.findViewById(R.id.beauty_level_panel).getVisibility());
        // Face reshape needs the effects licence, which the engine refuses.
        assertEquals(View.GONE, old.findViewById(R.id.beauty_reshape_panel).getVisibility());
        // Dragging white to 80 overrides the level's 0.46 and stores 80 as the tab's white.
        drag(old.findViewById(R.id.beauty_white_bar), 80);
        assertEquals(0.8f, engine.getParamBeauty(2), 0.001f);
        assertEquals(80, controller.getTabPage().white);
        // Off turns beauty off, zeroes both the white param and the stored white, and hides the
        // level panel.
        old.findViewById(R.id.beauty_level_off).performClick();
        idle();
        assertFalse(engine.isBeautyEnabled());
        assertEquals(0f, engine.getParamBeauty(2), 0.001f);
        assertEquals(0, controller.getTabPage().white);
        assertEquals(View.GONE, old.findViewById(R.id.beauty_level_panel).getVisibility());
    }

    @Test
    public void theTipsWalkThroughThePagesAndCanBeSkipped() {
        // Tip titles come from the beauty_tips array, one per step, and call(true) starts the walk
        // at the first.
        String[] tips = activity.getResources().getStringArray(R.array.beauty_tips);
        popup.call(true);
        idle();
        BeautyTipPop first = tip();
        assertNotNull(first);
        assertEquals(tips[0], ((TextView) first.getContentView().findViewById(R.id.tv_tip_title)).getText().toString());
        // Next dismisses the current tip, shows a new one for the next step and moves the pager to
        // page 1.
        first.getContentView().findViewById(R.id.tv_tip_next).performClick();
        idle();
        BeautyTipPop second = tip();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertEquals(tips[1], ((TextView) second.getContentView().findViewById(R.id.tv_tip_title)).getText().toString());
        assertEquals(1, ((ViewPager) popup.getContentView().findViewById(R.id.beauty_pager)).getCurrentItem());
        // Jump dismisses the tip and opens no other, so the latest popup is still the second one,
        // now hidden.
        second.getContentView().findViewById(R.id.tv_tip_jump).performClick();
        idle();
        assertFalse(second.isShowing());
        assertSame(second, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aChangeOnTheShownTabIsTracked() throws Exception {
        // Analytics is inited with upload on, so tracked clicks are posted to the backend, and
        // AnalyticsBackend.posts collects each upload batch as a JSON array.
        Map<String, Object> init = new HashMap<>();
        init.put("uploadUrl", hosts.backend.getBase() + "/api/data_analytics/upload");
        init.put("needUpload", true);
        DartSide.call("inke_data_analytics", "init", init);
        // The live id and the false flag are expected back in the event as live_id live-9 and
        // living pre.
        popup.setLive("live-9", false);
        NewBeautyTab20 tab = find(popup.getContentView(), NewBeautyTab20.class);
        gear(tab, 2);
        choose(tab, R.id.beauty_items, "大眼");
        drag(tab.findViewById(R.id.beauty_value_bar), 66);

        // Letting go of the filter bar on the shown filter page is tracked too.
        FilterTab filter = find(page(1), FilterTab.class);
        choose(filter, R.id.beauty_filters, "清新");
        drag(filter.findViewById(R.id.beauty_filter_bar), 45);

        Map<String, JSONObject> event = new HashMap<>();
        // posts is read under its own lock, since uploads may add to it while it is read. Events
        // are keyed by type, so a later event of a type replaces an earlier one, and the wait ends
        // once both filter and newbeauty are seen.
        assertTrue(DartSide.waitFor(() -> {
            synchronized (AnalyticsBackend.posts) {
                for (JSONArray post : AnalyticsBackend.posts) {
                    for (int i = 0; i < post.length(); i++) {
                        JSONObject each = post.optJSONObject(i);
                        if ("beauty_click".equals(each.optString("md_eid"))) event.put(each.optString("type"), each);
                    }
                }
            }
            return event.size() == 2;
        }));
        assertEquals("{\"filter\":{\"name\":\"清新\",\"value\":45}}", event.get("filter").getString("para"));
        JSONObject click = event.get("newbeauty");
        assertEquals("live-9", click.getString("live_id"));
        assertEquals("pre", click.getString("living"));
        // para is a JSON string nested in the event and is parsed again. Its newbeauty.para lists
        // 11 items; index 6 is the dragged one at 66, and index 1 holds 30 although it was never
        // dragged.
        JSONObject para = new JSONObject(click.getString("para")).getJSONObject("newbeauty");
        assertEquals("大眼", para.getString("select"));
        JSONArray items = para.getJSONArray("para");
        assertEquals(11, items.length());
        assertEquals("大眼", items.getJSONObject(6).getString("name"));
        assertEquals(66, items.getJSONObject(6).getInt("value"));
        assertEquals(30, items.getJSONObject(1).getInt("value"));
    }
}
