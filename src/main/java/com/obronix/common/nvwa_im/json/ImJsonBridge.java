/*
 * Reads JSON into generic types and turns any model into a Map asynchronously, both through the
 * shared NwGson parser and one shared instance. The map conversion serializes the model to JSON
 * and parses it back as a HashMap on a single worker thread. It then hands the map to the caller's
 * callback on the Android main thread.
 */
package com.obronix.common.nvwa_im.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@SuppressWarnings("unchecked")
public class ImJsonBridge {

    /**
     * create() builds the one instance that getInstance hands out through this holder.
     */
    private static Singleton<ImJsonBridge> instance = new Singleton<ImJsonBridge>() {
        @Override
        protected ImJsonBridge create() {
            return new ImJsonBridge();
        }
    };

    private Gson gson = NwGson.get();

    /**
     * One background thread, so the maps reach their callbacks in the order they were asked for
     * (a message's sending event before its result).
     */
    private static final Scheduler BACKGROUND = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
        // A daemon thread never keeps the process from exiting, and the name identifies this
        // worker in thread dumps.
        Thread thread = new Thread(runnable, "im-json");
        thread.setDaemon(true);
        return thread;
    }));

    private ImJsonBridge() {

    }

    public static ImJsonBridge getInstance() {
        return instance.get();
    }

    /**
     * The TypeToken carries the full generic type, so a TypeToken<List<Foo>> yields Foo elements
     * instead of untyped maps.
     */
    public <T> T fromJson(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }

    /**
     * Converts the model to a map in the background and delivers it to the callback.
     */
    public void convertToMap(final Object model, rx.functions.Action1<Map> callback) {
        rx.Observable.just((Object) model)
                .map(new Func1<Object, Map>() {
                    @Override
                    public HashMap call(Object o) {
                        // Uses the captured model, which is the same object the Observable emits
                        // as o.
                        String json = gson.toJson(model);
                        return gson.fromJson(json, HashMap.class);
                    }
                })
                .subscribeOn(BACKGROUND)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, and the callback then never runs, so the
                        // caller gets no map at all.
                        IKLog.e("NvwaImPlugin", throwable);
                    }
                });
    }

}
