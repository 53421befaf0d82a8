package lib.page.notice.builder;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.exam.myvids.R;

/**
 * Builds the notice shown over the login pages: what logging in gives the app and what it keeps.
 * prepare() reads the texts, build() makes the dialog, which the caller shows.
 */
public class NoticeBuilder {

    private Activity activity;

    private String title;

    private String message;

    public NoticeBuilder(Activity activity) {
        this.activity = activity;
    }

    public NoticeBuilder prepare() {
        title = activity.getString(R.string.notice_login_title);
        message = activity.getString(R.string.notice_login_message);
        return this;
    }

    public AlertDialog build() {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.notice_login_positive), null)
                .create();
    }
}
