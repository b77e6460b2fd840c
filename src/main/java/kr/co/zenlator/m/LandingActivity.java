package kr.co.zenlator.m;

import app.log.Logger;

import app.dispatch.Dispatcher;

import app.log.LogHolder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.push.NotificationClickAppCompatActivity;

import app.util.StringUtils;
import app.listeners.ServerConfig;

import java.util.Objects;

/**
 * Routes push clicks and deep links to the intro or main screen.
 */
public final class LandingActivity extends NotificationClickAppCompatActivity {
    public static final int $stable;

    static {
        $stable = 0;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getAction();
        getIntent().getDataString();
        LogHolder.logger.d(new Object[0]);

        final App app = App.instance;
        final Intent intent;
        // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already on the stack and drops the
        // activities above it, instead of stacking a second copy.
        if (app.isReady()) {
            Logger.log();
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // NEW_TASK with CLEAR_TASK empties the current task, so IntroActivity starts as its
            // only activity.
            Logger.log();
            intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (StringUtils.equals(getIntent().getAction(), "com.humuson.click", false)) {

            final PushMsg pushMsg = getPushMsg();
            // Unlike the two deep-link branches, this branch puts the extras without first
            // checking link for null.
            final String link = ServerConfig.ownLink(getAppLink());

            Objects.toString(pushMsg);
            Logger.d();

            requestReadMsg(new Dispatcher(25));

            intent.putExtra("extra_is_landing", true);
            intent.putExtra("extra_link", link);
        } else {
            final Uri uri = getIntent().getData();
            if (uri != null
                    && "galleriaapphost".equalsIgnoreCase(uri.getScheme())
                    && "link".equalsIgnoreCase(uri.getHost())) {
                final Uri hostUri = getIntent().getData();
                if (hostUri != null) {
                    final String link = ServerConfig.ownLink(hostUri.getQueryParameter("url"));
                    // A null link leaves the intent without landing extras, so the chosen screen
                    // opens in its normal way.
                    if (link != null) {
                        intent.putExtra("extra_is_landing", true);
                        intent.putExtra("extra_link", link);
                    }
                }
            } else {
                final Uri uri1 = getIntent().getData();
                // The expected scheme comes from the kakao_scheme string resource, the host must
                // be kakaolink, and the link is read from the "link" query parameter rather than
                // "url".
                if (uri1 != null && StringUtils.equals(getString(R.string.kakao_scheme), uri1.getScheme(), true)
                        && "kakaolink".equalsIgnoreCase(uri1.getHost())) {
                    final Uri hostUri = getIntent().getData();
                    if (hostUri != null) {
                        final String link = ServerConfig.ownLink(hostUri.getQueryParameter("link"));
                        if (link != null) {
                            intent.putExtra("extra_is_landing", true);
                            intent.putExtra("extra_link", link);
                        }
                    }
                }
            }
        }

        // finish() right after startActivity keeps this activity off the back stack, so Back does
        // not return to it.
        startActivity(intent);
        finish();
    }
}
