package sdk.beauty.config;

/**
 * The settings one beauty tab shows and edits: what its init() loads from the controller.
 */
public abstract class BeautyTabPage {
}
