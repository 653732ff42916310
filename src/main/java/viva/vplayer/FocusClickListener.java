/*
 * Single-method callback that receives a clicked ZineFocus together with an int action code.
 */
package viva.vplayer;

import viva.vmag.android.ZineFocus;

/**
 * 焦点点击事件回调
 */
public interface FocusClickListener {
	public void onFocusClick(ZineFocus focus, int action);
}
