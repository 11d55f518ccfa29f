package sdk.beauty.config;

/**
 * One entry of a beauty or filter list: its name and its preset value (0..100).
 */
public class BeautyItem {
    public String name;
    public int value;
}
