/*
 * Keeps a vertical column of step views inside an inflated layout, plus a list of the same views
 * in the same order. Subclasses can rebuild the column with clear and addStepView and can read the
 * callback that the host screen sets.
 */
package com.lantadex.dropticket.store.profile.accounts

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.res.LayoutRes
import app.res.ViewIds

open class DTVerticalStepperView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * This list mirrors the children of contentLayout. addStepView and clear always change both
     * together, so indexes in this list match the on-screen order.
     */
    var stepViews: ArrayList<DTStepView> = ArrayList()
    private var contentLayout: LinearLayout
    protected var callback: StepperCallback? = null
        private set

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutRes.vertical_stepper_layout, this, true)
        contentLayout = findViewById<LinearLayout>(ViewIds.stepper_content)
    }

    fun addStepView(stepview : DTStepView){
        contentLayout.addView(stepview)
        this.stepViews.add(stepview)

    }

    /**
     * This is an empty hook. Subclasses override it to prepare the view before new steps are
     * added.
     */
    open fun reset(){

    }

    fun clear(){
        contentLayout.removeAllViews()
        this.stepViews.clear()
    }

    fun setInterfaceCallback(c: StepperCallback?){
        callback = c
    }

    // Hooks through which the steps reach their host screen
    interface StepperCallback {
        fun onComplete()
        fun onRefresh()
        fun getActivity(): Activity?

    }
}
