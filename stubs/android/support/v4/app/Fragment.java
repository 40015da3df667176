// Stands in for the Android support library's android.support.v4.app.Fragment (not served here):
// Glide 3's Glide.with(..) overloads name it, and javac must see the type to pick an overload.
// No app code uses it.
package android.support.v4.app;

public class Fragment {
}
