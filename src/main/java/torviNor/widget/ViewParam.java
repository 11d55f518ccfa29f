package torviNor.widget;

/**
 * What a page view was opened with; IngKeeBaseView keeps one from its construction on.
 */
public class ViewParam {
}
