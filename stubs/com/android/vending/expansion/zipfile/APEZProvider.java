/*
 * Replacement for the expansion-file zip library's content provider: serves, by path, the entries
 * of the app's main expansion file (content://<authority>/<entry path>).
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves each zip entry named by the URI path as an asset descriptor, reopening the package's main
 * expansion file on every call; paths absent from it throw FileNotFoundException.
 */
public abstract class APEZProvider extends ContentProvider {
    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        Context context = getContext();
        String path = uri.getPath().substring(1);
        AssetFileDescriptor afd;
        try {
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // Only the main file is searched, at the package's versionCode; the library's provider
            // also looks in a patch file.
            String fileName = Helpers.getExpansionAPKFileName(context, true, version);
            afd = new ZipResourceFile(Helpers.generateSaveFileName(context, fileName)).getAssetFileDescriptor(path);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        if (afd == null) {
            throw new FileNotFoundException(path);
        }
        return afd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openAssetFile(uri, mode).getParcelFileDescriptor();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
