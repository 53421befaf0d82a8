/*
 * The Builder's prepare makes an ACTION_SEND plain-text intent with the store link for the running
 * app's package, build pairs it with the activity, and show opens the system chooser. Call prepare
 * before build, since build passes on whatever intent the builder holds at that moment.
 */
package extra.menu.action;

import android.app.Activity;
import android.content.Intent;

/**
 * The drawer's share entry: offers the app's store page to any app that can send text.
 */
public class MenuAction {

    private final Activity activity;
    private final Intent intent;

    private MenuAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void show() {
        // A null chooser title leaves the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static class Builder {

        private final Activity activity;
        private Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder prepare() {
            // Each call replaces the intent, so calling prepare again only rebuilds it.
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            return this;
        }

        public MenuAction build() {
            return new MenuAction(activity, intent);
        }
    }
}
