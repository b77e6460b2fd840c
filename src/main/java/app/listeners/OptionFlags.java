package app.listeners;

/**
 * All four flags start false until they are set explicitly.
 */
public final class OptionFlags {
    public boolean optionA;
    public boolean optionB;
    public boolean optionC;
    public boolean optionD;
}
