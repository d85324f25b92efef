/*
 * Hosts the segment configuration fragment and lets it decide whether a back press is consumed.
 */
package com.lantadex.dropticket.store.shop.filter.form.step;

import android.os.Bundle;

import com.lantadex.dropticket.shared.DTActivity;

import app.res.LayoutRes;
import app.res.ViewIds;

public class SolutionStepConfigureActivity extends DTActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutRes.activity_solution_step_configure);
	}


	@Override
	public void onBackPressed() {
		// The fragment is looked up by its layout id; when it is absent or declines to consume the
		// press, normal back handling runs.
		SolutionStepConfigureFragment fragment = (SolutionStepConfigureFragment) this.getSupportFragmentManager().findFragmentById(ViewIds.trenitalia_solution_configure_fragment);
		if (fragment == null || !fragment.shouldInterceptBack())
			super.onBackPressed();
	}
}
