package ru.vellanix.apps.ultima.widget.multiinset;

/**
 * Layout params of a child that say which sides of the system window insets it receives.
 */
public interface InsetLayoutParams {

    boolean isBottomInsetEnabled();

    boolean isLeftInsetEnabled();

    boolean isRightInsetEnabled();

    boolean isTopInsetEnabled();

    void setInsetsEnabled(boolean leftInsetEnabled, boolean topInsetEnabled, boolean rightInsetEnabled, boolean bottomInsetEnabled);
}
