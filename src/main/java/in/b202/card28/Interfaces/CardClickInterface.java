/*
 * Callback receiving the clicked view and returning a boolean result.
 */
package in.b202.card28.Interfaces;

import android.view.View;

public interface CardClickInterface {
    boolean cardClicked(View view);
}
