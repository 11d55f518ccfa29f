/*
 * Drives the legacy beauty page, with a five-button level group (off, then levels 0..3) and white,
 * smooth, eye and face bars. Choosing a level writes that level's preset values into the bars and
 * the BeautyConfig. Moving a bar applies it to VideoManager at once, as one combined
 * setBeautyParam call while isZegoSending is true or through per-parameter setters otherwise.
 * Releasing a bar reports a click and pushes the config to the BeautyController. attach must run
 * first, since it supplies the controller and VideoManager through BaseTab and restores the stored
 * state before click reporting is switched on.
 */
package torviNor.beauty.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import torviNor.beauty.track.TrackBeautyClick;

import sdk.beauty.BeautyController;
import sdk.beauty.config.BeautyConfig;
import sdk.beauty.config.BeautyTabPage;

import com.quavatro.meelivevideo.R;
import com.quavatro.meelivevideo.VideoManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OldBeautyTab extends BaseTab implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {


    private RadioButton offRadio;
    private RadioButton lowRadio;
    private RadioButton midRadio;
    private RadioButton highRadio;
    private RadioButton maxRadio;

    /**
     * Hidden while the level is off and shown for levels 0..3.
     */
    private ViewGroup levelPanel;
    private SeekBar whiteSeekBar;
    private SeekBar smoothSeekBar;
    /**
     * Shown only for levels 0..3 when faceReshapeEnabled is true, and hidden when the level is
     * off.
     */
    private ViewGroup reshapePanel;
    private SeekBar eyeSeekBar;
    private SeekBar faceSeekBar;

    /**
     * Stays false until attach has restored the stored state, so the radio and bar changes made by
     * that restore are not reported.
     */
    private boolean trackingEnabled = false;
    /**
     * Set in attach from VideoManager; gates the reshape panel and every applyStBeauty call.
     */
    private boolean faceReshapeEnabled = false;

    public OldBeautyTab(Context context) {
        super(context);
        setContentView(R.layout.beauty_tab_old);
        ((RadioGroup) findViewById(R.id.beauty_levels)).setOnCheckedChangeListener(this);
        offRadio = findViewById(R.id.beauty_level_off);
        lowRadio = findViewById(R.id.beauty_level_low);
        midRadio = findViewById(R.id.beauty_level_mid);
        highRadio = findViewById(R.id.beauty_level_high);
        maxRadio = findViewById(R.id.beauty_level_max);
        levelPanel = findViewById(R.id.beauty_level_panel);
        whiteSeekBar = findViewById(R.id.beauty_white_bar);
        smoothSeekBar = findViewById(R.id.beauty_smooth_bar);
        reshapePanel = findViewById(R.id.beauty_reshape_panel);
        eyeSeekBar = findViewById(R.id.beauty_eye_bar);
        faceSeekBar = findViewById(R.id.beauty_face_bar);
        // All four bars share this tab as listener; the callbacks tell them apart by identity.
        for (SeekBar bar : new SeekBar[]{whiteSeekBar, smoothSeekBar, eyeSeekBar, faceSeekBar}) {
            bar.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Face reshape (eye and face bars) needs the engine's reshape feature. Shows the level and
     * bars stored before; tracking starts after that.
     */
    @Override
    public void attach(BeautyController liveConfig, BeautyPopup tracker, VideoManager videoManager) {
        super.attach(liveConfig, tracker, videoManager);
        faceReshapeEnabled = videoManager.isSupport(4);
        BeautyConfig config = getConfig();
        // Read into locals first because checking the radio and each setProgress below can run
        // listeners that rewrite config fields; setting the eye bar, for example, stores the face
        // bar's not-yet-restored progress into config.face.
        int white = config.white, smooth = config.smooth, eye = config.eye, face = config.face;
        RadioButton[] radios = {offRadio, lowRadio, midRadio, highRadio, maxRadio};
        // Level -1..3 maps to index 0..4, so level 1 checks midRadio. If this fires
        // onCheckedChanged, config.level already equals the new level, so setBeautyLevel keeps the
        // stored values instead of loading presets, and with trackingEnabled still false nothing
        // is reported.
        radios[config.level + 1].setChecked(true);
        whiteSeekBar.setProgress(white);
        smoothSeekBar.setProgress(smooth);
        eyeSeekBar.setProgress(eye);
        faceSeekBar.setProgress(face);
        trackingEnabled = true;
    }

    /**
     * Reports only when both paused (the tab is the one shown) and trackingEnabled are true. The
     * level is sent 1-based, so off (-1) reports 0 and level 3 reports 4. If a JSONException occurs, whatever was built so
     * far is still sent.
     */
    private void reportBeautyClick(String select) {
        if (paused && trackingEnabled) {
            TrackBeautyClick event = new TrackBeautyClick();
            event.live_id = liveId;
            event.type = "beauty";
            event.living = living ? "living" : "pre";
            JSONObject paraJs = new JSONObject();
            try {
                JSONObject tmp = new JSONObject();
                tmp.put("level", getConfig().level + 1);
                tmp.put("select", select);
                JSONArray paraItems = new JSONArray();
                JSONObject i = new JSONObject();
                // The para array always lists all four bars in this fixed order with their current
                // progress, whichever one was touched.
                i.put("name", "白皙");
                i.put("value", whiteSeekBar.getProgress());
                paraItems.put(i);
                i = new JSONObject();
                i.put("name", "磨皮");
                i.put("value", smoothSeekBar.getProgress());
                paraItems.put(i);
                i = new JSONObject();
                i.put("name", "大眼");
                i.put("value", eyeSeekBar.getProgress());
                paraItems.put(i);
                i = new JSONObject();
                i.put("name", "瘦脸");
                i.put("value", faceSeekBar.getProgress());
                paraItems.put(i);

                tmp.put("para", paraItems);
                paraJs.put("beauty", tmp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            event.para = paraJs.toString();

            tracker.getBeautyState().track(event);
        }
    }

    /**
     * Indexed by level 0..3; level -1 (off) never reaches them because every caller checks level >
     * -1 first.
     */
    public static final int[] whiteLevels = {10, 46, 74, 86};
    public static final int[] smoothLevels = {40, 50, 60, 66};
    public static final int[] toneLevels = {20, 52, 64, 100};
    public static final int[] sharpenLevels = {16, 16, 23, 40};

    /**
     * Indexed the same way as the tables above: levels 0..3 take the new beauty's face and eye
     * presets of gears 1..4.
     */
    int[] faceLevels = {15, 40, 50, 70};
    int[] eyeLevels = {30, 40, 50, 60};

    // 改变美颜参数大小值。
    private void applyWhiteLevel(int value) {
        BeautyConfig config = getConfig();
        boolean sending = videoManager.isZegoSending();
        int level = config.level;
        // Levels 0..3: while sending, all four params go out together with the level's presets for
        // smooth, tone and sharpen, so level 2 and value 80 send (60, 64, 80, 23); otherwise only
        // parameter 2 is set, 80 becoming 0.8. Either way the value is stored and beauty is
        // enabled.
        if (level > -1) {
            if (sending)
                applyBeautyParams(smoothLevels[level], toneLevels[level], value, sharpenLevels[level]);
            else
                videoManager.setParamBeauty(2, value * 1.0f / 100);

            config.white = value;
            videoManager.enableBeauty(true);
        } else {
            // Off: while sending, the value is kept and sent with the other three at 0; otherwise
            // config.white and the engine value are forced to 0 whatever the bar shows.
            if (sending)  {
                config.white = value;
                applyBeautyParams(0, 0, value, 0);
            } else  {
                config.white = 0;
                videoManager.setParamBeauty(2, 0.0f);
            }
        }
    }

    /**
     * Both bars are read every time, so moving either one re-sends eye and face together: while
     * sending through applyStBeauty with eye first, otherwise as reshape parameters 1 (eye) and 0
     * (face), each progress divided by 100.
     */
    private void applyFaceReshapeProgress() {
        if (videoManager.isZegoSending()) {
            applyStBeauty(eyeSeekBar.getProgress() * 1.0f / 100, faceSeekBar.getProgress() * 1.0f / 100);
        } else {
            videoManager.setParamFaceReshape(1, eyeSeekBar.getProgress() * 1.0f / 100);
            videoManager.setParamFaceReshape(0, faceSeekBar.getProgress() * 1.0f / 100);
        }

        BeautyConfig config = getConfig();
        config.eye = eyeSeekBar.getProgress();
        config.face = faceSeekBar.getProgress();
    }


    private void applySmoothLevel(int value) {
        BeautyConfig config = getConfig();
        boolean sending = videoManager.isZegoSending();
        int level = config.level;
        // Same pattern as applyWhiteLevel with the slots swapped: while sending, the bar value
        // fills the smooth slot and the level's white preset fills the white slot, so level 0 and
        // value 55 send (55, 20, 10, 16); otherwise only parameter 1 is set.
        if (level > -1) {
            if (sending)
                applyBeautyParams(value, toneLevels[level], whiteLevels[level], sharpenLevels[level]);
            else
                videoManager.setParamBeauty(1, value * 1.0f / 100);

            config.smooth = value;
            videoManager.enableBeauty(true);
        } else {
            // Off: while sending, the value is kept and sent alone; otherwise the config and the
            // engine value are forced to 0.
            if (sending) {
                config.smooth = value;
                applyBeautyParams(value, 0, 0, 0);
            } else {
                config.smooth = 0;
                videoManager.setParamBeauty(1, 0.0f);
            }
        }
    }

    private void applyBeautyParams(int smooth, int tone, int white, int sharp) {
        videoManager.setBeautyParam(smooth, tone, white, sharp);
    }

    private void applyStBeauty(float red, float yellow) {
        // Does nothing unless faceReshapeEnabled is true; the third argument is always 0.
        if (faceReshapeEnabled)
            videoManager.setSTBeauty(red, yellow, 0.0f);
    }

    // 设置美颜档位，修改该档位的默认值。
    private void setBeautyLevel(int newLevel) {
        int preLevel = getConfig().level;
        // The level is stored before the null check, so without a VideoManager only config.level
        // changes and nothing is pushed.
        getConfig().level = newLevel;

        if (videoManager == null)
            return;

        if (newLevel > -1) {
            levelPanel.setVisibility(View.VISIBLE);
            if (faceReshapeEnabled)
                reshapePanel.setVisibility(View.VISIBLE);

            // Presets load only on a real change, so picking the current level again keeps the
            // user's bar values.
            if (preLevel != newLevel) {
                // Each setProgress can run onProgressChanged and apply the value to the engine;
                // the config writes come afterwards because those callbacks rewrite config fields
                // from bars that are not yet updated.
                whiteSeekBar.setProgress(whiteLevels[newLevel]);
                smoothSeekBar.setProgress(smoothLevels[newLevel]);
                eyeSeekBar.setProgress(eyeLevels[newLevel]);
                faceSeekBar.setProgress(faceLevels[newLevel]);

                BeautyConfig config = getConfig();
                config.white = whiteLevels[newLevel];
                config.smooth = smoothLevels[newLevel];
                config.eye = eyeLevels[newLevel];
                config.face = faceLevels[newLevel];
            }
        } else {
            // Off zeroes the bars, hides both panels, sets both reshape parameters to 0 directly
            // whether or not sending, and clears the four config values.
            whiteSeekBar.setProgress(0);
            smoothSeekBar.setProgress(0);
            eyeSeekBar.setProgress(0);
            faceSeekBar.setProgress(0);

            levelPanel.setVisibility(View.GONE);
            reshapePanel.setVisibility(View.GONE);

            videoManager.setParamFaceReshape(1, 0.0f);
            videoManager.setParamFaceReshape(0, 0.0f);

            BeautyConfig config = getConfig();
            config.white = 0;
            config.smooth = 0;
            config.eye = 0;
            config.face = 0;
        }

        // Reached on every path past the null check, so each level choice ends up at the
        // controller.
        pushConfig();
    }

    @Override
    public BeautyTabPage init() {
        // Null until attach has supplied the controller.
        return liveConfig == null ? null : liveConfig.getTabPage();
    }

    /**
     * Does nothing without a controller.
     */
    protected void pushConfig() {
        BeautyConfig config = getConfig();
        if (liveConfig != null)
            liveConfig.pushConfig(config);
    }

    // 条目选择后，立即改变美颜效果
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Tracking is turned off while the level is applied and restored only if it was on before,
        // so the level change made inside attach stays unreported.
        boolean enableTracking = trackingEnabled;
        trackingEnabled = false;

        if (id == offRadio.getId())
            setBeautyLevel(-1);
        else if (id == lowRadio.getId())
            setBeautyLevel(0);
        else if (id == midRadio.getId())
            setBeautyLevel(1);
        else if (id == highRadio.getId())
            setBeautyLevel(2);
        else if (id == maxRadio.getId())
            setBeautyLevel(3);

        if (enableTracking)
            trackingEnabled = true;

        // Still gated inside by paused and trackingEnabled.
        reportBeautyClick("level_choose");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == whiteSeekBar) {
            applyWhiteLevel(progress);
        } else if (seekBar == smoothSeekBar) {
            applySmoothLevel(progress);
        } else if (seekBar == eyeSeekBar) {
            // Eye and face share one handler because it reads and sends both bars.
            applyFaceReshapeProgress();
        } else if (seekBar == faceSeekBar) {
            applyFaceReshapeProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each release reports with the bar's name as select and then pushes the config, so only
        // finished drags reach the controller.
        if (seekBar == whiteSeekBar) {
            reportBeautyClick("白皙");
        } else if (seekBar == smoothSeekBar) {
            reportBeautyClick("磨皮");
        } else if (seekBar == eyeSeekBar) {
            reportBeautyClick("大眼");
        } else if (seekBar == faceSeekBar) {
            reportBeautyClick("瘦脸");
        }
        pushConfig();
    }

    @Override
    public BeautyConfig getConfig() {
        // Narrows BaseTab's config; the cast requires the controller to have given this tab a
        // BeautyConfig.
        return (BeautyConfig) super.getConfig();
    }
}
