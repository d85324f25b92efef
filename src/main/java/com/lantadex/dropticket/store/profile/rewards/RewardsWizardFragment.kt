/*
 * Shows a reward mission as a wizard. loadData registers this fragment as the reward listener and
 * requests the mission. onGetRewardMission then fills the title, the description, the info menu
 * and the reward stepper from the reply, or shows an error dialog. The stepper built in
 * createStepper reports back through a callback that either completes the mission with the stored
 * identifier or reloads it. An info menu item is present only while the last mission carries an
 * info URL. The listener added in loadData is removed in onDestroy.
 */
package com.lantadex.dropticket.store.profile.rewards

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import app.core.EmptyStateFragment
import app.core.EmptyStateFragment.LoadState
import app.core.ErrorDialogs
import app.core.UiUtils
import app.profile.WizardFragment
import app.res.ColorRes
import app.res.DrawableRes
import app.res.StringResources
import app.res.ViewIds
import com.lantadex.dropticket.store.profile.accounts.DTVerticalStepperView
import com.lantadex.dtmodule.DTErrorDataView
import com.lantadex.dtmodule.DTRewardMissionDataView
import com.lantadex.dtmodule.DropTicket

class RewardsWizardFragment(): WizardFragment(), EmptyStateFragment.EmptyStateCallbacks, DropTicket.RewardListener {
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var menuProvider: MenuProvider? = null
    /**
     * This is the mission id saved by onGetRewardMission and passed to completeDropCardReward when
     * the stepper reports completion. It stays null until a mission has loaded.
     */
    private var identifier: String? = null
    /**
     * The menu item reads this when tapped, so a newer mission changes the target without
     * rebuilding the provider.
     */
    private var infoUrl: String? = null

    private fun updateInfoMenu(mission: DTRewardMissionDataView?) {
        if(mission?.infoUrl != null) {
            var menuHost: MenuHost = requireActivity() as MenuHost
            infoUrl = mission.infoUrl
            // The provider is built and added only once. Later missions with an info URL just
            // overwrite infoUrl.
            if(menuProvider == null) {
                menuProvider = object : MenuProvider {
                    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                        // Add menu items here
                        menu.clear()
                        val icon = UiUtils.getTintedVectorDrawable(
                            context,
                            DrawableRes.ic_info,
                            ColorRes.white
                        )
                        menu.add(0, 0, 0, StringResources.Import_Action_Button).setIcon(icon)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    }

                    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                        // Handle the menu selection
                        UiUtils.openUrl(requireActivity(), infoUrl!!)
                        return true
                    }

                }
                // The provider is bound to viewLifecycleOwner at RESUMED, so the item shows while
                // the view is resumed and is removed when the view is destroyed.
                menuHost.addMenuProvider(menuProvider!!, viewLifecycleOwner, Lifecycle.State.RESUMED)
            }
        }
        else{
            // A mission without an info URL removes the provider, so a later mission with a URL
            // builds a new one.
            var menuHost: MenuHost = requireActivity() as MenuHost
            menuProvider?.let { menuHost.removeMenuProvider(it) }
            menuProvider = null
        }
    }

    /**
     * Only these three states force the stepper visible. Any other state leaves its visibility as
     * it was.
     */
    override fun onStateChanged(state: LoadState?) {
        when (state) {
            LoadState.NOT_LOADED,
            LoadState.LOADING,
            LoadState.LOADED -> stepper.visibility = View.VISIBLE

            else -> {}
        }
    }

    override fun setupWizard() = loadData()

    fun loadData() {
        // The listener is registered before the request is sent, so the reply can reach
        // onGetRewardMission.
        DropTicket.getInstance().registerRewardListener(this)
        this.setState(LoadState.LOADING)
        DropTicket.getInstance().getDropCardReward()
    }

    override fun createStepper(): DTVerticalStepperView {
        // Stored in stepper; onGetRewardMission casts it back to
        // DTRewardVerticalStepperView.
        stepper = DTRewardVerticalStepperView(requireContext(), null)
        stepper.setInterfaceCallback(object : DTVerticalStepperView.StepperCallback {
            override fun getActivity(): Activity? {
                return this@RewardsWizardFragment.getActivity()
            }

            override fun onComplete() {
                // This shows the loading state before asking the SDK to complete the mission
                // identified by the last loaded mission.
                this@RewardsWizardFragment.setState(LoadState.LOADING)
                DropTicket.getInstance().completeDropCardReward(identifier)
            }

            override fun onRefresh() {
                this@RewardsWizardFragment.setState(LoadState.LOADING)
                DropTicket.getInstance().getDropCardReward()
            }
        })
        return stepper
    }

    override fun getSubtitleVisibility(): Int {
        return View.VISIBLE
    }

    override fun getTitleVisibility(): Int {
        return View.VISIBLE
    }

    override fun getSubtitle(): String? {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate because activity result launchers must be
        // registered before the fragment is started. Any result reloads the mission.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            this@RewardsWizardFragment.setState(LoadState.LOADED)
            this@RewardsWizardFragment.loadData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The view from createView is placed inside the wizard's loading container. This fragment
        // is then set as its own empty-state callbacks.
        view!!.findViewById<RelativeLayout>(ViewIds.wizard_loading_container).addView(createView())
        this.setCallbacks(this)
        return view
    }

    override fun onDestroy() {
        DropTicket.getInstance().unregisterRewardListener(this)
        super.onDestroy()
    }

    override fun getLoadingText(): String? {
       return ""
    }

    override fun getImageResource(state: LoadState?): Int {
        return 0
    }

    override fun getTitle(): String? {
        return ""
    }

    override fun getContainerVisibility(state: LoadState?): Int {
        return View.GONE
    }

    override fun onRetry() {
    }

    override fun onGetRewardMission(error: DTErrorDataView?, mission: DTRewardMissionDataView?) {
        // Any reply whose code is not the OK code goes to the error branch.
        if(error?.getCode() == DTErrorDataView.getOK()) {
            description.text = mission?.description
            description.visibility = View.VISIBLE
            title.text = mission?.title
            this.identifier = mission?.identifier
            updateInfoMenu(mission)
            // setData rebuilds the whole stepper, so each successful reply replaces the previous
            // steps entirely.
            this.setState(LoadState.LOADED)
            (stepper as DTRewardVerticalStepperView)!!.setData(mission?.checkpoints!!)
        }
        else{
            // On failure, the existing steps stay as they were. Only the loading state ends, and
            // the error dialog is shown.
            this.setState(LoadState.LOADED)
            ErrorDialogs.showError(activity, error)
        }
    }
}
