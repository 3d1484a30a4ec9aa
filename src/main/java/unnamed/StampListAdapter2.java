/*
 * Adapter that shows stamp slots from a list of StampListDetailParam and opens a detail dialog
 * when a slot is tapped. getView chooses the image source by item type. Types 1 and 3 load through
 * ImageLoader into a target tagged on the view, and others use a bundled resource array indexed by
 * stampNo. The first 15 positions also get a numbered empty-slot image. One shared click listener
 * reads the position stored in the row's tag, blocks further clicks for a second, and shows
 * StampDetailFragment for every type except 100 and 101.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class StampListAdapter2 extends ArrayAdapter<StampListDetailParam> {

    public final Context context;
    public final int layoutResId;
    public final LayoutInflater inflater;
    /**
     * Shared by every row, because all rows use the single itemClickListener. The delayed runnable
     * set up in onClick resets it.
     */
    public boolean clickLocked = false;

    /**
     * Separate from the list given to super. getCount, getItem, getView and the click listener
     * read this field, and setItems replaces it without touching the super list.
     */
    public List<StampListDetailParam> items;

    public StampListAdapter2(Context context, int layoutResourceId, List<StampListDetailParam> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResId = layoutResourceId;
        inflater = LayoutInflater.from(context);
        setItems(objects);
    }

    @Override
    public StampListDetailParam getItem(int position) {
        // An out-of-range position, or an empty list, returns null instead of throwing.
        if(!items.isEmpty() && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    public void setItems(List<StampListDetailParam> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TouchScaleLayout layout;
        ImageView imageView;
        ImageView imageViewEmpty;
        // Both branches look up the same three views. Each type below sets the stamp image again;
        // type 100, a blank slot, clears the drawable that a reused view still holds.
        if (null == convertView) {
            convertView = inflater.inflate(layoutResId, null);
            layout = convertView.findViewById(R.id.pressLayout);
            imageView = convertView.findViewById(R.id.stamp_view);
            imageViewEmpty = convertView.findViewById(R.id.empty_view);
        } else {
            layout = convertView.findViewById(R.id.pressLayout);
            imageView = convertView.findViewById(R.id.stamp_view);
            imageViewEmpty = convertView.findViewById(R.id.empty_view);
        }

        int type = items.get(position).type;
        String imageUrl = items.get(position).imageUrl;
        Long stampNo = items.get(position).stampNo;
        // Clearing the tag cuts any earlier target off this reused view, so a late result from it
        // fails the check in onResourceReady.
        imageView.setTag(R.id.stamp_view, null);

        if (type == 3 || type == 1) {
            // Types 1 and 3 load their stamp image from a URL
            imageView.setImageResource(R.mipmap.stamp_loading);
            if (null != imageUrl && !imageUrl.isEmpty()) {
                RequestOptions option = new RequestOptions();
                CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Only the target currently tagged on the view may set the drawable. A
                        // recycled row whose earlier load finishes late is ignored.
                        if (imageView.getTag(R.id.stamp_view) == this) {
                            imageView.setImageDrawable(resource);
                        }
                    }
                };
                imageView.setTag(R.id.stamp_view, target);
                ImageLoader.load(target, option, imageUrl, context, VmApp.getAppContext());
            }
        } else if (type == 100) {
            imageView.setImageDrawable(null);
        } else {
            // stampNo is converted through its string form. An index at or beyond the array length
            // falls back to stamp_drink_s; for example, stampNo 12 with a 10-entry array gets the
            // fallback. An entry with no resource id also yields that fallback through
            // getResourceId's default.
            int selectedPositionInt = Integer.parseInt(stampNo.toString());
            TypedArray stampImageList = ArrayUtil.obtainTypedArray(context, R.array.thumbnailStampImageArray);
            if (selectedPositionInt < stampImageList.length()) {
                imageView.setImageResource(stampImageList.getResourceId(selectedPositionInt, R.mipmap.stamp_drink_s));
            } else {
                imageView.setImageResource(R.mipmap.stamp_drink_s);
            }
        }
        imageView.setContentDescription(items.get(position).description);

        // Cleared first, so rows at position 15 or above, or past the array's end, keep no
        // empty-slot image from an earlier use of the view.
        imageViewEmpty.setImageDrawable(null);
        imageViewEmpty.setContentDescription(null);
        if (position < 15) {
            TypedArray stampEmptyImageList = ArrayUtil.obtainTypedArray(context, R.array.stampEmptyImageArray);
            if (position < stampEmptyImageList.length()) {
                imageViewEmpty.setImageResource(stampEmptyImageList.getResourceId(position, -1));
                // The description is one-based: position 0 reads "1".
                imageViewEmpty.setContentDescription(String.valueOf(position + 1));
            }
        }

        // The shared listener has no other way to learn which row was tapped.
        layout.setTag(position);
        layout.setOnClickListener(itemClickListener);
        return convertView;
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any click within 1000 ms of an accepted one is dropped, whichever row it comes from.
            if (clickLocked) {
                return;
            }
            clickLocked = true;

            // The no-argument Handler posts to the current thread's Looper, here the thread
            // delivering the click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockClick();
                }
            }, 1000);

            // getView stored an Integer tag, and its text form is parsed back to the position.
            String positionStr = view.getTag().toString();
            if (null == positionStr) {
                return;
            }
            int position = Integer.parseInt(positionStr);

            StampListDetailParam stampData = items.get(position);

            StampDetailFragment stampDetailFragment;
            Bundle args;
            if ((stampData.type == 3) || (stampData.type == 1)) {
                StampDetailArgs arg = new StampDetailArgs(stampData.type, null, stampData.stampId, stampData.description, stampData.detail, stampData.imageUrl);
                args = new Bundle();
                args.putSerializable(StampDetailArgs.KEY, arg);
                // context must be a HomeActivity; any other context makes this cast throw
                // ClassCastException.
                FragmentActivity act = (HomeActivity) context;
                stampDetailFragment = new StampDetailFragment();
                // Both dialog paths set this flag to false.
                args.putSerializable("StampDetailFromMyPage", false);
                stampDetailFragment.setArguments(args);
                stampDetailFragment.show(act.getSupportFragmentManager(), "StampDetailFragment");
                return;
            }
            if ((stampData.type == 100) || (stampData.type == 101)) {
                // Types 100 and 101 open nothing, yet they still hold the click lock for the full
                // second.
                return;
            }
            // Types other than 1 and 3 pass a null image URL, so the dialog gets no remote image.
            StampDetailArgs arg = new StampDetailArgs(stampData.type, null, stampData.stampId, stampData.description, stampData.detail, null);
            args = new Bundle();
            args.putSerializable(StampDetailArgs.KEY, arg);
            FragmentActivity act = (HomeActivity) context;
            stampDetailFragment = new StampDetailFragment();
            args.putSerializable("StampDetailFromMyPage", false);
            stampDetailFragment.setArguments(args);
            stampDetailFragment.show(act.getSupportFragmentManager(), "StampDetailFragment");
        }

        // Called only by the delayed runnable in onClick.
        public final void unlockClick() {
            clickLocked = false;
        }
    };
}
