/*
 * Holds one chapter row of the expandable list and decides what a tap does from the Context passed
 * to bind. In MainActivity a tap opens the reader for that chapter id; elsewhere it returns the id
 * as the activity result and closes the screen. bind resets and reapplies the highlight on every
 * call because rows are reused.
 */
package com.seltanex.docsach.dacnhantam.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.R;
import com.seltanex.docsach.dacnhantam.activities.MainActivity;
import com.seltanex.docsach.dacnhantam.activities.MenuActivity;
import com.seltanex.docsach.dacnhantam.activities.ScreenSlidePagerActivity;

public class ChildViewHolder extends com.b.a.holder.SimpleViewHolder {

	private TextView titleView;
	private View     itemView;
	private long     itemId;
	private ColorStateList titleColors;


	public ChildViewHolder(View itemView) {
		super(itemView);
		this.itemView = itemView;
		this.titleView = (TextView)itemView.findViewById(R.id.item_title);
		// The original title colors are kept so that a reused row can be restored after it was
		// drawn highlighted.
		this.titleColors = titleView.getTextColors();
	}

	public void bind(final Context context, String name, long id) {
		// The click listener reads this field at tap time, so it always uses the id from the
		// latest bind.
		itemId = id;
		titleView.setText(name);

		// Inside MenuActivity, the row whose id equals dataId is drawn highlighted; a recycled row
		// starts plain.
		itemView.setBackgroundResource(0);
		titleView.setTextColor(titleColors);
		if (context instanceof MenuActivity) {
			MenuActivity menuActivity = (MenuActivity) context;
			if (id == menuActivity.dataId) {
				itemView.setBackgroundResource(R.color.bg_transparent);
				titleView.setTextColor(context.getResources().getColor(R.color.background_material_light));
			}
		}

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof MainActivity) {
					// Reading a chapter
					Intent intent = new Intent(context, ScreenSlidePagerActivity.class);
					intent.putExtra("data_id", itemId);
					((Activity) context).startActivityForResult(intent, 1000);

				} else {
					// Change to other chapter
					Intent intent = new Intent();
					// Any context other than MainActivity must be an Activity, since it is cast to
					// one here.
					intent.putExtra("result", itemId);
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					((Activity) context).finish();

					// Animation
					((Activity) context).overridePendingTransition(R.anim.no_change, R.anim.slide_down);
				}
			}
		});
	}
}
