/*
 * Binds an array of image resource ids to a RecyclerView, one inflated all_list_item row per
 * entry, with Picasso loading each image into the holder's myGif view. The constructor computes a
 * single target size from the stored screen width, and every bind reuses it.
 */
package callelia.christmaswishes.greeting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

public class AllListAdapter extends RecyclerView.Adapter<ThemeAllHolderView> {

    Context context;

    int layoutResourceId;
    int[] myGifArray;
    SharedPreferences myPref;

    int fix_width = 0, fix_w = 0, final_width = 0, img_height = 0;

    public AllListAdapter(Context context, int[] myGifArray) {
        this.myGifArray = myGifArray;
        this.context = context;

        myPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to 480 when no screen width has been stored, so the sizes below are always
        // defined.
        int img_width = myPref.getInt("screenWidth", 480);
        fix_width = img_width / 2;
        fix_w = (fix_width * 3) / 100;
        final_width = (fix_width - fix_w);
        // Takes half the width, trims 3 percent, then scales the height by 900/768. At 480 that
        // gives 240, 7, 233 wide and 273 tall, with integer division truncating each step.
        img_height = (final_width * 900) / 768;
    }

    @Override
    public ThemeAllHolderView onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_list_item, parent, false);
        ThemeAllHolderView viewHolder = new ThemeAllHolderView(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ThemeAllHolderView holder, int position) {

        // Each position indexes myGifArray directly, which stays in range because getItemCount
        // reports that array's length.
        Picasso.with(context)
                .load(myGifArray[position]).resize(final_width, img_height).noFade().into(holder.myGif);
    }

    @Override
    public int getItemCount() {
        return myGifArray.length;
    }

}
