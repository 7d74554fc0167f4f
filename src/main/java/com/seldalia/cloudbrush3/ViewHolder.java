/*
 * Bare field holder for one image view, one text view and an int type.
 */
package com.seldalia.cloudbrush3;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView pic;
	TextView author;
	int type;
}
