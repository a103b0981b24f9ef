package presenter;

/** A presenter provider; subclasses give the presenter. */
public abstract class BasePresenterProvider implements PresenterProvider {
}
