// Stand-in for the beauty SDK's handle, which the media engine hands out; the app only passes it on.
package sdk.beauty;

public class BeautyManager {
}
