// Stand-in for the Facebook SDK's LoginManager. There is no Facebook sign-in screen here:
// logIn(...) (from a LoginButton click) only records who asked, and the stand-in-only
// signIn(userId, name, email) plays the user finishing sign-in. It makes an AccessToken and
// returns the result the way the SDK does: as an activity result to the fragment that asked
// (whose onActivityResult forwards it to its CallbackManager), or else straight to the most
// recently registered CallbackManager, whose FacebookCallback then gets the LoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.SignedInUsers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

    /** Request code of login activity results. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final String EXTRA_TOKEN = "com.facebook.login.access_token";
    private static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";

    private static LoginManager instance;

    private CallbackManagerImpl lastCallbackManager;
    private Fragment pendingFragment;
    private boolean loginPending;
    private Set<String> pendingPermissions = new LinkedHashSet<>();

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        CallbackManagerImpl impl = (CallbackManagerImpl) callbackManager;
        impl.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> onActivityResult(resultCode, data, callback));
        lastCallbackManager = impl;
    }

    public void logIn(Fragment fragment, Collection<String> permissions) {
        startLogin(fragment, permissions);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        startLogin(null, permissions);
    }

    private void startLogin(Fragment fragment, Collection<String> permissions) {
        pendingFragment = fragment;
        loginPending = true;
        pendingPermissions = new LinkedHashSet<>();
        if (permissions != null) {
            pendingPermissions.addAll(permissions);
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Stand-in only: the user signs in to Facebook; the login result goes to the waiting callback. */
    public void signIn(String userId, String name, String email) {
        Set<String> permissions = new LinkedHashSet<>(Arrays.asList("public_profile"));
        if (loginPending) {
            permissions.addAll(pendingPermissions);
        }
        String appId = FacebookSdk.isInitialized() ? FacebookSdk.getApplicationId() : null;
        String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
        SignedInUsers.put(token, userId, name, email);

        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, token);
        data.putExtra(EXTRA_USER_ID, userId);
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        data.putExtra("application_id", appId);
        deliver(Activity.RESULT_OK, data);
    }

    @SuppressWarnings("deprecation")
    private void deliver(int resultCode, Intent data) {
        Fragment fragment = pendingFragment;
        pendingFragment = null;
        loginPending = false;
        pendingPermissions = new LinkedHashSet<>();
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
        } else if (lastCallbackManager != null) {
            lastCallbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
        }
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            return true;
        }
        ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        AccessToken accessToken = new AccessToken(token, data.getStringExtra("application_id"),
                data.getStringExtra(EXTRA_USER_ID), permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, accessToken.getPermissions()));
        return true;
    }
}
