/*
 * Turns a list of reward step records into step views on the stepper and sends each step's action
 * to the host screen. setData first clears the stepper. It then builds one view per step, with an
 * icon and button visibility that depend on the step type. Steps up to the most recent completed
 * one are marked done, and only the step right after it, or a completed reward, is expanded.
 * handleAction works through the StepperCallback: it starts a login or a link from the host
 * activity, or it reports completion.
 */
package com.lantadex.dropticket.store.profile.rewards

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import app.braze.BrazeHelper as EventLogger
import app.core.UiUtils
import app.res.DrawableRes
import com.lantadex.dropticket.store.profile.LoginManagerActivity
import com.lantadex.dropticket.store.profile.accounts.DTStepView
import com.lantadex.dropticket.store.profile.accounts.DTVerticalStepperView
import com.lantadex.dtmodule.DTRewardActionDataView
import com.lantadex.dtmodule.DTRewardStepDataView

class DTRewardVerticalStepperView(context: Context, attrs: AttributeSet?): DTVerticalStepperView(context, attrs) {
    /**
     * setData calls this first, so a new data set replaces the previous steps instead of being
     * appended to them.
     */
    override fun reset() {
        this.setBackgroundColor(Color.WHITE)
        clear()
    }

    fun setData(steps: List<DTRewardStepDataView>) {
        // This holds the index of the latest DONE step seen so far. A value of -1 means none yet,
        // so the step at index 0 is the one expanded.
        var lastDone = -1
        this.reset()

        var index = 0
        for(s in steps){
            var stepView = DTStepView(context)
            stepView.setSubtitle(s.description)
            stepView.setTitle(s.title)

            // Login steps set their own button text and visibility in the LOGIN branch below, so
            // the generic action setup is skipped for them.
            if(s.type != DTRewardStepDataView.DTRewardStepType.LOGIN) {
                stepView.setActionText(s.action?.description)
                stepView.setActionVisibility(if(s.action != null) View.VISIBLE else View.GONE, View.GONE)
            }

            // Every step gets this listener, even when it has no action. handleAction returns at
            // once for a null action.
            stepView.setActionClickListener {
                handleAction(s.action)
            }

            var type: DTRewardStepDataView.DTRewardStepType? = s.type

            when (type) {
                DTRewardStepDataView.DTRewardStepType.LOGIN -> {
                    stepView.setIconResource(DrawableRes.ic_person)
                    // For a login step, both action parts and the cancel button show only when its
                    // status is DONE. The content area shows only while the status is READY.
                    stepView.setActionVisibility(if(s.status == DTRewardStepDataView.DTRewardStepStatus.DONE) View.VISIBLE else View.GONE, if(s.status == DTRewardStepDataView.DTRewardStepStatus.DONE) View.VISIBLE else View.GONE)
                    stepView.setActionText(s.info)
                    stepView.setCancelVisibility(if(s.status == DTRewardStepDataView.DTRewardStepStatus.DONE) View.VISIBLE else View.GONE)
                    stepView.setContentVisibility(if(s.status == DTRewardStepDataView.DTRewardStepStatus.READY) View.VISIBLE else View.GONE)
                    stepView.setLoginClickListener {
                        handleAction(s.action)
                    }
                }
                DTRewardStepDataView.DTRewardStepType.ACCOUNT -> {
                    stepView.setIconResource(DrawableRes.ic_droppay)
                    stepView.setCancelVisibility(View.GONE)
                }
                DTRewardStepDataView.DTRewardStepType.CARD -> {
                    stepView.setIconResource(DrawableRes.ic_credit_card)
                    stepView.setCancelVisibility(View.GONE)
                }
                DTRewardStepDataView.DTRewardStepType.REWARD -> {
                    stepView.setIconResource(DrawableRes.ic_gift)
                    if(s.status == DTRewardStepDataView.DTRewardStepStatus.DONE) {
                        stepView.setActionVisibility(View.GONE, View.GONE)
                    }
                    stepView.setCancelVisibility(View.GONE)
                    stepView.setIsLast()
                }
                DTRewardStepDataView.DTRewardStepType.STEP -> {
                    stepView.setIconResource(DrawableRes.ic_alert)
                    stepView.setCancelVisibility(View.GONE)
                }
                else -> {
                }
            }

            // lastDone only moves forward as the loop advances. When a step is styled, lastDone
            // already counts that step if it is DONE.
            if(s.status == DTRewardStepDataView.DTRewardStepStatus.DONE){
                stepView.setHasDone()
                lastDone = index
            }
            this.addStepView(stepView)

            // Steps up to the last completed one are shown as done
            if(index <= lastDone){
                // A step is not marked done afterwards when a later step turns out to be DONE. For
                // example, statuses DONE, READY, DONE give done, not done, done.
                stepView.markDone(false)
            }
            else{
                stepView.markNotDone(false)
            }

            // Only the step after the last completed one (or a completed reward) stays open
            if(index == lastDone + 1 || (s.type == DTRewardStepDataView.DTRewardStepType.REWARD && s.status == DTRewardStepDataView.DTRewardStepStatus.DONE)){
                // With statuses DONE, READY, DONE, READY, both index 1 and index 3 expand, because
                // each one is one past the lastDone value at its turn.
                stepView.expand(false)
            }
            else{
                stepView.collapse(false)
            }

            index++

        }
    }

    private fun handleAction(action: DTRewardActionDataView?) {
        if (action == null) return

        when (action.type) {
            DTRewardActionDataView.DTRewardActionType.LOGIN -> {
                // Login and link actions need a host activity to start from. Without a callback or
                // an activity, they are dropped with no effect.
                if (callback?.getActivity() != null) {

                    EventLogger.logEvent("DT_USER_LOGIN_STARTED")
                    val i = Intent(context, LoginManagerActivity::class.java)
                    i.putExtra("action", "login_action")
                    // The login screen gets an Intent for RewardsWizardActivity as an extra, next
                    // to the action marker.
                    i.putExtra("activity", Intent(context, RewardsWizardActivity::class.java))

                    i.putExtra("action", "login_action")
                    callback?.getActivity()?.startActivity(i)
                }
            }
            DTRewardActionDataView.DTRewardActionType.OPEN -> {
                if (callback?.getActivity() != null) {
                    // OPEN hands the link to any app that handles ACTION_VIEW, while WEB below
                    // goes through UiUtils.openUrl.
                    callback?.getActivity()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.link)))
                }
            }
            DTRewardActionDataView.DTRewardActionType.COMPLETE -> {
                // COMPLETE needs no activity, and the host's onComplete decides what completing
                // means.
                callback?.onComplete()
            }
            DTRewardActionDataView.DTRewardActionType.WEB -> {
                if (callback?.getActivity() != null) {
                    callback?.getActivity()?.let { UiUtils.openUrl(it, action.link) }
                }
            }
            else -> {
            }
        }
    }
}
