// Stand-in for ShareSDK's Platform (stubs/android): its client counts as installed and signed in only with the account a test set (setAccount); without one, sign-in fails as "client not installed". Shares are recorded and reported complete, or cancelled or failed as the user's answer a test set (setShareAnswer).
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private volatile PlatformActionListener listener;
    private String[] account;
    private final List<ShareParams> shares = new ArrayList<>();
    private boolean shareCancelled;
    private Throwable shareError;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * True when the platform's client app is installed, that is, when a test set an account.
     */
    public synchronized boolean isClientValid() {
        return account != null;
    }

    /**
     * Authorises through the client with its signed-in account and reports the user info
     * (ACTION_USER_INFOR). Only the own user (account null) is asked for here.
     */
    public void showUser(String account) {
        String[] signedIn;
        synchronized (this) {
            signedIn = this.account;
            if (signedIn != null) {
                db.set(signedIn[0], signedIn[1], signedIn[2]);
            }
        }
        // Here the listener is called on the caller's thread before showUser returns, unlike
        // ShareSDK, which reports through its listener asynchronously.
        PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        if (signedIn == null) {
            l.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + " client is not installed"));
            return;
        }
        HashMap<String, Object> userInfo = new HashMap<>();
        userInfo.put("id", signedIn[0]);
        userInfo.put("nickname", signedIn[1]);
        userInfo.put("icon", signedIn[2]);
        l.onComplete(this, ACTION_USER_INFOR, userInfo);
    }

    /**
     * Drops the stored authorisation.
     */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored in this stub; in ShareSDK, true also clears the stored web
        // cookies.
        db.set(null, null, null);
    }

    public void share(ShareParams params) {
        boolean cancelled;
        Throwable error;
        synchronized (this) {
            shares.add(params);
            cancelled = shareCancelled;
            error = shareError;
        }
        // As in showUser, the answer reaches the listener synchronously here, not asynchronously
        // as in ShareSDK.
        PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        if (cancelled) {
            l.onCancel(this, ACTION_SHARE);
        } else if (error != null) {
            l.onError(this, ACTION_SHARE, error);
        } else {
            l.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * Test hook: the account the platform's client is signed in with; null uninstalls the client.
     */
    public synchronized void setAccount(String userId, String userName, String userIcon) {
        account = userId == null ? null : new String[]{userId, userName, userIcon};
    }

    /**
     * Test hook: how the user answers later shares in the client: cancels them, or they fail with error;
     * (false, null) completes them.
     */
    public synchronized void setShareAnswer(boolean cancelled, Throwable error) {
        shareCancelled = cancelled;
        shareError = error;
    }

    /**
     * Test hook: the shares made on this platform, oldest first.
     */
    public synchronized List<ShareParams> getShares() {
        return new ArrayList<>(shares);
    }

    public static class ShareParams {

        private final HashMap<String, Object> params = new HashMap<>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
