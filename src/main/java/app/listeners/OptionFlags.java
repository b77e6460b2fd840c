/*
 * Plain mutable flags; all four start false and are set directly.
 */
package app.listeners;

public final class OptionFlags {
    public boolean answerChanged;
    public boolean isMediaChanged;
    public boolean isTextChanged;
    public boolean isModified;
}
