package presenter;

/** Gives a hybrid screen its page presenter. */
public interface PresenterProvider {
    PagePresenter createPagePresenter();
}
