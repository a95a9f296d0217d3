package top.rentanix;

public interface OnRearrangeListener
{
    /**
     * Notified when the item at oldIndex has been moved to newIndex.
     */
    void onRearrange(int oldIndex, int newIndex);
}
