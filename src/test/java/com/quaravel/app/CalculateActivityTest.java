/*
 * Opens the calculator with a project built in code and checks its default income and the income
 * it computes for a typed amount.
 */
package com.quaravel.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravel.app.activity.CalculateActivity;
import com.quaravel.app.model.invest.Project;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CalculateActivityTest extends AppTestBase {

	@Test
	public void computesTheIncomeOfAGivenAmount() {
		Project project = new Project();
		project.setProjectAmount(new java.math.BigDecimal("100000"));
		project.setRate(0.06f);
		project.setPeriod(3);
		project.setPeriodType(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculateActivity.class);
		intent.putExtra("project", project);
		CalculateActivity calc = Robolectric.buildActivity(CalculateActivity.class, intent).setup().get();
		// The expected figures fit amount × 0.06 × 90 / 360: 100000 gives 1,500.00 and 5000 gives
		// 75.00, or 5,075.00 with the principal; period 3 with type 0 must show as 90.
		assertEquals("90", ((EditText) calc.findViewById(R.id.perioddEt)).getText().toString());
		assertEquals("1,500.00元", ((TextView) calc.findViewById(R.id.incomeTv)).getText().toString());

		((EditText) calc.findViewById(R.id.investAmountEt)).setText("5000");
		click(calc, R.id.calculateTv);
		assertEquals("75.00元", ((TextView) calc.findViewById(R.id.incomeTv)).getText().toString());
		assertEquals("5,075.00元", ((TextView) calc.findViewById(R.id.allIncomeTv)).getText().toString());
	}
}
