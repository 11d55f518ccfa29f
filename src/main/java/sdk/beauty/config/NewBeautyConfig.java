package sdk.beauty.config;

/**
 * The new beauty's gear, 0 (none) to 4; it is also the index of the gear's radio button.
 */
public class NewBeautyConfig extends BeautyTabPage {
    public int gear;
}
