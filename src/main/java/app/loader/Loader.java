package app.loader;

// A view that shows that something is loading (RingIndicatorView).
public interface Loader {
}
