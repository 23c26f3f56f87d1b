/*
 * Checks three pieces of shared UI under Robolectric: the fragment's waiting dialog, the
 * store-success dialog and the Chinese-only text field. Each dialog test shows a dialog, makes it
 * go away by back or by destroying its activity, shows it again, and expects a different dialog
 * object that is showing. The field test feeds composed text through the field's own input
 * connection.
 */
package com.valrivik.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.valrivik.base.BaseFragment;
import com.valrivik.fragment.MainAskPriceServiceFragment;
import com.valrivik.view.CustomDialogStoreSuccess;
import com.valrivik.view.OnlyChineseEdittext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The shared dialogs and fields that screens build on. */
public class SharedCodeTest extends AppTest {

	@Test
	public void aWaitingDialogClosedWithBackComesAgain() {
		BaseFragment fragment = EnquiryScreens.host(new MainAskPriceServiceFragment());
		fragment.showProgressDialog("加载中..");
		Dialog closed = ShadowDialog.getLatestDialog();
		// Back dismisses the dialog without going through hideProgressDialog, so the assertions
		// below expect a new instance rather than this dismissed one.
		closed.onBackPressed();
		fragment.hideProgressDialog();
		fragment.showProgressDialog("加载中..");
		assertNotSame(closed, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theStoreSuccessDialogShowsPlainlyAndAgainAfterItsScreenWent() {
		ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
		CustomDialogStoreSuccess.showDialog(gone.get(), () -> {
		});
		Dialog left = ShadowDialog.getLatestDialog();
		// An alpha above one half checks that the dialog window is drawn visibly and not faded
		// out.
		assertTrue(left.getWindow().getAttributes().alpha > 0.5f);
		// Destroying the first activity leaves the earlier dialog tied to a dead window, so the
		// next show, on a fresh activity, has to produce a new dialog.
		gone.pause().stop().destroy();
		CustomDialogStoreSuccess.showDialog(Robolectric.buildActivity(Activity.class).setup().get(), () -> {
		});
		assertNotSame(left, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theChineseOnlyFieldKeepsNoOtherComposedText() {
		OnlyChineseEdittext field = new OnlyChineseEdittext(Robolectric.buildActivity(Activity.class).setup().get());
		InputConnection input = field.onCreateInputConnection(new EditorInfo());
		input.setComposingText("abc", 1);
		// Finishing the composition commits it, yet for Latin letters the field's text stays
		// empty.
		input.finishComposingText();
		assertEquals("", field.getText().toString());
		input.setComposingText("汉字", 1);
		input.finishComposingText();
		assertEquals("汉字", field.getText().toString());
	}
}
