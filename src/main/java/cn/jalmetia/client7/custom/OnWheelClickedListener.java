package cn.jalmetia.client7.custom;

/**
 * Listener told which item index of a WheelView was clicked.
 */
public interface OnWheelClickedListener {
/**
* Callback method to be invoked when item clicked
* @param wheel the wheel view
* @param itemIndex the index of clicked item
*/
void onItemClicked(WheelView wheel, int itemIndex);
}
