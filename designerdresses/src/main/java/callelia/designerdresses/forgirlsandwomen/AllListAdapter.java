/*
 * Feeds a RecyclerView with one image per drawable resource id in the given array, each loaded by
 * Picasso into a square cell sized from the stored screen width. The constructor computes that
 * size and a scaled card background once, and every bind reuses both.
 */
package callelia.designerdresses.forgirlsandwomen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

public class AllListAdapter extends RecyclerView.Adapter<ThemeAllHolderView> {
    Context context;
    int layoutResourceId;
    SharedPreferences myPref;
    int fix_width = 0;
    int fix_w = 0;
    int final_width = 0;
    int[] myGifArray;
    int img_height = 0;


    Drawable dr;
    Bitmap bit;
    Bitmap bit_final;

    public AllListAdapter(Context context, int[] myGifArray) {
        this.myGifArray = myGifArray;
        this.context = context;

        myPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 480 when no width is stored; 480 gives a half of 240, a 3% margin of 7
        // (integer division), a cell width of 233 and an equal height of 233.
        int img_width = myPref.getInt("screenWidth", 480);
        fix_width = img_width / 2;
        fix_w = (fix_width * 3) / 100;
        final_width = fix_width - fix_w;
        img_height = (final_width * 400) / 400;
        bit = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_list_bg);
        // Scales the background to the cell size once, so the placeholder matches the loaded
        // images without rescaling per row.
        bit_final = Bitmap.createScaledBitmap(bit, final_width, img_height, true);
        dr = new BitmapDrawable(context.getResources(), bit_final);
    }


    @Override
    public ThemeAllHolderView onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_list_item, parent, false);
        ThemeAllHolderView viewHolder = new ThemeAllHolderView(v);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ThemeAllHolderView holder, int position) {
        // Position indexes the resource array directly, and resize keeps every image at the
        // precomputed cell size.
        Picasso.with(context).load(myGifArray[position]).noFade()
                .placeholder(dr).resize(final_width, img_height).into(holder.myGif);
    }

    @Override
    public int getItemCount() {
        return myGifArray.length;
    }
}
