/*
 * Feeds a RecyclerView with drawable resource IDs and loads each one into a square image cell
 * through Picasso. The constructor reads a saved screen width once, works out the cell size from
 * it and pre-scales a background bitmap to act as the placeholder. Every bind then reuses that
 * same size and placeholder.
 */
package callelia.manhairstyle.stylishhairtrends;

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

	int layoutResourceId;
	Context context;
	int[] myGifArray;
	int fix_width=0;
	int fix_w=0;
	int final_width=0;
	int img_height=0;
	SharedPreferences myPref;
	Bitmap bit;
	Bitmap bit_final;
	Drawable dr;
	
	public  AllListAdapter(Context context, int[] resource) {
		
		this.myGifArray=resource;
		this.context = context;
		myPref = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Falls back to 480 when no width was stored. For 480: half is 240, 3% is 7 (integer
		// division), so the width is 233, and the height is 233*400/400 = 233.
		int img_width = myPref.getInt("screenWidth", 480);
		fix_width = img_width/2;
		fix_w = (fix_width*3)/100;
		final_width=fix_width-fix_w;
		img_height=(final_width*400)/400;
		bit=BitmapFactory.decodeResource(this.context.getResources(),R.drawable.card_list_bg);
		bit_final=Bitmap.createScaledBitmap(bit, final_width, img_height, true);
		// This placeholder is built once and shared by every row.
		dr=new BitmapDrawable(this.context.getResources(), bit_final);
	}
	@Override
	public ThemeAllHolderView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
	    View v = LayoutInflater.from(viewGroup.getContext())
	            .inflate(R.layout.all_list_item, viewGroup, false);
	    ThemeAllHolderView viewHolder = new ThemeAllHolderView(v);
	    return viewHolder;
	}
	@Override
	public void onBindViewHolder(ThemeAllHolderView themeAllHolderView, int position) {
		// Resizing to the placeholder's size keeps the cell the same size when the image arrives.
		// noFade shows the image at once.
		Picasso.with(context).load(myGifArray[position]).noFade().placeholder(dr).resize(final_width, img_height).into(themeAllHolderView.myGif);
		
	}
	
	@Override
	public int getItemCount() {
		// The item count follows the array given to the constructor, so an empty array shows no
		// rows.
		return myGifArray.length;
	}

}
