/*
 * Describes one file attached to an alarm, event, news item or messenger message, parsed from the
 * server's JSON or built for a file picked on the device. openFile with a URI hands the file to
 * any app that handles ACTION_VIEW for its MIME type and reports whether one was found. The
 * three-argument openFile first decrypts a downloaded file into a sibling copy named by
 * decFilename(), serves that copy through the app's FileProvider and then calls the two-argument
 * form. Both return false instead of throwing for the cases they catch.
 */
package com.norvivan.androidapp.models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.norvivan.androidapp.helper.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachment {
    /** What the attachment belongs to. */
    public enum ForeignType { ALARM, EVENT, NEWS, MESSENGER }

    public final int id;
    public final String name;
    public final String title;
    public final String description;
    public final String mimeType;
    public final int fileReferenceId;
    public final boolean encrypted;
    public final ForeignType foreignType;

    public Attachment(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        // Without a title the attachment is titled by its file name.
        title = json.optString("title", name);
        description = json.optString("description");
        mimeType = json.optString("mime_type");
        fileReferenceId = json.optInt("file_reference_id");
        encrypted = json.optBoolean("encrypted");
        // A missing foreign_type means ALARM; a name that is not one of the four constants makes
        // valueOf throw IllegalArgumentException.
        foreignType = ForeignType.valueOf(json.optString("foreign_type", "ALARM"));
    }

    /** A picked file: it carries the NewFile's id. */
    public Attachment(int id, String name, String mimeType) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.description = "";
        this.mimeType = mimeType;
        this.fileReferenceId = 0;
        this.encrypted = false;
        this.foreignType = ForeignType.ALARM;
    }

    /** The attachments listed under "attachments" in item. */
    public static ArrayList<Attachment> list(JSONObject item) {
        ArrayList<Attachment> attachments = new ArrayList<>();
        JSONArray array = item.optJSONArray("attachments");
        // A missing "attachments" array yields an empty list rather than null.
        for (int i = 0; array != null && i < array.length(); i++) {
            attachments.add(new Attachment(array.optJSONObject(i)));
        }
        return attachments;
    }

    /** The name of the decrypted copy, beside the downloaded file. */
    public String decFilename() {
        // For example file reference 22 and name codes.txt give 22_codes.txt.
        return fileReferenceId + "_" + name;
    }

    /** Shows uri in a viewer app; false when no app can show this type. */
    public boolean openFile(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The grant lets the viewer read a content URI it does not own; NEW_TASK is required when
        // context is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.log("Attachment", Log.ERROR, "no viewer for " + mimeType);
            return false;
        }
    }

    /**
     * Decrypts the downloaded file at uri (16 bytes IV, then AES-CBC with key) into decFilename()
     * beside it and shows that copy; false when it can't be decrypted or shown.
     */
    public boolean openFile(Context context, Uri uri, byte[] key) {
        File file = new File(uri.getPath());
        File decFile = new File(file.getParentFile(), decFilename());
        try (FileOutputStream out = new FileOutputStream(decFile)) {
            byte[] data = Files.readAllBytes(file.toPath());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes of the file are the IV; a file shorter than that makes
            // IvParameterSpec throw, which the RuntimeException branch catches.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            // PKCS5 padding is stripped here; a wrong key usually surfaces as a
            // GeneralSecurityException from doFinal.
            out.write(cipher.doFinal(data, 16, data.length - 16));
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            Logger.log("Attachment", Log.ERROR, "decrypt " + e);
            // Removes the partial or empty copy that opening the stream already created.
            decFile.delete();
            return false;
        }
        // The authority is the package name plus .provider; the decrypted file must lie under a
        // root that provider declares, or getUriForFile throws IllegalArgumentException.
        return openFile(context, FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", decFile));
    }

    @Override
    public String toString() {
        return title;
    }
}
