/*
 * The host activity of MineFragment must implement this, since upgradeMember casts to it.
 */
package unnamed;

public interface OnActionListener {

	public abstract void onFinish();
}
