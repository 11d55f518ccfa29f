/*
 * Drives the custom page of beauty 2.0: a list of named items for one gear, a value bar and a bar
 * showing the item's preset. setGear loads that gear's AdvancedLevelConfig from the controller,
 * fills the list from the itemsForGear presets and reselects the stored item. Dragging the value
 * bar stores the value under the selected item's name in that level config and applies it to
 * VideoManager through applyItemValue. Releasing the bar reports a click and, for a nonzero
 * controller gear, has the controller apply the whole level. setAdvancedTabListener and setGear
 * must run before items are tapped or the bar moves, since listener and the level config are used
 * without null checks.
 */
package torviNor.beauty.ui.nb2;

import android.content.Context;
import android.text.TextUtils;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import torviNor.beauty.track.TrackBeautyClick;
import torviNor.beauty.ui.BaseTab;
import torviNor.beauty.ui.BeautyItemAdapter;
import torviNor.beauty.ui.BeautyItemListAdapter;

import sdk.beauty.BeautyController;
import sdk.beauty.config.AdvancedConfig;
import sdk.beauty.config.AdvancedLevelConfig;
import sdk.beauty.config.BeautyItem;
import sdk.beauty.config.BeautyTabPage;

import com.quavatro.meelivevideo.R;
import com.quavatro.meelivevideo.VideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedTab20 extends BaseTab implements SeekBar.OnSeekBarChangeListener, BeautyItemAdapter.ItemListener {

    public interface Collapsible {
        /**
         * Receives true when an item other than 预设 is shown with its bars, and false after 预设
         * resets them.
         */
        void onAdvancedShown(boolean isShow);
    }

    private Collapsible listener;
    /**
     * Holds the selected item name and the per-name custom values; null until setGear has loaded
     * it with a controller present.
     */
    private AdvancedLevelConfig levelConfig;

    private SeekBar valueBar;
    /**
     * Shows the selected item's preset; it gets no listener, so only valueBar changes values.
     */
    private SeekBar defaultBar;
    private BeautyItemAdapter adapter;

    /**
     * Becomes true once applyItems has run; reportClick sends nothing before that.
     */
    private boolean ready = false;
    /**
     * The gear passed to setGear; it picks the preset list for resets and reports.
     */
    private int gear;

    public AdvancedTab20(Context context) {
        super(context);
        setContentView(R.layout.beauty_tab_advanced);
        adapter = new BeautyItemListAdapter(this);
        ((RecyclerView) findViewById(R.id.beauty_items)).setAdapter(adapter);
        valueBar = findViewById(R.id.beauty_value_bar);
        defaultBar = findViewById(R.id.beauty_preset_bar);
        valueBar.setOnSeekBarChangeListener(this);
    }

    /**
     * A tap selects the item and shows its bars; "预设" drops the gear's custom values, pushes its
     * presets and closes the bars.
     */
    @Override
    public void onItemSelected(int position, BeautyItem item) {
        getAdvancedConfig20().selected = item.name;
        if ("预设".equals(item.name)) {
            // With the custom values cleared, getValueOrDefault falls back to the presets for
            // every item.
            getAdvancedConfig20().values.clear();
            // Sends every preset to the engine; 预设 itself has value 0 and matches no case in
            // applyItemValue, so it changes nothing.
            for (BeautyItem preset : itemsForGear(gear)) {
                applyItemValue(videoManager, preset.name, preset.value);
            }
            listener.onAdvancedShown(false);
        }
        // For 预设 this only highlights the reset item and leaves the bars as they are.
        applyItems();
    }

    private BeautyTabPage loadLevel(int lvl) {
        // Caches the result in levelConfig as well as returning it; null without a controller.
        return levelConfig = liveConfig == null ? null : liveConfig.getAdvancedLevel(lvl);
    }

    /**
     * Builds eleven items in a fixed order with 预设 first and a value of 0, for gears 0..4. Any
     * other gear leaves the map empty, so unboxing the missing values throws a
     * NullPointerException.
     */
    public static List<BeautyItem> itemsForGear(int gear) {
        List<BeautyItem> items = new ArrayList<>();
        Map<String, Integer> defaultValues = new HashMap<>();

        switch (gear) {
            case 0:
                defaultValues.put("美白", 0);
                defaultValues.put("磨皮", 0);
                defaultValues.put("瘦脸", 0);
                defaultValues.put("大眼", 0);
                defaultValues.put("小脸", 0);
                defaultValues.put("窄脸", 0);
                defaultValues.put("瘦鼻", 0);
                // 嘴形, 下巴 and 发际线 are 50 in every gear; the other seven are 0 in gear 0 and rise
                // with the gear, so 美白 goes 0, 15, 30, 50, 80 across gears 0..4.
                defaultValues.put("嘴形", 50);
                defaultValues.put("下巴", 50);
                defaultValues.put("发际线", 50);
                break;
            case 1:
                defaultValues.put("美白", 15);
                defaultValues.put("磨皮", 15);
                defaultValues.put("瘦脸", 15);
                defaultValues.put("大眼", 30);
                defaultValues.put("小脸", 0);
                defaultValues.put("窄脸", 0);
                defaultValues.put("瘦鼻", 10);
                defaultValues.put("嘴形", 50);
                defaultValues.put("下巴", 50);
                defaultValues.put("发际线", 50);
                break;
            case 2:
                defaultValues.put("美白", 30);
                defaultValues.put("磨皮", 30);
                defaultValues.put("瘦脸", 40);
                defaultValues.put("大眼", 40);
                defaultValues.put("小脸", 0);
                defaultValues.put("窄脸", 10);
                defaultValues.put("瘦鼻", 25);
                defaultValues.put("嘴形", 50);
                defaultValues.put("下巴", 50);
                defaultValues.put("发际线", 50);
                break;
            case 3:
                defaultValues.put("美白", 50);
                defaultValues.put("磨皮", 50);
                defaultValues.put("瘦脸", 50);
                defaultValues.put("大眼", 50);
                defaultValues.put("小脸", 20);
                defaultValues.put("窄脸", 20);
                defaultValues.put("瘦鼻", 30);
                defaultValues.put("嘴形", 50);
                defaultValues.put("下巴", 50);
                defaultValues.put("发际线", 50);
                break;
            case 4:
                defaultValues.put("美白", 80);
                defaultValues.put("磨皮", 65);
                defaultValues.put("瘦脸", 70);
                defaultValues.put("大眼", 60);
                defaultValues.put("小脸", 30);
                defaultValues.put("窄脸", 30);
                defaultValues.put("瘦鼻", 50);
                defaultValues.put("嘴形", 50);
                defaultValues.put("下巴", 50);
                defaultValues.put("发际线", 50);
                break;
        }

        items.add(createItem("预设", R.drawable.beauty_custom_reset, 0, 0, ""));
        items.add(createItem("美白", R.drawable.beauty_custom_white, defaultValues.get("美白"), 0, "white_face"));
        items.add(createItem("磨皮", R.drawable.beauty_custom_skin_grinding, defaultValues.get("磨皮"), 0, "smooth_face"));
        items.add(createItem("瘦脸", R.drawable.beauty_custom_face_lift, defaultValues.get("瘦脸"), 0, "skin_face"));
        items.add(createItem("小脸", R.drawable.beauty_custom_little_face, defaultValues.get("小脸"), 0, "small_face"));
        items.add(createItem("窄脸", R.drawable.beauty_custom_narrow_face, defaultValues.get("窄脸"), 0, "zhailian"));
        items.add(createItem("大眼", R.drawable.beauty_custom_eye, defaultValues.get("大眼"), 0, "big_eye"));
        items.add(createItem("瘦鼻", R.drawable.beauty_custom_nose, defaultValues.get("瘦鼻"), 0, "thin_nose"));
        items.add(createItem("嘴形", R.drawable.beauty_custom_lips, defaultValues.get("嘴形"), 50, "mouth_shape"));
        items.add(createItem("下巴", R.drawable.beauty_custom_chin, defaultValues.get("下巴"), 50, "chin"));
        items.add(createItem("发际线", R.drawable.beauty_custom_forehead, defaultValues.get("发际线"), 50, "hair_line"));
        return items;
    }

    /**
     * The controller's gear must be 0..4, the same range as itemsForGear.
     */
    public static List<BeautyItem> itemsFor(BeautyController controller) {
        return itemsForGear(controller.getBeautyConfig().gear);
    }

    private static BeautyItem createItem(String name, int icon, int value, int defaultValue, String key) {
        BeautyItem item = new BeautyItem();
        item.name = name;
        item.value = value;
        return item;
    }

    public static void applyItemValue(VideoManager videoManager, String beautyItem, int progress) {
        // Null manager or name returns at once; names with no case, 预设 among them, do nothing.
        if (videoManager == null || beautyItem == null)
            return;

        // Progress 0..100 becomes 0..1, so 40 sends 0.4; the eight reshape items map to reshape
        // indexes 0..7.
        switch (beautyItem) {
            case "美白":
                videoManager.setBeautyWhite20(progress * 1.0f / 100);
                break;
            case "磨皮":
                videoManager.setBeautySmooth20(progress * 1.0f / 100);
                break;
            case "瘦脸":
                videoManager.setBeautyReshape20(0, progress * 1.0f / 100);
                break;
            case "大眼":
                videoManager.setBeautyReshape20(1, progress * 1.0f / 100);
                break;
            case "发际线":
                videoManager.setBeautyReshape20(2, progress * 1.0f / 100);
                break;
            case "瘦鼻":
                videoManager.setBeautyReshape20(3, progress * 1.0f / 100);
                break;
            case "嘴形":
                videoManager.setBeautyReshape20(4, progress * 1.0f / 100);
                break;
            case "小脸":
                videoManager.setBeautyReshape20(5, progress * 1.0f / 100);
                break;
            case "下巴":
                videoManager.setBeautyReshape20(6, progress * 1.0f / 100);
                break;
            case "窄脸":
                videoManager.setBeautyReshape20(7, progress * 1.0f / 100);
                break;
        }
    }

    private void applyItems() {
        // Walks every adapter item and highlights the one matching the stored selection.
        if (adapter != null) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                BeautyItem item = adapter.getItem(i);
                // An empty selection or 预设 highlights only the reset item and opens no bars.
                if ((TextUtils.isEmpty(getAdvancedConfig20().selected) || "预设".equals(getAdvancedConfig20().selected)) && "预设".equals(item.name)) {
                    adapter.selectItem(i);
                } else if (item.name.equals(getAdvancedConfig20().selected)) {
                    adapter.selectItem(i);
                    listener.onAdvancedShown(true);
                    // Uses the stored value when there is one, else the preset: with 大眼 selected
                    // in gear 3 (preset 50) and 62 stored, valueBar shows 62 and defaultBar 50. If
                    // the position changes, setProgress runs onProgressChanged, which writes the
                    // value into the level config and applies it.
                    int progress = getValueOrDefault(item.name, item.value);
                    valueBar.setProgress(progress);
                    defaultBar.setProgress(item.value);
                }
            }
        }

        ready = true;
    }

    private AdvancedLevelConfig getAdvancedConfig20() {
        return levelConfig;
    }

    public int getValueOrDefault(String itemKey, int defaultValue) {
        // Looks the name up in the current level config's values; a missing entry yields the given
        // default.
        Integer value = getAdvancedConfig20().values.get(itemKey);
        return value == null ? defaultValue : value;
    }

    @Override
    public BeautyTabPage init() {
        // Null until the controller is attached.
        return liveConfig == null ? null : liveConfig.getAdvancedConfig();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
        // Keeps the highlighted item's displayed value in step with the bar.
        if (adapter != null)
            adapter.setItemValue(pos);

        // Values are stored only when an item is selected, keyed by its name.
        if (!TextUtils.isEmpty(getAdvancedConfig20().selected))
            getAdvancedConfig20().values.put(getAdvancedConfig20().selected, pos);

        // With no selection or 预设 selected, applyItemValue sends nothing.
        applyItemValue(videoManager, getAdvancedConfig20().selected, pos);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        reportClick(getAdvancedConfig20().selected);

        if (liveConfig != null) {
            // Reads the controller's current gear, not the gear field; gear 0 skips applying the
            // level.
            int gear = liveConfig.getBeautyConfig().gear;
            if (gear != 0)
                applyLevel(gear);
        }
    }

    public void setAdvancedTabListener(Collapsible listener) {
        this.listener = listener;
    }

    public void setGear(int gear) {
        this.gear = gear;
        // The level config must be loaded and the list replaced before applyItems, which reads
        // both.
        loadLevel(gear);
        adapter.setItems(itemsForGear(gear));
        applyItems();
    }

    @Override
    public AdvancedConfig getConfig() {
        return (AdvancedConfig) super.getConfig();
    }

    private void reportClick(String select) {
        // Requires the tab to be shown (paused) and applyItems to have run.
        if (paused && ready) {
            TrackBeautyClick event = new TrackBeautyClick();
            event.live_id = liveId;
            event.type = "newbeauty";
            event.living = living ? "living" : "pre";
            JSONObject paraJs = new JSONObject();
            try {
                JSONObject tmp = new JSONObject();
                tmp.put("select", select);
                JSONArray paraItems = new JSONArray();
                // Lists all eleven items of the gear, 预设 included, each with its stored value or
                // its preset.
                for (BeautyItem item : itemsForGear(gear)) {
                    int value = getValueOrDefault(item.name, item.value);
                    JSONObject i = new JSONObject();
                    i.put("name", item.name);
                    i.put("value", value);
                    paraItems.put(i);
                }

                tmp.put("para", paraItems);

                paraJs.put("newbeauty", tmp);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            event.para = paraJs.toString();
            tracker.getBeautyState().track(event);
        }
    }

    // 立即应用所有档位值
    protected void applyLevel(int lvl) {
        // Hands the current level config and the gear to the controller; does nothing without one.
        if (liveConfig != null)
            liveConfig.applyAdvancedLevel(getAdvancedConfig20(), lvl);
    }
}
