/*
 * Runs a Facebook login inside an activity and returns profile fields to the caller as extras of
 * the result intent. onCreate makes sure the SDK is initialised, logs out any earlier session,
 * starts the login through facebook() and logs the app's signature hash. The login answer comes
 * back through onActivityResult into the callback manager. Its onSuccess sends a Graph request for
 * the user's own profile, and that request's onCompleted copies the fields into an intent, sets
 * RESULT_OK and finishes. The cancel and error paths finish without setting a result.
 */
package com.minetro.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.minetro.util.CommonUtill;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for implement facebook login related functionality.
 */

public class LoginToSocial extends Activity {

    /**
     * Created in facebook(); onActivityResult must forward to it, or none of the login callbacks
     * below fire.
     */
    CallbackManager callbackManager;
    /**
     * Filled from the picture field but never added to the result intent.
     */
    String profilePicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize facebook sdk
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // Clearing the cached session makes the user go through the login dialog each time this
        // activity opens.
        LoginManager.getInstance().logOut();
        facebook();
        printKeyHash(this);
    }


    /**
     * Method for initialize facebook
     */
    private void facebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(
                callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult response) {
                        CommonUtill.print("FB==11===response" + response);
                        // Uses the access token from the login; onCompleted runs once the Graph
                        // response arrives, with the fields requested below.
                        GraphRequest graphRequest = GraphRequest.newMeRequest(response.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                CommonUtill.print("====response" + response);
                                CommonUtill.print("====object" + object);
                                Intent intent = new Intent();
                                try {

                                    // id and name are read with getString, which throws when they
                                    // are absent; the catch below then still returns RESULT_OK,
                                    // carrying only the extras put before the failure.
                                    intent.putExtra("fb_id", object.getString("id"));
                                    intent.putExtra("name", object.getString("name"));
                                    if (object.has("email")) {
                                        intent.putExtra("email", object.getString("email"));
                                    } else {
                                        intent.putExtra("email", "");
                                    }
                                    if (object.has("gender")) {
                                        intent.putExtra("gender", object.getString("gender"));
                                    } else {
                                        intent.putExtra("gender", "");
                                    }
                                    // Writes the name extra a second time with the same value,
                                    // overwriting the one put above.
                                    if (object.has("name")) {
                                        intent.putExtra("name", object.getString("name"));
                                    } else {
                                        intent.putExtra("name", "");
                                    }
                                    if (object.has("last_name")) {
                                        intent.putExtra("last_name", object.getString("last_name"));
                                    } else {
                                        intent.putExtra("last_name", "");
                                    }
                                    if (object.has("first_name")) {
                                        intent.putExtra("first_name", object.getString("first_name"));
                                    } else {
                                        intent.putExtra("first_name", "");
                                    }

                                    // The URL sits at picture.data.url; a missing inner level
                                    // throws and skips the remaining fields.
                                    if (object.has("picture")) {
                                        profilePicUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");

                                    }

                                    if (object.has("birthday")) {
                                        intent.putExtra("birthday", object.getString("birthday"));
                                    } else {
                                        intent.putExtra("verified", object.getString("verified"));
                                    }

                                    // Friend ids are gathered only to be logged; none reach the
                                    // result intent.
                                    if (object.has("invitable_friends")) {
                                        JSONObject inInvitableFriends = object.optJSONObject("invitable_friends");
                                        if (inInvitableFriends != null) {
                                            if (inInvitableFriends.has("data")) {
                                                JSONArray inFriendsData = inInvitableFriends.optJSONArray("data");
                                                List<String> idFriends = new ArrayList<String>();

                                                // A null or empty data array leaves the list empty,
                                                // so the log shows size 0.
                                                if (inFriendsData != null && inFriendsData.length() > 0) {
                                                    for (int index = 0; index < inFriendsData.length(); index++) {
                                                        JSONObject tmpProfile = inFriendsData.getJSONObject(index);
                                                        idFriends.add(tmpProfile.getString("id"));
                                                    }
                                                }

                                                CommonUtill.print("===idFriends" + idFriends);
                                                CommonUtill.print("===idFriendsLength" + idFriends.size());
                                            }
                                        }
                                    }


                                } catch (Exception e) {
                                    // Any JSON error is only logged; the intent is returned below
                                    // either way.
                                    CommonUtill.printLog("Error:", Log.getStackTraceString(e));
                                }
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                        Bundle parameters = new Bundle();
                        // picture.type(large) asks for the large profile picture, which fills the
                        // nested picture object read above.
                        parameters.putString("fields", "id,name,first_name,last_name,email,gender,birthday,verified,picture.type(large),friends");

                        parameters.putString("limit", "5000");


                        graphRequest.setParameters(parameters);
                        // The request is asynchronous, so this activity stays open until
                        // onCompleted finishes it.
                        graphRequest.executeAsync();

                    }

                    @Override
                    public void onCancel() {
                        // No setResult is called, so the caller receives RESULT_CANCELED with no
                        // data.
                        LoginToSocial.this.finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Shows a short toast, logs the error and closes with no result set, so
                        // the caller sees RESULT_CANCELED.
                        Toast.makeText(LoginToSocial.this, "Error in facebook login.", Toast.LENGTH_SHORT).show();
                        CommonUtill.printLog("Error:", Log.getStackTraceString(error));
                        error.printStackTrace();
                        finish();
                    }
                });


        loginManager.setDefaultAudience(DefaultAudience.EVERYONE);
        // WEB_ONLY runs the login in a web dialog rather than the installed Facebook app.
        loginManager.setLoginBehavior(LoginBehavior.WEB_ONLY);
        // The requested read permissions decide which profile fields, such as email and birthday,
        // the Graph response may contain.
        loginManager.logInWithReadPermissions(
                this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));


    }

    /**
     * Facebook method for get login results
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the SDK so that the login callbacks above run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }


    /**
     * For each signing certificate of the installed package, hashes its bytes with SHA-1 ("SHA")
     * and Base64-encodes the digest with flag 0, which ends in a line break, then logs it. Returns
     * the last hash, or null when the package lookup or the digest fails; onCreate ignores the
     * return value.
     */
    private String printKeyHash(Activity context) {
        String key = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", context.getApplicationContext().getPackageName());
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = new String(Base64.encode(md.digest(), 0));
                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e1));
        } catch (NoSuchAlgorithmException e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        } catch (Exception e) {
            CommonUtill.printLog("Error:", Log.getStackTraceString(e));
        }
        return key;
    }
}
