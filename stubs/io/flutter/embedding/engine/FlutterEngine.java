// Stand-in for the Flutter engine (host program): no Dart runs; it holds the messenger and
// attaches plugins, as the real engine's plugin registry does.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        plugins = new Plugins(context.getApplicationContext());
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    public class Plugins {
        private final Context applicationContext;
        private final List<FlutterPlugin> added = new ArrayList<>();
        private ActivityPluginBinding activityBinding;

        Plugins(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        /**
         * Adds a plugin again even when one of its class is already added, unlike Flutter's
         * registry, which logs and skips such a duplicate.
         */
        public void add(FlutterPlugin plugin) {
            added.add(plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(applicationContext, messenger));
            if (activityBinding != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }

        /**
         * Never detaches plugins from an earlier activity first, unlike Flutter's registry.
         */
        public void attachToActivity(Activity activity) {
            activityBinding = new ActivityPluginBinding(activity);
            for (FlutterPlugin plugin : added) {
                if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }
}
