package app.listener;

/**
 * Listener a view holder may be given for its views; no section passes one.
 */
public interface ViewListener {
}
