package com.tellaza.quicktouch.widget.tagview;

/**
 * Told which tag of a {@link TagView} was tapped and its position in {@link TagView#getTags()}.
 */
public interface OnTagClickListener {
	void onTagClick(Tag tag, int position);
}
