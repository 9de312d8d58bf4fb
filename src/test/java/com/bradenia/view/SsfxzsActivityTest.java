/*
 * Tests the risk questionnaire drawn in ssfxLl. The first question lists causes from the question
 * service. Choosing one and going on loads that cause's options. The final answer starts
 * SsfxzsResultActivity with every given answer joined into one string and finishes the screen.
 * Going back and picking another cause rebuilds the questions, and failed loads keep the cause
 * question on screen.
 */
package com.bradenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradenia.AppTestBase;
import com.bradenia.essfgk.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SsfxzsActivityTest extends AppTestBase {
	private SsfxzsActivity a;
	/**
	 * The container holds the current question: child 0 is its title, child 1 is a radio group or
	 * a text field, and multi-choice options begin at child 1.
	 */
	private LinearLayout ll;

	private void open() {
		a = Robolectric.buildActivity(SsfxzsActivity.class).setup().get();
		idle();
		ll = (LinearLayout) a.findViewById(R.id.ssfxLl);
	}

	private String title() {
		return ((TextView) ll.getChildAt(0)).getText().toString();
	}

	/**
	 * On single-choice questions child 1 is a radio group, and this taps its i-th button.
	 */
	private void choose(int i) {
		((ViewGroup) ll.getChildAt(1)).getChildAt(i).performClick();
	}

	private void next() {
		click(a, R.id.btn_tijiao);
	}

	private void back() {
		click(a, R.id.btn_fanhui);
	}

	/**
	 * Counts the option loads so far.
	 */
	private int optionRequests() {
		return (int) server.requests.stream().filter(r -> r.path().equals("tjjz/ssfxOption.html")).count();
	}

	@Test
	public void answersForChosenCauseGoToResultScreen() {
		open();
		assertEquals("0F2", posted("tjjz/ssfxQuestion.html").get("courtno"));
		assertEquals("您将要进行诉讼的案由是什么？（单选）", title());
		choose(0);
		next();
		assertEquals("11", posted("tjjz/ssfxOption.html").get("nbbh"));
		assertEquals("离婚纠纷", posted("tjjz/ssfxOption.html").get("ay"));
		assertEquals("Q1.是否有子女（单选）", title());
		assertEquals("下一题", text(a, R.id.btn_tijiao));
		choose(1);
		next();
		assertEquals("Q2.已有证据（多选）", title());
		ll.getChildAt(3).performClick();
		ll.getChildAt(1).performClick();
		next();
		assertEquals("Q3.标的额（填空）", title());
		assertEquals(2, optionRequests());
		assertEquals("提  交", text(a, R.id.btn_tijiao));
		((TextView) ll.getChildAt(1)).setText("2000");
		next();
		Intent i = next(a);
		assertEquals(SsfxzsResultActivity.class.getName(), i.getComponent().getClassName());
		// The cause comes first, then each answered question's ESSFGK_Z part and its
		// ESSFGK_A-style answer parts; for example, Q3's typed 2000 appears as
		// ESSFGK_Z32ESSFGK_A2000.
		assertEquals("离婚纠纷ESSFGK_Z11ESSFGK_A2ESSFGK_Z31ESSFGK_A3ESSFGK_B1ESSFGK_Z32ESSFGK_A2000", i.getStringExtra("results"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void changingCauseRebuildsQuestions() {
		open();
		choose(0);
		next();
		back();
		// Going back returns to the cause question with the earlier choice still checked.
		assertEquals(0, ((RadioGroup) ll.getChildAt(1)).getCheckedRadioButtonId());
		choose(1);
		next();
		assertEquals("Q1.借款金额（填空）", title());
		// The other cause's first question now shows in place of the first cause's.
		assertEquals(1, optionRequests());
	}

	@Test
	public void unansweredQuestionsAreLeftOut() {
		open();
		choose(1);
		next();
		// Q1 is passed unanswered and one Q2 box is tapped twice, ending unticked, so only the
		// typed Q3 value reaches the result.
		next();
		ll.getChildAt(2).performClick();
		ll.getChildAt(2).performClick();
		next();
		((TextView) ll.getChildAt(1)).setText("15.5");
		next();
		assertEquals("借款纠纷ESSFGK_Z32ESSFGK_A15.5", next(a).getStringExtra("results"));
	}

	@Test
	public void causeQuestionListsCausesAndNeedsAChoice() {
		open();
		assertEquals("0F2", posted("tjjz/ssfxQuestion.html").get("courtno"));
		assertEquals("您将要进行诉讼的案由是什么？（单选）", title());
		RadioGroup g = (RadioGroup) ll.getChildAt(1);
		assertEquals(4, g.getChildCount());
		assertEquals("借款纠纷", ((TextView) g.getChildAt(1)).getText().toString());
		assertEquals("下一题", text(a, R.id.btn_tijiao));
		next();
		// Going on needs a chosen cause, and going back from the first question only toasts;
		// neither action loads options.
		assertEquals("请选择案由", toast());
		back();
		assertEquals("已经是第一个问题", toast());
		assertEquals(0, optionRequests());
	}

	@Test
	public void failedLoadsStayOnTheCauseQuestion() {
		File data = server.dataDir;
		open();
		choose(2);
		next();
		assertEquals("劳动争议", posted("tjjz/ssfxOption.html").get("ay"));
		assertEquals("未查询到符合条件的数据", toast());
		assertEquals("您将要进行诉讼的案由是什么？（单选）", title());
		open();
		choose(3);
		next();
		assertEquals("查询数据出错", toast());
		assertEquals("您将要进行诉讼的案由是什么？（单选）", title());
		// A missing data directory makes the question load itself fail: the container stays empty
		// and going on still asks for a cause.
		server.dataDir = new File("none");
		open();
		assertEquals("查询数据出错", toast());
		assertEquals(0, ll.getChildCount());
		next();
		assertEquals("请选择案由", toast());
		server.dataDir = new File(data, "text");
		open();
		assertEquals("查询数据出错", toast());
		next();
		assertEquals("请选择案由", toast());
		server.dataDir = new File(data, "option");
		open();
		choose(0);
		next();
		assertEquals("查询数据出错", toast());
		assertEquals("您将要进行诉讼的案由是什么？（单选）", title());
	}
}
