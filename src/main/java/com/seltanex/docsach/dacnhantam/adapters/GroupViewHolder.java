/*
 * Binds the title of a group row and animates its arrow. onAccepted turns the arrow from 360 to
 * 180 degrees and onRejected turns it from 180 back to 360, each over 300 ms around the view's
 * centre.
 */
package com.seltanex.docsach.dacnhantam.adapters;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltanex.docsach.dacnhantam.R;

public class GroupViewHolder extends com.b.a.holder.ExpandableViewHolder {

	private TextView titleView;
	private LinearLayout     arrowView;


	public GroupViewHolder(View itemView) {
		super(itemView);
		titleView = (TextView)itemView.findViewById(R.id.parent_title);
		arrowView = (LinearLayout) itemView.findViewById(R.id.img_arrow);
	}

	private void rotateArrowToClosed() {
		RotateAnimation rotate =
				new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		// setFillAfter keeps the arrow at the end angle once the animation finishes, instead of
		// snapping back to its start angle.
		rotate.setFillAfter(true);
		arrowView.setAnimation(rotate);
	}

	private void rotateArrowToOpen() {
		RotateAnimation rotate =
				new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		rotate.setFillAfter(true);
		arrowView.setAnimation(rotate);
	}

	public void bindTitle(com.b.a.model.ExpandableGroup group) {
		titleView.setText(group.getTitle());
	}

	@Override
	public void onAccepted() {
		rotateArrowToClosed();
	}

	@Override
	public void onRejected() {
		rotateArrowToOpen();
	}
}
