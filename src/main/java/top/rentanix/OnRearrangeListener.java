package top.rentanix;

public abstract interface OnRearrangeListener
{
    /**
     * Notified when items are rearranged; takes two int arguments.
     */
    public abstract void onRearrange(int paramInt1, int paramInt2);
}
