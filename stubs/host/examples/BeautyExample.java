// The beauty panel as its caller uses it (nothing in the app opens it), run like the start:
//   mvn -q test -Dtest=BeautyExample
// It boots the app, opens a camera preview through the stream plugin, opens BeautyPopup over
// MainActivity on that publisher and plays the user: gears, custom bars, the beauty 1.0 / 2.0
// switch, the filter and classic pages, the tip bubbles; the engine's values are printed and the
// tracked clicks reach the backend. One harmless mistake: a bar moved before an item is chosen.
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.meelivevideo.R;
import com.quavatro.meelivevideo.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import sdk.beauty.BeautyController;
import standin.AnalyticsBackend;
import standin.DartSide;
import standin.Hosts;
import torviNor.beauty.ui.BeautyItemAdapter;
import torviNor.beauty.ui.BeautyPopup;
import torviNor.beauty.ui.FilterTab;
import torviNor.beauty.ui.OldBeautyTab;
import torviNor.beauty.ui.nb2.NewBeautyTab20;

@RunWith(RobolectricTestRunner.class)
public class BeautyExample {

    private VideoManager engine;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private static void choose(View tab, int listId, String name) {
        RecyclerView list = tab.findViewById(listId);
        BeautyItemAdapter adapter = (BeautyItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).name.equals(name)) {
                list.scrollToPosition(i);
                idle();
                tap(list.findViewHolderForAdapterPosition(i).itemView);
            }
        }
    }

    /**
     * The drag is not a finger's: the listener gets start and stop tracking directly, and
     * setProgress between them reaches onProgressChanged with fromUser false, where a real drag on
     * the bar reports true.
     */
    private static void drag(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    private void print(String what) {
        System.out.printf("%s%n  engine: beauty 2.0 %s: white %.2f smooth %.2f big eye %.2f | 1.0 white %.2f smooth %.2f"
                        + " face %.2f | filter %.2f | beauty on %s%n", what, engine.isBeauty20Enabled(),
                engine.getBeautyWhite20(), engine.getBeautySmooth20(), engine.getBeautyReshape20(1),
                engine.getParamBeauty(2), engine.getParamBeauty(1), engine.getParamFaceReshape(0),
                engine.getParamBeauty(0), engine.isBeautyEnabled());
    }

    private static String tipTitle() {
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return tip.isShowing() ? ((TextView) tip.getContentView().findViewById(R.id.tv_tip_title)).getText().toString() : "(closed)";
    }

    @Test
    public void run() throws Exception {
        Hosts hosts = Hosts.start();
        Activity activity = Hosts.launch();
        DartSide.call("inke_data_analytics", "init", Map.of("uploadUrl", hosts.backend.getBase() + "/api/data_analytics/upload", "needUpload", true));
        DartSide.call("plugins.inke.cn/stream_plugin", "initSdk", Map.of("appName", "xiangqian"));
        Object pusher = DartSide.call("plugins.inke.cn/stream_plugin", "createPusher", Map.of("width", 360.0, "height", 640.0)).value;
        DartSide.call("plugins.inke.cn/stream_plugin", "startPreview", Map.of("id", ((Number) ((Map<?, ?>) pusher).get("id")).intValue(), "stream", "rtmp://push.example.test/live/1"));
        List<VideoManager> publishers = VideoManager.live();
        engine = publishers.get(publishers.size() - 1);
        System.out.println("camera previewing: " + engine.isPreviewing());

        BeautyController controller = new BeautyController(engine);
        BeautyPopup popup = new BeautyPopup(activity, engine, controller);
        popup.setLive("live-1", false);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        idle();
        View root = popup.getContentView();
        RadioGroup titles = root.findViewById(R.id.beauty_titles);
        print("panel open, page " + ((TextView) titles.findViewById(titles.getCheckedRadioButtonId())).getText());

        NewBeautyTab20 tab20 = find(root, NewBeautyTab20.class);
        drag(tab20.findViewById(R.id.beauty_value_bar), 90);
        System.out.println("bar moved before an item is chosen: values kept " + controller.getAdvancedLevel(0).values);
        tap(((RadioGroup) tab20.findViewById(R.id.beauty_gears)).getChildAt(3));
        print("gear 3");
        choose(tab20, R.id.beauty_items, "大眼");
        drag(tab20.findViewById(R.id.beauty_value_bar), 75);
        print("custom 大眼 -> 75, gear 3 now holds " + controller.getAdvancedLevel(3).values);
        tap(root.findViewById(R.id.beauty_mode_switch));
        print("switched to the new beauty (1.0)");
        tap(root.findViewById(R.id.beauty_mode_switch));
        print("back to beauty 2.0");

        tap(titles.getChildAt(1));
        FilterTab filter = find(root, FilterTab.class);
        choose(filter, R.id.beauty_filters, "暖阳");
        drag(filter.findViewById(R.id.beauty_filter_bar), 40);
        print("filter page: 暖阳 -> 40");

        tap(titles.getChildAt(2));
        tap(find(root, OldBeautyTab.class).findViewById(R.id.beauty_level_high));
        print("classic page: level 高");

        popup.call(true);
        idle();
        System.out.println("tip: " + tipTitle());
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tip_next));
        System.out.println("next -> tip: " + tipTitle() + " (page " + (titles.indexOfChild(titles.findViewById(titles.getCheckedRadioButtonId())) + 1) + ")");
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tip_jump));
        System.out.println("jump -> tip: " + tipTitle());

        DartSide.waitFor(() -> AnalyticsBackend.posts.size() > 0);
        popup.dismiss();
        hosts.stop();
    }
}
