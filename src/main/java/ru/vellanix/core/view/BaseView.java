package ru.vellanix.core.view;

import ru.vellanix.core.presenter.BasePresenter;
import ru.vellanix.core.presenter.PresenterHolder;

/**
 * A view of the MVP pair; it holds its presenter of type P.
 */
public interface BaseView<P extends BasePresenter> extends PresenterHolder<P> {
}
