/*
 * Holds the myGif ImageView of one grid cell, found once when the holder is built, so later code
 * needn't search again.
 */
package callelia.manhairstyle.stylishhairtrends;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class ThemeAllHolderView extends RecyclerView.ViewHolder {

	ImageView myGif;

	public ThemeAllHolderView(View itemView) {
		super(itemView);
		myGif = (ImageView) itemView.findViewById(R.id.myGif);
	}
}
