/*
 * Drives the profile page opened from the left menu's head and the edit page it leads to, against
 * the backend that LoggedInPages sets up. Each test calls edit() first: it launches home, clicks
 * the head, builds MyProfileActivity from the intent that click started, and opens the editor from
 * its edit button. The profile controller is kept in mypage so later steps can pause and resume
 * the page. One test uploads a gallery picture as avatar and saves new fields, then checks the
 * server's copy and the refreshed page. The other covers refusing an empty name, discarding edits
 * on back, and logging out.
 */
package mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmero.BaseActivity;
import com.renmero.IdeaWakerApplication;
import com.renmero.R;

import signup.LoginActivity;
import testutil.Backend;

/** My profile from the head in the left menu, and editing it. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest extends LoggedInPages {
	/**
	 * Kept as a controller rather than just the activity, so the test can call pause() and
	 * resume() to make the page show the saved profile again.
	 */
	private ActivityController<MyProfileActivity> mypage;

	/**
	 * The steps must run in this order: MyProfileActivity is built from the intent the head click
	 * started, and EditProfileActivity can only be opened after its edit button has started it.
	 */
	private EditProfileActivity edit() {
		launch(null);
		home.findViewById(R.id.all_menu_head).performClick();
		mypage = Robolectric.buildActivity(MyProfileActivity.class, started(MyProfileActivity.class)).setup();
		mypage.get().findViewById(R.id.mypage_titlebar_button_edit).performClick();
		return open(EditProfileActivity.class);
	}

	/**
	 * Reads the latest dialog, so it must come right after the click that shows it. Idling the
	 * main looper lets the positive button's posted work run before the next assertion.
	 */
	private static void pickNumber(Activity a, int field, int value) {
		a.findViewById(field).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.dialog_numberPicker_num)).setValue(value);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileIsShownAndEditedWithANewAvatar() throws Exception {
		EditProfileActivity edit = edit();
		MyProfileActivity page = mypage.get();
		// The starting profile as the backend holds it: name James, gender 女, and zero weight and
		// height.
		assertEquals(me + " James 女 0公斤 0厘米", text(page, R.id.mypage_uuid_textView) + " " + text(page, R.id.mypage_name_textView) + " "
				+ text(page, R.id.mypage_textView_gender) + " " + text(page, R.id.mypage_textView_weight) + " " + text(page, R.id.mypage_textView_height));

		// a picture from the gallery becomes the avatar
		edit.findViewById(R.id.editprofile_imghead).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 图库
		// Idling lets the chooser's positive-button handler start the gallery intent before it is
		// taken here.
		shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real 1200 x 900 PNG in the cache directory is returned as the gallery's result, so the
		// editor loads an actual file through its Uri.
		File picture = new File(app.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The upload ends off the main thread, so wait for its toast before asserting.
		Backend.waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传头像成功", ShadowToast.getTextOfLatestToast());
		// the server keeps it: fetched back, it is the picture as shown
		File kept = new File(app.getCacheDir(), "kept.JPEG");
		// A one-element array lets the lambda store the result code; a non-null entry means the
		// download callback has run.
		Object[] code = new Object[1];
		IdeaWakerApplication.mAfCore.AfHttpAvatarDownload(me, kept.getPath(), null, "320x320", 0, true, null, (h, f, c, http, r, u) -> code[0] = c, null);
		Backend.waitFor(() -> code[0] != null);
		// Only the width is compared: the image the server returns must be as wide as the bitmap
		// the app keeps as its own head.
		assertEquals(IdeaWakerApplication.imgMyHead.getWidth(), BitmapFactory.decodeFile(kept.getPath()).getWidth());

		((EditText) edit.findViewById(R.id.editpage_name_textView)).setText("Jim");
		((EditText) edit.findViewById(R.id.editpage_place_textView)).setText("深圳");
		edit.findViewById(R.id.editpage_male_radiobutton).performClick();
		pickNumber(edit, R.id.editpage_weight_textView, 60);
		pickNumber(edit, R.id.editpage_height_textView, 170);
		edit.findViewById(R.id.editprofile_titlebar_button_save).performClick();
		// Saving waits on the server, and the editor finishes only after the answer.
		Backend.waitFor(edit::isFinishing);
		assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
		// the server's answer: the profile as it keeps it
		assertEquals("Jim 深圳 0 60 170", BaseActivity.myUserInfo.name + " " + BaseActivity.myUserInfo.city + " " + BaseActivity.myUserInfo.sex
				+ " " + BaseActivity.myUserInfo.weight + " " + BaseActivity.myUserInfo.height);

		// Pausing and resuming makes the page show the new profile. The head image must be the
		// very same Bitmap object as the application's imgMyHead.
		mypage.pause().resume();
		assertEquals("Jim 男 60公斤 170厘米 深圳", text(page, R.id.mypage_name_textView) + " " + text(page, R.id.mypage_textView_gender) + " "
				+ text(page, R.id.mypage_textView_weight) + " " + text(page, R.id.mypage_textView_height) + " " + text(page, R.id.mypage_textView_place));
		assertSame(IdeaWakerApplication.imgMyHead, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.mypage_imageView_head)).getDrawable()).getBitmap());
	}

	@Test
	public void anEmptyNameIsRefusedUnsavedEditsAreDroppedAndLogoutLeadsToLogin() {
		EditProfileActivity edit = edit();
		((EditText) edit.findViewById(R.id.editpage_name_textView)).setText("");
		edit.findViewById(R.id.editprofile_titlebar_button_save).performClick();
		// A save with an empty name only shows the toast; the editor stays open.
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.editpage_name_textView)).setText("Jim");
		((EditText) edit.findViewById(R.id.editpage_place_textView)).setText("深圳");
		// The back key goes straight to onKeyDown, which asks whether to save; the negative button
		// discards the edits.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 不保存
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());
		// The name is still James, so the discarded edits never reached the shared profile.
		assertEquals("James", BaseActivity.myUserInfo.name);

		mypage.get().findViewById(R.id.mypage_button_logout).performClick();
		Backend.waitFor(() -> mypage.get().isFinishing());
		started(LoginActivity.class);
		// The password preference is written as an empty string; a removed key would return the
		// null default and fail this check.
		assertEquals("", Backend.prefs().getString("password", null));
		assertFalse(IdeaWakerApplication.mAfCore.haveSession());
	}
}
