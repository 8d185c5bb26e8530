// Stand-in for UmengDialogButtonListener of Umeng update (com.umeng.update), not served by any repository:
// told which button of the update dialog was pressed.
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
