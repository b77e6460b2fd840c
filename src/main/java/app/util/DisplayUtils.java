package app.util;

/** The CRM SDK's display sizes: the default big-picture height, in dp. */
public final class DisplayUtils {
    private DisplayUtils() {}

    public static final int defaultSize = 192;
}
