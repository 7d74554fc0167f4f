/*
 * Tests an Android view with two separate predicates, one to accept it and one to reject it.
 */
package callback2;

import android.view.View;

public interface ViewFilter {
    boolean acceptView(final View v);

    boolean rejectView(final View v);
}
