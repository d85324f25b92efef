/*
 * Pairs an optional error view with a list of data views; package-private, it is built either
 * empty or from an array with nulls removed.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class DTMessageResult {

	private DTErrorDataView error;
	private List<DTDataView> dataViews;

	public DTMessageResult() {
		dataViews = new ArrayList<>();
	}

	public DTMessageResult(DTErrorDataView error, DTDataView[] dataViews) {
		this.error = error;
		this.dataViews = new ArrayList<>(Arrays.asList(dataViews));
		// Removing nulls lets a caller pass a sparse array, e.g. {v, null} yields one view.
		this.dataViews.removeAll(Collections.singleton(null));
	}

	public List<DTDataView> getDataViews() {
		return dataViews;
	}

	public DTErrorDataView getError() {
		return error;
	}

	private void setDataViews(DTDataView[] dataViews) {
		this.dataViews = new ArrayList<>(Arrays.asList(dataViews));
		this.dataViews.removeAll(Collections.singleton(null));
	}

	private void setError(DTErrorDataView error) {
		this.error = error;
	}

}
