package platform;

/** The number of CPU cores, for the CRM SDK's thread pools. */
public final class CoreCount {
    private CoreCount() {}

    public static final int value = Runtime.getRuntime().availableProcessors();
}
