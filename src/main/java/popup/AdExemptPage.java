package popup;

import android.content.Context;

import app.dispatch.Dispatcher;

/**
 * A page over which App never shows the return ad. A push link that arrives while such a page is
 * alive is opened through it.
 */
public interface AdExemptPage {
    default void openLink(String link) {
        Dispatcher.dispatchWithContext(link, (Context) this);
    }
}
