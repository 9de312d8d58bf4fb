/*
 * Checks the search form that returns a Search. Two date fields open pickers that write the chosen
 * date as year-month-day, the text fields are copied into the Search, and the form finishes with
 * result code 1, or on back with no result. FrameworkShowDialog replaces Robolectric's showDialog,
 * so the create and prepare callbacks run in the framework's order.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import com.bradenia.AppTestBase;
import com.bradenia.bean.Search;
import com.bradenia.essfgk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The shadow applies to every activity these tests build, KtxxMenuSearch included.
 */
@Config(shadows = KtxxMenuSearchTest.FrameworkShowDialog.class)
public class KtxxMenuSearchTest extends AppTestBase {

	/** Activity.showDialog as the framework runs it: the dialog is created before onPrepareDialog. */
	@Implements(Activity.class)
	public static class FrameworkShowDialog extends ShadowActivity {
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			// onCreateDialog and onPrepareDialog are protected, so they are called through
			// reflection on the real activity.
			Dialog d = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog", ClassParameter.from(int.class, id));
			// create() before onPrepareDialog builds the dialog's views, so prepare works on a
			// built dialog, as on a device.
			d.create();
			ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, d));
			d.show();
			// A null from onCreateDialog would throw at create(); true reports the dialog as
			// shown.
			return true;
		}
	}

	/**
	 * Clicking a date field shows its picker, which is then the latest dialog.
	 */
	private static DatePickerDialog picker(KtxxMenuSearch a, int field) {
		click(a, field);
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	private static void pick(KtxxMenuSearch a, int field, int y, int m, int d) {
		DatePickerDialog p = picker(a, field);
		// DatePicker months are zero-based, so index 2 is written as 03 and index 11 as 12.
		p.getDatePicker().updateDate(y, m, d);
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void criteriaAndDatesComeBackAsSearch() {
		KtxxMenuSearch a = Robolectric.buildActivity(KtxxMenuSearch.class).setup().get();
		assertEquals("查询条件", text(a, R.id.tv_title));
		pick(a, R.id.et_btime, 2024, 2, 5);
		pick(a, R.id.et_etime, 2024, 11, 25);
		type(a, R.id.et_bnd, "2023");
		type(a, R.id.et_end, "2024");
		type(a, R.id.et_caseword, "民初");
		type(a, R.id.et_bh1, "1");
		type(a, R.id.et_bh2, "9");
		type(a, R.id.et_cbbm, "民一庭");
		type(a, R.id.et_cbr, "张三");
		click(a, R.id.btn_xxcx);
		assertEquals(1, shadowOf(a).getResultCode());
		Search s = (Search) shadowOf(a).getResultIntent().getSerializableExtra("search");
		assertEquals("2024-03-05", s.getBtime());
		assertEquals("2024-12-25", s.getEtime());
		assertEquals("2023", s.getBnd());
		assertEquals("2024", s.getEnd());
		assertEquals("民初", s.getCaseword());
		assertEquals("1", s.getBh1());
		assertEquals("9", s.getBh2());
		assertEquals("民一庭", s.getCbbm());
		assertEquals("张三", s.getCbr());
		assertTrue(a.isFinishing());
	}

	@Test
	public void pickerReopensOnChosenDateAndClearEmptiesOnlyItsField() {
		KtxxMenuSearch a = Robolectric.buildActivity(KtxxMenuSearch.class).setup().get();
		pick(a, R.id.et_btime, 2024, 0, 9);
		pick(a, R.id.et_etime, 2024, 9, 10);
		assertEquals("2024-01-09", text(a, R.id.et_btime));
		DatePickerDialog p = picker(a, R.id.et_btime);
		DatePicker dp = p.getDatePicker();
		// The reopened picker starts on the field's date. Packed as year*10000 + month*100 + day,
		// month index 0 adds nothing, so only the year and day 9 remain.
		assertEquals(2024 * 10000 + 9, dp.getYear() * 10000 + dp.getMonth() * 100 + dp.getDayOfMonth());
		assertEquals("确定", p.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("清空", p.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button clears: it closes the picker and empties only its own field, while
		// the other date keeps its value.
		p.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(p.isShowing());
		assertEquals("", text(a, R.id.et_btime));
		assertEquals("2024-10-10", text(a, R.id.et_etime));
		// Back finishes with RESULT_CANCELED and no result intent.
		click(a, R.id.btn_back);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}
}
