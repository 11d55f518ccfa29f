// Stand-in for Flutter's Android embedding: an empty Application base class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
