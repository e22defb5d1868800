// Stand-in for the Facebook SDK's ShareDialog: starts the Facebook app's share screen for a result, with the
// pictures to share; RESULT_OK is a share done, RESULT_CANCELED a share given up.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final int REQUEST_CODE = 0xFB02;
    /** Extra of the share request: the pictures (an error in the result goes in CallbackManager.EXTRA_ERROR). */
    public static final String EXTRA_PHOTOS = "com.facebook.share.PHOTOS";

    private final Activity activity;

    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler<Sharer.Result>(callback) {
            @Override
            protected Sharer.Result onOk(Intent data) {
                return new Sharer.Result();
            }
        });
    }

    /**
     * The mode is only logged, unlike the SDK, where AUTOMATIC chooses between the app and web
     * dialogs.
     */
    public void show(SharePhotoContent content, Mode mode) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        Log.d("ShareDialog", "show " + photos.size() + " photo(s) " + mode);
        activity.startActivityForResult(new Intent(ACTION_SHARE).putParcelableArrayListExtra(EXTRA_PHOTOS, photos), REQUEST_CODE);
    }
}
