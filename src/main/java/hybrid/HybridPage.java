package hybrid;

/** A screen or fragment that hosts a hybrid page, for the actions that act on the page. */
public interface HybridPage {
}
