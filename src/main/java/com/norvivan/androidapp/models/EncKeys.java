/*
 * Fetches one cluster's secrets from the server's keys endpoint in the constructor, which blocks
 * on an authorized GET. A failed call, a status other than 200 or unparsable JSON is only logged
 * and leaves every secret null. getEncryptionKey turns the shared secret into a 32-byte AES key by
 * SHA-256, or returns null when the fetch gave no secret.
 */
package com.norvivan.androidapp.models;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.norvivan.androidapp.helper.Logger;
import com.norvivan.androidapp.service.ServiceHandler;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/** The key material of one cluster, loaded from the server; build it off the main thread. */
public class EncKeys {
    public final int clusterID;
    public String dhSecret;
    public String hmacSecret;
    public String group;

    public EncKeys(int clusterID, Context context) {
        this.clusterID = clusterID;
        Pair<String, Integer> answer = new ServiceHandler(context).makeServiceCall(1, "*SERVER*/api/v2/clusters/" + clusterID + "/keys", null, true);
        if (answer == null || answer.second != HttpURLConnection.HTTP_OK) {
            Logger.log("EncKeys", Log.ERROR, "no keys for cluster " + clusterID);
            return;
        }
        try {
            JSONObject data = new JSONObject(answer.first).getJSONObject("data");
            // A null fallback keeps an absent key null rather than an empty string, which the null
            // check in getEncryptionKey relies on.
            dhSecret = data.optString("dh_secret", null);
            hmacSecret = data.optString("hmac_secret", null);
            group = data.optString("group", null);
        } catch (JSONException e) {
            Logger.log("EncKeys", Log.ERROR, "keys " + e);
        }
    }

    /** The AES key for the cluster's files: SHA-256 of the shared secret; null without one. */
    public byte[] getEncryptionKey() {
        if (dhSecret == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-256").digest(dhSecret.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so its absence is rethrown as an unchecked
            // error.
            throw new IllegalStateException(e);
        }
    }
}
