/*
 * Image load task that loads a profile photo and passes the result, even null, to
 * MyPageActivity.setProfilePhoto, which ignores null and applies the rounded photo.
 */
package jp.co.galrevik.vmapp.ui.mypage;

import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.co.galrevik.vmapp.common.ImageCache;

import unnamed.ImageLoadTask;

class ProfilePhotoTask extends ImageLoadTask {
    private final MyPageActivity activity;

    ProfilePhotoTask(MyPageActivity activity, ImageCache.CacheCategory category, ImageView view) {
        super(category, view);
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        activity.setProfilePhoto(result);
    }
}
