package ru.vellanix.core.router;

/**
 * Base of the screen routers; each app router declares its own navigation actions.
 */
public interface Router {
}
